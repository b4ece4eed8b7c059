package jp.gr.java_conf.appdev.settings;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.tools.AdMgr;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;

/**
 * 設定画面のアプリデータ
 */
public class AppData {
    private MainActivity mActivity = null;
    private AdMgr mAdMgr = null;
    private GDPRReqMgr mGDPRReqMgr = null;

    /*-------------------------------------
        コンストラクタ
    -------------------------------------*/
    public AppData(MainActivity activity) {
        mActivity = activity;
        mAdMgr = new AdMgr(activity, AdMgr.ADTYPE_ADMOB, Def.ADMOB_PUB_CODE_THISAPP, Def.ADMOB_TESTMODE);
        // The same preferences as the main screen's GDPRReqMgr, so an answer given here is what
        // the main screen reads with load() when this screen closes.
        mGDPRReqMgr = new GDPRReqMgr(activity, "pub-XXXXXXXXXXXXXXXX", "https://privacy.example/policy.html");
        mAdMgr.setPersonalize(mGDPRReqMgr.getCurrentConsent() == GDPRReqMgr.ADConsent.ADPersonalizedOk);
    }

    public MainActivity getActivity() {
        return mActivity;
    }

    public AdMgr getAdMgr() {
        return mAdMgr;
    }

    public GDPRReqMgr getGDPRReqMgr() {
        return mGDPRReqMgr;
    }
}
