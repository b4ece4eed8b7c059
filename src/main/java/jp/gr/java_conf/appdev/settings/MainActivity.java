/*
 * Settings screen activity. It creates an AppData holding the ad and consent managers, then a
 * ViewSettings built from both, which becomes the content view. Activity results go to
 * ViewSettings first.
 */
package jp.gr.java_conf.appdev.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * 設定画面. The main screen opens it with request code 110 and reloads the settings and the ad
 * consent when it closes.
 */
public class MainActivity extends AppCompatActivity {
    private AppData mAppData = null;
    private ViewSettings mViewSettings = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppData must exist before ViewSettings, whose constructor receives it.
        mAppData = new AppData(this);
        mViewSettings = new ViewSettings(this, mAppData);
        setContentView(mViewSettings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == android.R.id.home) {
            // Finishes without setResult.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /*-------------------------------------
        フォルダ選択画面の結果はViewSettingsへ
    -------------------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The framework's handling runs only when there is no ViewSettings or it does not handle
        // this result.
        if(mViewSettings == null || !mViewSettings.onActivityResult_2(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
