/*
 * Copies an EditText's current text into a new String. Returns null when the view is null, or when
 * its text is not a SpannableStringBuilder or cannot be read.
 */
package jp.gr.java_conf.appdev.tools;

import android.text.SpannableStringBuilder;
import android.widget.EditText;

/**
 * UI周りの処理を行うクラス
 * 
 */
public class ToolUi {

	/**
	 * EditTextの文字列を取得
	 * 
	 * @param editText
	 *            EditTextインスタンス
	 * @return 文字列 or null
	 */
	public static String getEditTextString(EditText editText) {
		String sRet = null;
		SpannableStringBuilder sb = null;

		if (editText != null) {
			try {
				sb = (SpannableStringBuilder) editText.getText();
				sRet = new String(sb.toString());
			} catch (Exception e) {
			}
		}

		return sRet;
	}
}
