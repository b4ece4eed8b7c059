/*
 * Central object that MainActivity builds and forwards its lifecycle, key, result and permission
 * calls to. It owns the managers, and the accessors below hand them out to the rest of the app.
 * Startup, dialogs and view changes run as commands posted through CommandMgr, not as direct
 * calls. Player methods are thin wrappers that send commands to the service through SvcMgr.
 * Service callbacks are turned back into posted commands, and each posted command is offered to
 * ViewMgr before AppData's own switch sees it.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;

import jp.gr.java_conf.appdev.audiolib.DsdDecMgr;
import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.main.ui.ViewMgr;
import jp.gr.java_conf.appdev.player.PlayState;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.playlist.PlayListMgr;
import jp.gr.java_conf.appdev.settings.data.ItemListApp;
import jp.gr.java_conf.appdev.tools.AdMgr;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;
import jp.gr.java_conf.appdev.tools.ProgressMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

/**
 * Holds the app's managers and drives startup as a chain of queued commands: COMMAND_REQGDPR, then
 * COMMAND_PREAPP, then COMMAND_INITAPP once storage permission is granted. Lifecycle
 * calls only touch the service after COMMAND_INITAPP has run.
 */
public class AppData {

    private MainActivity mActivity;
    private CommandMgr mCommandMgr;

    private ViewMgr mViewMgr;
    private AdMgr mAdMgr;

    private SvcMgr mSvcMgr;
    /**
     * 0 until COMMAND_INITAPP sets it to 1. While it is 0, onPause does nothing and onResume only
     * repeats the consent or permission step.
     */
    private int mFlagInitApp;

    private PlayListMgr mPlayListMgr;
    /**
     * Written from service callbacks and from onServiceConnected, and read only through the
     * synchronized accessors.
     */
    private PlayData mPlayDataCurrent;

    private ThreadFunc mThreadFunc;
    private DsdDecMgr mDsdDecMgr;

    private ProgressMgr mProgressMgr;
    private DlgboxMgr mDlgboxMgr;
    private ItemListApp mItemListApp;

    /**
     * 1 when the app paused while player_isExecutFileDst() was true, so the next resume reloads
     * the playlist; -1 otherwise, which is also the starting value.
     */
    private int mPausedState;

    private GDPRReqMgr mGDPRReqMgr;

    /**
     * True from the start of COMMAND_PREAPP until permission is found granted. onResume uses it to
     * run the check again after the system dialog or the settings page.
     */
    private boolean mCheckingPermission;
    /**
     * Holds the last permission answer. When it is true, COMMAND_PREAPP shows its own dialog
     * instead of asking the system again.
     */
    private boolean mPermissionDenied;

    /**
     * Set as COMMAND_REQGDPR starts, so the consent request is posted only on the first onResume
     * of this object.
     */
    private boolean mExecGDPR;

