/*
 * Root view of the activity, built as a vertical stack. On top is a client frame that takes all
 * spare height; below it, when AppData has an ad manager, a fixed-height strip that the ad manager
 * fills. changeClient swaps the single current ClientBase in the frame by view type, finishing the
 * old one first. Back-key presses go to whichever client is current.
 */
package jp.gr.java_conf.appdev.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.tools.Funcs;

public class MainFrameLayout extends LinearLayout {

    private AppData mAppData = null;
    private LinearLayout mClientFrame = null;
    private ClientBase mCurrentClient = null;

    public MainFrameLayout(Context context, AppData appData) {
        super(context);
        mAppData = appData;
        init();
    }

    public void init() {
        Context context = getContext();
        float density = Funcs.getDensity(context);
        // Extra pixels added after scaling the ad height by density; e.g. height 50 at density 2
        // gives 50*2+4 = 104px.
        float dpAdBonus = 4F;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);

        // A very large weight lets the client frame take all height left over after the
        // fixed-height ad strip.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 100000;     // とにかく大きく

        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);

        addView(frame, params);

        mClientFrame = frame;

        //-----------------------------------------------
        // AdLayout
        if (mAppData.getAdMgr() != null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(mAppData.getAdMgr().getAdHeight() * density + dpAdBonus));
            LinearLayout adLayout = new LinearLayout(context);
            adLayout.setOrientation(LinearLayout.VERTICAL);
            adLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            adLayout.setBackgroundColor(Color.TRANSPARENT);
            adLayout.setBackgroundColor(Color.LTGRAY);


            addView(adLayout, params);

            mAppData.getAdMgr().create(mAppData.getActivity(), adLayout);
            mAppData.getAdMgr().update(10L);
        }
    }

    public ClientBase getCurrentClient() { return mCurrentClient; }

    /**
     * Old views are removed and the old client finished before the new one is built, so at most
     * one client exists at a time. An unknown view type leaves the frame empty with no current
     * client and returns false.
     */
    public boolean changeClient(int viewType) {
        if (mClientFrame == null) return false;

        mClientFrame.removeAllViews();

        if (mCurrentClient != null) {
            mCurrentClient.finish();
            mCurrentClient = null;
        }

        ClientBase client = null;
        switch(viewType) {
            case Def.VIEWTYPE_PLAYLIST:
                client = new ClientPlayList(getContext(), mAppData);
                break;
            case Def.VIEWTYPE_FILEINFO:
                client = new ClientFileInfo(getContext(), mAppData);
                break;
        }

        boolean ret = false;
        if (client != null) {
            client.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // init runs before the client is attached to the frame.
            client.init();
            mClientFrame.addView(client);

            mCurrentClient = client;
            ret = true;
        }

        return ret;
    }

    public boolean onBackKey() {
        if (getCurrentClient() != null) {
            return getCurrentClient().onBackKey();
        }
        return false;
    }
}
