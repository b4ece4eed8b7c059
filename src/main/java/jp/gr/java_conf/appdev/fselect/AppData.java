/*
 * Holds the chooser activity's shared state and routes its commands. The constructor reads the
 * list type and start path from the launching intent, sets up the command manager and the ad
 * manager, and presets a cancelled result. The first onResume sends COMMAND_INITAPP. Its handler
 * builds a ViewFList as the content view, and COMMAND_EXIT finishes the activity. ViewFList reads
 * the list type, start path, ad manager and activity back through the getters.
 */
package jp.gr.java_conf.appdev.fselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.tools.AdMgr;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;

public class AppData
{
    /* オブジェクト */
    private MainActivity    mActivity      = null;
    private CommandMgr      mCommandMgr    = null;
    private AdMgr           mAdMgr         = null;

    /* フラグ */
    private int             mFlagInitApp   = 0;

    /* 一時データ */
    private int             mFListType     = Def.FLISTTYPE_UNKNOWN;
    private String          mInitPath      = null;

    /*
    ***************************************************************************
    *
    * 初期化
    *
    ***************************************************************************
    */
    public AppData(MainActivity activity)
    {
        // Instance field initializers run before this body, so mOnCommandListener is already set
        // when the command manager is built below.
        mActivity   = activity;

        /* コマンドマネージャ初期化 */
        mCommandMgr = new CommandMgr(mOnCommandListener);

        /* 広告初期化 */
        mAdMgr = new AdMgr(getActivity(), AdMgr.ADTYPE_ADMOB, Def.ADMOB_PUB_CODE_THISAPP, Def.ADMOB_TESTMODE);
        mAdMgr.setPersonalize(new GDPRReqMgr(getActivity(), "pub-XXXXXXXXXXXXXXXX", "https://privacy.example/policy.html").getCurrentConsent() == GDPRReqMgr.ADConsent.ADPersonalizedOk);

        Intent  it = getActivity().getIntent();
        if (it != null) {
            // A missing extra leaves the type at FLISTTYPE_UNKNOWN, which ViewFList treats like
            // any type other than FLISTTYPE_DSTFOLDERSEL. A missing path leaves mInitPath null.
            mFListType  = it.getIntExtra(Def.KEY_FLISTTYPE, Def.FLISTTYPE_UNKNOWN);
            mInitPath   = it.getStringExtra(Def.KEY_PATH);
        }

        // Any exit that does not go through the select button reports a cancel. The select button
        // replaces this with RESULT_OK and the chosen path.
        getActivity().setResult(Activity.RESULT_CANCELED);
    }

    /*
    ***************************************************************************
    *
    * ゲッター
    *
    ***************************************************************************
    */
    public MainActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public int getFListType() {
        return mFListType;
    }

    public AdMgr getAdMgr() {
        return mAdMgr;
    }

    public String getInitPath() {
        return mInitPath;
    }

    /*
    ***************************************************************************
    *
    * Activityのライフサイクルイベント
    *
    ***************************************************************************
    */
    public void onResume() {
        // The handler sets mFlagInitApp to 1, so later resumes do not rebuild the view.
        if (mFlagInitApp == 0) {
            /* [onCommand] 100 初期処理 */
            sendCommand(Def.COMMAND_INITAPP);
        }
    }

    public void onPause() {

    }

    public boolean onBackKey() {
        // Returns false in every case.
        return false;
    }

    private void showView()
    {
        Activity  activity = getActivity();
        if (activity != null) {
            // Building ViewFList also lays out the screen and loads the first folder listing.
            ViewFList    v = new ViewFList(getContext(), this);
            getActivity().setContentView(v);
        }
    }

    /*
    ***************************************************************************
    *
    * コマンド処理
    *
    ***************************************************************************
    */
    public CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener()
    {
        @Override
        public void onExecute(int command, int param1, int param2, Object param3)
        {
            switch (command) {
            case Def.COMMAND_INITAPP:   /* 初期化 */
                mFlagInitApp    = 1;

                /* ViewFListを作成して画面に表示 */
                showView();
                break;
            case Def.COMMAND_INITAPP2:
                break;
            case Def.COMMAND_SHOWVIEW:
                break;
            case Def.COMMAND_EXIT:  /* 終了 */
                // This handler does not set a result, so the activity returns whatever result was
                // set last.
                getActivity().finish();
                break;
            default:
                break;
            }
        }
    };

    public void sendCommand(int command) {
        // The shorter overloads pass 0 for missing ints, null for param3 and 0 for flagPend.
        sendCommand(command, 0, 0, null, 0);
    }

    public void sendCommand(int command, int param1) {
        sendCommand(command, param1, 0, null, 0);
    }

    public void sendCommand(int command, int param1, int param2) {
        sendCommand(command, param1, param2, null, 0);
    }

    public void sendCommand(int command, int param1, int param2, Object param3, int flagPend)
    {
        /* コマンドマネージャへ送信内容を渡す */
        if (mCommandMgr != null) {
            // Nothing is sent if the command manager was never created.
            mCommandMgr.sendCommand(command, param1, param2, param3, flagPend);
        }
    }
}