    /***********************************************************************************************
     * Initialize
     **********************************************************************************************/
    public AppData(MainActivity activity) {
        mActivity = null;
        mCommandMgr = null;

        mViewMgr = null;
        mAdMgr = null;

        mSvcMgr = null;
        mFlagInitApp = 0;

        mPlayListMgr = null;
        mPlayDataCurrent = null;

        mThreadFunc = null;
        mDsdDecMgr = null;

        mProgressMgr = null;
        mDlgboxMgr = null;
        mItemListApp = null;
        mPausedState = -1;

        mGDPRReqMgr = null;

        mActivity = activity;
        // mOnCommandListener is set by a field initializer, which Java runs before this
        // constructor body, so it is already non-null when passed here.
        mCommandMgr = new CommandMgr(mOnCommandListener);

        mViewMgr = new ViewMgr(this);
        mAdMgr = new AdMgr(getActivity(), AdMgr.ADTYPE_ADMOB, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", Def.ADMOB_TESTMODE);

        mSvcMgr = new SvcMgr(getActivity());
        mPlayListMgr = new PlayListMgr(getContext());
        mThreadFunc = new ThreadFunc(this);
        mDsdDecMgr = new DsdDecMgr();
        mProgressMgr = new ProgressMgr(getContext());
        mDlgboxMgr = new DlgboxMgr(getContext());
        mItemListApp = new ItemListApp(getContext());

        mGDPRReqMgr = new GDPRReqMgr(getActivity(), "pub-XXXXXXXXXXXXXXXX", "https://privacy.example/policy.html");

        // Both listeners are attached here, before initAppSvc first binds, so the first connection
        // and the service callbacks reach this object.
        getSvcMgr().setOnSvcListener(mOnSvcListener);
        getSvcMgr().setOnSvcMgrListener(mOnSvcMgrListener);
    }


    /***********************************************************************************************
     * Get Managers
     **********************************************************************************************/
    public MainActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public ViewMgr getViewMgr() {
        return mViewMgr;
    }

    public AdMgr getAdMgr() {
        return mAdMgr;
    }

    public SvcMgr getSvcMgr() {
        return mSvcMgr;
    }

    public PlayListMgr getPlayListMgr() {
        return mPlayListMgr;
    }

    /**
     * Paired with the synchronized setter, so reads and writes of mPlayDataCurrent share this
     * object's monitor.
     */
    synchronized public PlayData getPlayDataCurrent() {
        return mPlayDataCurrent;
    }

    synchronized public void setPlayDataCurrent(PlayData p) {
        mPlayDataCurrent = p;
    }

    public ThreadFunc getThreadFunc() {
        return mThreadFunc;
    }

    public DsdDecMgr getDsdDecMgr() {
        return mDsdDecMgr;
    }

    public ProgressMgr getProgressMgr() {
        return mProgressMgr;
    }

    public DlgboxMgr getDlgboxMgr() {
        return mDlgboxMgr;
    }

    public ItemListApp getItemListApp() {
        return mItemListApp;
    }

    public GDPRReqMgr getGDPRReqMgr() {
        return mGDPRReqMgr;
    }

    /***********************************************************************************************
     * override functions
     **********************************************************************************************/
    public void onPause() {
        // Skipped before COMMAND_INITAPP has set mFlagInitApp.
        if (mFlagInitApp != 0) {
            // Records whether the next resume should reload the playlist. For example, running in
            // STATE_FILEDST mode gives 1, and any other state gives -1.
            mPausedState = player_isExecutFileDst() ? 1 : -1;
            getViewMgr().onPause();
            // Tells the service the activity is leaving and then unbinds; the service is not
            // stopped here.
            endAppSvc();
        }
    }

    public void onResume() {
        if (!mExecGDPR) {
            sendCommand(Def.COMMAND_REQGDPR);
        } else {
            if (mFlagInitApp == 0) {
                // The permission check is posted again only after COMMAND_PREAPP has run and not
                // yet succeeded. While the consent step is still open, nothing is posted.
                if (mCheckingPermission) {
                    sendCommand(Def.COMMAND_PREAPP);
                }

            } else {
                // Reload only when the pause was recorded as playing in STATE_FILEDST mode; the
                // marker is then cleared so a later resume does not reload again.
                if (mPausedState == 1) {
                    getPlayListMgr().load();
                }
                mPausedState = -1;
                // Starts the service if needed and binds again. onServiceConnected then sends
                // COMMAND_STARTACTIVITY.
                initAppSvc();
                getViewMgr().onResume();
            }
        }
    }

    public boolean onBackKey() {
        // True when ViewMgr.backView reports it handled the key. MainActivity relies on this to
        // skip default back handling or to finish.
        return getViewMgr().backView();
    }

    public boolean onActivityResult(int requestCode,
                                          int resultCode,
                                          Intent data) {
        boolean ret = false;
        // ViewMgr gets every result. Its answer decides whether MainActivity also passes the
        // result to super.
        ret = getViewMgr().onActivityResult(requestCode, resultCode, data);
        return ret;
    }

    public boolean onRequestPermissionsResult(int requestCode,
                                                    @NonNull String permissions[],
                                                    @NonNull int[] grantResults) {
        boolean ret = false;
        switch (requestCode) {
            case Def.REQCODE_PERMISSION_WRITEEXTERNALSTORAGE:
                // Nothing is sent here: the onResume that follows every answer repeats the check,
                // which reads the actual permission state. A denial is kept, so that check shows
                // the rationale even when Android, told not to ask again, gives none. Returning
                // false lets the activity also pass the result to super.
                mPermissionDenied = grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED;
                break;
        }

        return ret;
    }


    /***********************************************************************************************
     * function - Service
     **********************************************************************************************/
    private void initAppSvc() {
        // Starts the service only when SvcMgr reports it is not running, then always binds. The
        // bind completes in onServiceConnected.
        if (!getSvcMgr().isRunning()) { //start service
            getSvcMgr().start();
        }

        getSvcMgr().bind();
    }

    private void endAppSvc() {
        // COMMAND_ENDACTIVITY is sent first, while still bound, and the connection is released
        // after it.
        getSvcMgr().service_execute(Def.COMMAND_ENDACTIVITY, 0, 0, null, 0);
        getSvcMgr().unbind();
    }

    public void player_play() {
        // Refuses while the service reports STATE_PLAY, and logs instead of sending a second
        // COMMAND_PLAY.
        if (player_isThreadExecuting()) {
            ToolDbg.logout("error already thread executing");
        } else {
            ToolDbg.logout("COMMAND_PLAY -> " + getSvcMgr().service_execute(Def.COMMAND_PLAY, 0, 0, null, -1));
        }
    }

    public void player_stop() {
        ToolDbg.logout("COMMAND_STOP -> " + getSvcMgr().service_execute(Def.COMMAND_STOP, 0, 0, null, -1));

    }

    public void player_pause() {
        // arg1 selects the pause state: 1 pauses here, and player_resume sends 0.
        ToolDbg.logout("COMMAND_SETPAUSE(1) -> " + getSvcMgr().service_execute(Def.COMMAND_SETPAUSE, 1, 0, null, -1));
    }

    public void player_resume() {
        ToolDbg.logout("COMMAND_SETPAUSE(0) -> " + getSvcMgr().service_execute(Def.COMMAND_SETPAUSE, 0, 0, null, -1));
    }

    public void player_move_next() {
        // arg1 is the step through the playlist: 1 moves forward here, and player_move_prev sends
        // -1.
        ToolDbg.logout("COMMAND_MOVEPLAYLISTPOS(1) -> " + getSvcMgr().service_execute(Def.COMMAND_MOVEPLAYLISTPOS, 1, 0, null, -1));
    }

    public void player_move_prev() {
        ToolDbg.logout("COMMAND_MOVEPLAYLISTPOS(-1) -> " + getSvcMgr().service_execute(Def.COMMAND_MOVEPLAYLISTPOS, -1, 0, null, -1));
    }

    public int player_getcurrentpos() {
        return getSvcMgr().service_execute(Def.COMMAND_GETCURRENTPOS, 0, 0, null, 0);
    }

    public void player_setcurrentpos(int pos) {
        ToolDbg.logout("COMMAND_SEEK -> " + getSvcMgr().service_execute(Def.COMMAND_SEEK, pos, 0, null, 0));
    }

    public String player_getcurrentdataid() {
        return getSvcMgr().service_execute_str(Def.COMMAND_GETCURRENTDATAID, 0, 0, null, null);
    }

    public int player_getState() {
        // Each call is one round trip to the service. The helpers below test single PlayState
        // flags on the returned value.
        return getSvcMgr().service_execute(Def.COMMAND_GETSTATE, 0, 0, null, 0);
    }
    
    public boolean player_isThreadExecuting() {
        return PlayState.getState(player_getState(), PlayState.STATE_PLAY);
    }

    public boolean player_isPause() {
        return PlayState.getState(player_getState(), PlayState.STATE_PAUSE);
    }

    public boolean player_isFireDstMode() {
        return PlayState.getState(player_getState(), PlayState.STATE_FILEDST);
    }

    public boolean player_isExecutFileDst() {
        boolean ret = false;
        // Calls player_getState once for each flag, so the two checks read separate snapshots of
        // the state.
        ret = (player_isThreadExecuting() && player_isFireDstMode());
        return ret;
    }

    /***********************************************************************************************
     * Service Listener
     **********************************************************************************************/
    private SvcMgr.OnSvcListener mOnSvcListener = new SvcMgr.OnSvcListener() {
        @Override
        public int callback(int command, int arg1, int arg2, String str) {
            // The callback returns 0 for every command, and commands not listed are only logged.
            int ret = 0;
            ToolDbg.logout("[Activity] OnSvcListener " + command);
            switch (command) {
                case Def.COMMAND_UPDATECURRENT:
                    ToolDbg.logout("[Activity] COMMAND_UPDATECURRENT " + str);
                    // Updates PlayListMgr's current id and mPlayDataCurrent before re-posting, so
                    // view code reached through onExecute already sees the new entry.
                    getPlayListMgr().setCurrentDataId(str);
                    setPlayDataCurrent(getPlayListMgr().getCurrentData());
                    // Re-posted through CommandMgr with a delay of 100, where ViewMgr gets the
                    // first chance to handle it.
                    sendCommand(Def.COMMAND_UPDATECURRENT, arg1, arg2, str, 100);
                    break;

                case Def.COMMAND_ONPLAYING: {
                    sendCommand(Def.COMMAND_ONPLAYING, arg1, arg2, str, 100);
                    break;
                }

                case Def.COMMAND_ENDTHREAD: {
                    // Reloads the playlist only when PlayListMgr is not in play mode, then asks
                    // for a redraw with a delay of 100.
                    if (!getPlayListMgr().isPlay()) {
                        getPlayListMgr().load();
                    }
                    sendCommand(Def.COMMAND_INVALIDATE, 0, 0, null, 100);
                    break;
                }

                case Def.COMMAND_PLAYEND: {
                    // Stores arg1 as the error code on the entry whose data id is str. Nothing is
                    // stored in play mode or when no entry matches.
                    if (!getPlayListMgr().isPlay()) {
                        PlayData p = getPlayListMgr().getByDataId(str);
                        if (p != null) {
                            p.mErrorCode = arg1;
                        }
                    }
                    break;
                }
            }

            return ret;
        }
    };

    private SvcMgr.OnSvcMgrListener mOnSvcMgrListener = new SvcMgr.OnSvcMgrListener() {
        @Override
        public void onServiceConnected() {
            // Runs on every bind. The view choice below runs only while ViewMgr still reports
            // VIEWTYPE_UNKNOWN.
            getSvcMgr().service_execute(Def.COMMAND_STARTACTIVITY, 0, 0, null, 100);
            if (getViewMgr().getCurrentViewType() == Def.VIEWTYPE_UNKNOWN) {
                // The first view depends on the service state. Running with STATE_FILEDST gives
                // the playlist and setPlay(false). Running without it gives file info and
                // setPlay(true). Not running gives the playlist and setPlay(true).
                boolean isServiceWorking = player_isFireDstMode();
                if (player_isThreadExecuting()) {
                    if (isServiceWorking) {
                        getPlayListMgr().setPlay(false);
                        // The current entry is taken from the service's data id, so the list
                        // matches what is already playing.
                        String dataId = player_getcurrentdataid();
                        ToolDbg.logout("dataId = " + dataId);
                        getPlayListMgr().setCurrentDataId(dataId);
                        setPlayDataCurrent(getPlayListMgr().getCurrentData());
                        sendCommand(Def.COMMAND_SHOWVIEW, Def.VIEWTYPE_PLAYLIST);
                    } else {
                        getPlayListMgr().setPlay(true);
                        String dataId = player_getcurrentdataid();
                        ToolDbg.logout("dataId = " + dataId);
                        getPlayListMgr().setCurrentDataId(dataId);
                        setPlayDataCurrent(getPlayListMgr().getCurrentData());
                        sendCommand(Def.COMMAND_SHOWVIEW, Def.VIEWTYPE_FILEINFO);
                    }
                } else {
                    getPlayListMgr().setPlay(true);
                    sendCommand(Def.COMMAND_SHOWVIEW, Def.VIEWTYPE_PLAYLIST);
                }
            }
        }

        @Override
        public void onServiceDisconnected() {
        }
    };


    /***********************************************************************************************
     * ActionBar
     **********************************************************************************************/

    public void setBackButtonVisiblity(boolean visible) {
        ActionBar actionBar = getActivity().getSupportActionBar();
        // Does nothing when the activity has no support action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }


    /***********************************************************************************************
     * Command Listener
     **********************************************************************************************/
    public CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener() {
        @Override
        public void onExecute(int command, int arg1, int arg2, Object obj) {
            // ViewMgr sees every command first. When it returns true, AppData's own switch is
            // skipped.
            if (getViewMgr().onExecute(command, arg1, arg2, obj)) {
                return;
            }
            switch (command) {
                case Def.COMMAND_REQGDPR: {
                    // Set before the request starts, so a resume during the request does not post
                    // a second one.
                    mExecGDPR = true;
                    getGDPRReqMgr().testMode(Def.GDPRTEST);
                    getGDPRReqMgr().execute(new GDPRReqMgr.OnResultListener() {
                        @Override
                        public void onEnd(boolean isSuccess, int code, GDPRReqMgr.ADConsent consent) {
                            // The result is saved whatever the outcome, and both branches go on to
                            // COMMAND_PREAPP. A failed request only turns personalization off.
                            getGDPRReqMgr().save();
                            if (isSuccess) {
                                // Personalization is on only for ADPersonalizedOk; any other
                                // consent value turns it off.
                                getAdMgr().setPersonalize(consent == GDPRReqMgr.ADConsent.ADPersonalizedOk);
                                sendCommand(Def.COMMAND_PREAPP);
                            } else {
                                getAdMgr().setPersonalize(false);
                                sendCommand(Def.COMMAND_PREAPP);
                            }
                        }
                    });
                    break;
                }

                case Def.COMMAND_INITAPP: {
                    // From here on, onPause and onResume unbind and rebind the service.
                    mFlagInitApp = 1;
                    getViewMgr().init();
                    getThreadFunc().startInitApp();
                    break;
                }

                case Def.COMMAND_INITAPP2: {
                    initAppSvc();
                    // The help dialog opens only after the service has been started and bound.
                    showHelpIfNeed();
                    break;
                }

                case Def.COMMAND_SHOWVIEW: {
                    getViewMgr().showView(arg1);
                    break;
                }

                case Def.COMMAND_ENDAPP: {
                    getActivity().finish();
                    break;
                }

                case Def.COMMAND_SHOWPROGRESS: {
                    // arg1 of 0 closes the progress dialog. Any other value shows it, and arg2 is
                    // passed to show.
                    if (arg1 == 0) {
                        getProgressMgr().close();
                    } else {
                        getProgressMgr().show(arg2);
                    }
                    break;
                }

                case Def.COMMAND_UPDATEPLAYLIST: {
                    // arg2 replaces "%s1" in the message; for example, 3 puts "3" into the text. A
                    // value of 0 still shows the toast but sends nothing to the service.
                    Tools.showToast(Tools.getResString(R.string.msg_adddsdfile, getContext()).replace("%s1", "" + arg2), getContext());
                    if (arg2 > 0) {
                        getSvcMgr().service_execute(Def.COMMAND_UPDATEPLAYLIST, 0, arg2, null, -1);
                    }
                    break;
                }

                case Def.COMMAND_SHOWTOAST: {
                    if (obj != null) {
                        // obj must be a String when it is non-null, because it is cast without a
                        // check.
                        Tools.showToast((String) obj, getContext());
                    }
                    break;
                }

                case Def.COMMAND_PREAPP: {
                    mCheckingPermission = true;
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When no request was denied and no rationale is requested, the system
                        // dialog is shown. The onResume that follows its answer re-runs this command.
                        if (!mPermissionDenied && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Def.REQCODE_PERMISSION_WRITEEXTERNALSTORAGE);
                        } else {
                            // mDlgParamsInit is shared DlgboxMgr state. It is reset before filling
                            // so values from an earlier dialog, such as the help image, are
                            // dropped.
                            getDlgboxMgr().mDlgParamsInit.reset();
                            getDlgboxMgr().mDlgParamsInit.mDlgType = DlgboxMgr.DLGTYPE_OKCANCEL;
                            getDlgboxMgr().mDlgParamsInit.mTitle = Tools.getResString(R.string.confirm, getContext());
                            getDlgboxMgr().mDlgParamsInit.mMessage = Tools.getResString(R.string.needpermission, getContext());
                            getDlgboxMgr().showDlg(getDlgboxMgr().mDlgParamsInit, new DlgboxMgr.OnCloseListener() {
                                @Override
                                public void onClose(DlgboxMgr.DlgParams dlgParams, boolean isOk) {
                                    // OK opens this app's details page in system settings, and the
                                    // check repeats on resume. Cancel posts COMMAND_ENDAPP, which
                                    // finishes the activity.
                                    if (isOk) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                                        getActivity().startActivity(intent);
                                    } else {
                                        sendCommand(Def.COMMAND_ENDAPP);
                                    }
                                }
                            });
                        }
                    } else {
                        // Clearing the flag stops onResume from running this check again once init
                        // has begun.
                        mCheckingPermission = false;
                        sendCommand(Def.COMMAND_INITAPP);
                    }
                    break;
                }
            }
        }
    };

    private void showHelpIfNeed() {
        // The pref is set to 1 before the dialog opens, so the help appears only once while the
        // stored value remains, even if it is dismissed at once.
        int isShowedHelp = Funcs.getPrefValueInt(getContext(), "is_showed_help", 0);
        if (isShowedHelp == 0) {
            Funcs.setPrefValue(getContext(), "is_showed_help", 1);

            getDlgboxMgr().mDlgParamsInit.reset();
            getDlgboxMgr().mDlgParamsInit.mDlgType = DlgboxMgr.DLGTYPE_MSGBOX;
            getDlgboxMgr().mDlgParamsInit.mTitle = Tools.getResString(R.string.help, getContext());
            getDlgboxMgr().mDlgParamsInit.mImgId = R.drawable.help_initapp;
            getDlgboxMgr().mDlgParamsInit.mMessage = Tools.getResString(R.string.help_initapp, getContext());
            getDlgboxMgr().showDlg(getDlgboxMgr().mDlgParamsInit, new DlgboxMgr.OnCloseListener() {
                @Override
                public void onClose(DlgboxMgr.DlgParams dlgParams, boolean isOk) {
                }
            });
        }

    }


    public void sendCommand(int command) {
        // The short forms fill missing arguments with 0, a null object and no delay.
        sendCommand(command, 0, 0, null, 0);
    }

    public void sendCommand(int command, int arg1) {
        sendCommand(command, arg1, 0, null, 0);
    }

    public void sendCommand(int command, int arg1, int arg2) {
        sendCommand(command, arg1, arg2, null, 0);
    }

    public void sendCommand(int command, int arg1, int arg2, Object obj, int delay) {
        // Commands are dropped while mCommandMgr is null.
        if (mCommandMgr != null) {
            mCommandMgr.sendCommand(command, arg1, arg2, obj, delay);
        }
    }
}
