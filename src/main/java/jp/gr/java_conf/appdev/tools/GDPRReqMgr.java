package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.TextView;

import jp.gr.java_conf.appdev.dsddec.R;

/**
 * Stand-in for the ad-consent (GDPR) service, for the banners of AdMgr. The consent service is not asked (no network), so
 * the device's location is never known and consent counts as needed, unless testMode(2) says the
 * device is outside the EEA. The answer of the form is kept in preferences, so every screen's
 * GDPRReqMgr reads the same answer with load().
 */
public class GDPRReqMgr
{
	public enum ADConsent { ADUnknown, ADPersonalizedOk, ADNonPersonalizedOk }

	public interface OnResultListener
	{
		/**
		 * code is the string resource id of an error, 0 on success.
		 */
		public void onEnd(boolean isSuccess, int code, ADConsent consent);
	}

	private static final String PREFNAME = "GDPRReqMgr";
	private static final String KEY_CONSENT = "consent";

	private Activity	mActivity			= null;
	private String		mPrivacyPolicyUrl	= null;
	/** 0: off (location unknown), 1: test as in the EEA, 2: test as outside the EEA */
	private int			mTestMode			= 0;
	private ADConsent	mConsent			= ADConsent.ADUnknown;

	/**
	 * publisherId names the publisher to the consent service, which is not used here.
	 */
	public GDPRReqMgr(Activity activity, String publisherId, String privacyPolicyUrl)
	{
		mActivity = activity;
		mPrivacyPolicyUrl = privacyPolicyUrl;
		load();
	}

	public void testMode(int mode)
	{
		mTestMode = mode;
	}

	/**
	 * 1 when consent is needed, 0 when not.
	 */
	public int getCurrentNeedConsent()
	{
		return (mTestMode == 2) ? 0 : 1;
	}

	public ADConsent getCurrentConsent()
	{
		return mConsent;
	}

	/**
	 * Shows the form only when consent is needed and no answer is stored; otherwise answers at
	 * once.
	 */
	public void execute(OnResultListener l)
	{
		load();
		if (getCurrentNeedConsent() != 1) {
			if (l != null) l.onEnd(true, 0, ADConsent.ADPersonalizedOk);
		} else if (mConsent == ADConsent.ADUnknown) {
			showForm(l);
		} else {
			if (l != null) l.onEnd(true, 0, mConsent);
		}
	}

	/**
	 * Asks for personalized or non-personalized ads; the answer is stored before l is called.
	 */
	public void showForm(final OnResultListener l)
	{
		TextView text = new TextView(mActivity);
		int margin = (int)(10.0f * mActivity.getResources().getDisplayMetrics().density);
		text.setPadding(margin, margin, margin, margin);
		text.setText(Tools.getResString(R.string.gdpr_form_message, mActivity) + "\n\n" + mPrivacyPolicyUrl);
		Linkify.addLinks(text, Linkify.WEB_URLS);

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
		dlgBuilder.setTitle(R.string.text_setting_gdpr);
		dlgBuilder.setView(text);
		dlgBuilder.setCancelable(false);
		dlgBuilder.setPositiveButton(R.string.gdpr_personalized, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				answer(ADConsent.ADPersonalizedOk, l);
			}
		});
		dlgBuilder.setNegativeButton(R.string.gdpr_nonpersonalized, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				answer(ADConsent.ADNonPersonalizedOk, l);
			}
		});
		dlgBuilder.show();
	}

	private void answer(ADConsent consent, OnResultListener l)
	{
		mConsent = consent;
		save();
		if (l != null) l.onEnd(true, 0, consent);
	}

	public void load()
	{
		int value = createPrefValue().getInt(KEY_CONSENT, ADConsent.ADUnknown.ordinal());
		ADConsent[] values = ADConsent.values();
		mConsent = (value >= 0 && value < values.length) ? values[value] : ADConsent.ADUnknown;
	}

	public void save()
	{
		createPrefValue().setInt(KEY_CONSENT, mConsent.ordinal());
	}

	private PrefValue createPrefValue()
	{
		PrefValue prefV = new PrefValue(mActivity);
		prefV.setPrefName(PREFNAME);
		return prefV;
	}
}
