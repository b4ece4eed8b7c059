/*
 * The app's single activity. It builds an AppData in onCreate and forwards pause, resume, back
 * key, the Up button, activity results and permission answers to it. Results and permission
 * answers reach super only when AppData reports it did not handle them.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code for showPicker; the picked tree comes back through onActivityResult to AppData.
     */
    private static final int OPEN_DOCUMENT_REQUEST = 123;

    private AppData mAppData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppData = new AppData(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // AppData.onPause runs before super.onPause, and AppData.onResume runs after
        // super.onResume.
        mAppData.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAppData.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if ((mAppData != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // When AppData handled back, super is skipped, so the default back action does not
            // run.
            if (mAppData.onBackKey()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up acts like back, and if no view took it the activity finishes.
            if (!mAppData.onBackKey()) {
                finish();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        if ((mAppData == null) || !mAppData.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if ((mAppData == null) || !mAppData.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void showPicker() {
        // Lets the user pick a document tree, with no flags or starting location set.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, OPEN_DOCUMENT_REQUEST);
    }
}
