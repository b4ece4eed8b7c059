/*
 * Activity that hosts folder selection; its state and views belong to the AppData created in
 * onCreate. Resume, pause and the back key are forwarded to that AppData. The home button finishes
 * without calling setResult, so the caller gets RESULT_CANCELED.
 */
package jp.gr.java_conf.appdev.fselect;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

/**
 * フォルダ選択画面. Started with "key_flisttype" (1: DSD file folder, 2: output folder) and
 * "key_path"; answers RESULT_OK with the chosen folder in "key_path".
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Set once in onCreate; every later callback forwards to it.
     */
    private AppData mAppData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAppData = new AppData(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mAppData.onResume();
    }

    @Override
    protected void onPause()
    {
        // AppData is paused before the activity, the reverse of onResume, where it resumes after
        // super.
        mAppData.onPause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
    {
        if ((mAppData != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // When AppData takes the back key, super is skipped, so the default back action
            // (finishing the activity) does not run.
            if (mAppData.onBackKey()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == android.R.id.home) {
            /* 戻るボタン: 選択せずに終了 */
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
