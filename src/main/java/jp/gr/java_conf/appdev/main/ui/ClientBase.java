/*
 * Abstract base for each screen that MainFrameLayout places in its client frame. It is a vertical,
 * top-aligned LinearLayout holding the shared AppData and a fixed view type. ViewMgr forwards
 * lifecycle, back-key, activity-result and command calls to whichever client is current.
 */
package jp.gr.java_conf.appdev.main.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.main.AppData;

public abstract class ClientBase extends LinearLayout {
    protected AppData  mAppData = null;
    /**
     * Set once in the constructor; ViewMgr reads it through getViewType to choose the back
     * destination.
     */
    protected int mViewType = Def.VIEWTYPE_UNKNOWN;

    public ClientBase(Context context, AppData appData, int type) {
        super(context);
        mAppData = appData;
        mViewType = type;

        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);
    }

    abstract void onPause();
    abstract void onResume();

    public abstract boolean onActivityResult_2(int requestCode, int resultCode, Intent data);
    public abstract boolean onExecute(int command, int arg1, int arg2, Object obj);
    public abstract boolean onBackKey();

    public abstract void init();
    public abstract void finish();

    public int getViewType() { return mViewType; }
}
