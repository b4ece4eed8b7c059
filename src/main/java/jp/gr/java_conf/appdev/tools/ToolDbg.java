/*
 * Writes info-level messages to the Android log under a shared tag, with a static flag that turns
 * all of this logging off.
 */
package jp.gr.java_conf.appdev.tools;

import android.util.Log;

/**
 * デバッグクラス
 */
public class ToolDbg {
	///////////////////////////////////////////////////////////////////////////////////////////////
	//  フィールド
	///////////////////////////////////////////////////////////////////////////////////////////////
	/** ログ有効 */
	public static boolean mEnableLogout = true;
	/** ログタグ */
	public static String mLogTag = "appdevlog";

	///////////////////////////////////////////////////////////////////////////////////////////////
	//  静的メソッド
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * ログアウトメッセージ
	 * @param  message    メッセージ
	 */
	public static void logout( String message ){
		if (mEnableLogout) Log.i(mLogTag, message);
	}

	/**
	 * ログアウトメッセージ
	 * @param  message    メッセージ
	 * @param  tag        タグ
	 */
	public static void logout( String message, String tag ){
		// A null tag falls back to the one-argument form and mLogTag; mEnableLogout silences both
		// forms.
		if (tag == null) {
			logout(message);
		} else if (mEnableLogout) {
			Log.i(tag, message);
		}
	}
}
