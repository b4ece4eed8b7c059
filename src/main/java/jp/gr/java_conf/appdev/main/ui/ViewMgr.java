/*
 * Owns the root MainFrameLayout and routes the activity's lifecycle, back key, activity results
 * and commands to the current client. init must succeed before showView, since showView calls the
 * frame directly. Back navigation first lets the client handle the key. Otherwise it moves to a
 * parent screen from a fixed map, where file info returns to the playlist and the playlist has no
 * parent.
 */
package jp.gr.java_conf.appdev.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.main.AppData;

public class ViewMgr {
    private AppData mAppData = null;

    private MainFrameLayout mMainFrameLayout = null;

    public ViewMgr(AppData appData) {
        mAppData = appData;
    }

    /**
     * Returns false and builds nothing when AppData, its activity or its context is missing.
     */
    public boolean init() {
        if (mAppData != null) {
            Activity activity = mAppData.getActivity();
            if (activity != null) {
                Context context = mAppData.getContext();
                if (context != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    mMainFrameLayout = new MainFrameLayout(context, mAppData);
                    activity.setContentView(mMainFrameLayout, params);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean showView(int viewType) {
        return mMainFrameLayout.changeClient(viewType);
    }

    /**
     * Returns true when the client consumed the key or a parent screen was shown. It returns false
     * only when there is no parent, leaving back to the system.
     */
    public boolean backView() {
        boolean ret = true;
        if (mMainFrameLayout != null && mMainFrameLayout.onBackKey() == true) {
            ret = true;
        } else {
            int type = getCurrentBackViewType();
            if (type == Def.VIEWTYPE_UNKNOWN) {
                ret = false;    // 戻り先がなければfalseを戻す、システムに処理を任せる
            } else {
                showView(type);
            }
        }

        return ret;
    }

    /**
     * Maps the current screen to its back destination; any type other than file info maps to
     * VIEWTYPE_UNKNOWN.
     */
    public int getCurrentBackViewType() {
        int current = getCurrentViewType();
        int ret = Def.VIEWTYPE_UNKNOWN;

        if (current == Def.VIEWTYPE_PLAYLIST) {
            ret = Def.VIEWTYPE_UNKNOWN;
        }else if (current == Def.VIEWTYPE_FILEINFO) {
            ret = Def.VIEWTYPE_PLAYLIST;
        } else {
            ret = Def.VIEWTYPE_UNKNOWN;
        }

        return ret;
    }

    /**
     * Gives VIEWTYPE_UNKNOWN when there is no frame or no client yet.
     */
    public int getCurrentViewType() {
        return ((mMainFrameLayout != null && mMainFrameLayout.getCurrentClient() != null) ? mMainFrameLayout.getCurrentClient().getViewType() : Def.VIEWTYPE_UNKNOWN);
    }

    public void onResume() {
        if (mMainFrameLayout != null && mMainFrameLayout.getCurrentClient() != null) {
            mMainFrameLayout.getCurrentClient().onResume();
        }
    }
    public void onPause() {
        if (mMainFrameLayout != null && mMainFrameLayout.getCurrentClient() != null) {
            mMainFrameLayout.getCurrentClient().onPause();
        }
    }

    /**
     * Gives false when there is no current client to receive the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mMainFrameLayout != null && mMainFrameLayout.getCurrentClient() != null ? mMainFrameLayout.getCurrentClient().onActivityResult_2(requestCode, resultCode, data) : false;
    }

    public boolean onExecute(int command, int arg1, int arg2, Object obj) {
        return mMainFrameLayout != null && mMainFrameLayout.getCurrentClient() != null ? mMainFrameLayout.getCurrentClient().onExecute(command, arg1, arg2, obj) : false;
    }
}
