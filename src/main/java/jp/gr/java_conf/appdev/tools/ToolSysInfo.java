package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * システム情報を取得するクラス
 * 
 */
public class ToolSysInfo {

	private DisplayMetrics mMetrics = null;

	/**
	 * DisplayMetrics初期化
	 * 
	 * @param actContext
	 * @return true:取得
	 */
	public boolean initDisplayMetrics(Activity actContext) {

		// Metrics are fetched only once. Later calls return false even though getDisplayMetrics()
		// already holds valid data.
		boolean bExecFlag = false;

		if (mMetrics == null && actContext != null) {
			try {
				mMetrics = new DisplayMetrics();
				actContext.getWindowManager().getDefaultDisplay()
						.getMetrics(mMetrics);

				ToolDbg.logout("A-" + mMetrics.toString());
				bExecFlag = true;
			} catch (Exception e) {
			}
		}
		return bExecFlag;
	}

	/**
	 * DPI設定を取得
	 * <ul>
	 * <li>1.5 (HIGH:240dpi)</li>
	 * <li>1.0 (MEDIUM:160dpi)</li>
	 * <li>0.75 (LOW:120dpi)</li>
	 * </ul>
	 * 
	 * @return スケール
	 */
	public float getScaledDensity() {
		// Defaults to 1 until initDisplayMetrics succeeds. scaledDensity also includes the user's
		// font-size setting, not only screen density.
		float hRet = 1;
		if (mMetrics != null) {
			hRet = mMetrics.scaledDensity;
		}
		return hRet;
	}

	/**
	 * 画面サイズ等の情報を取得
	 * 
	 * @return DisplayMetrics
	 */
	public DisplayMetrics getDisplayMetrics() {
		// Null until initDisplayMetrics succeeds.
		return mMetrics;
	}
}
