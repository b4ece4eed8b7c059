/*
 * Builds and shows an About dialog with one OK button. The message starts with the version line
 * from getVerText, and the caller's text follows on a new line.
 */
package jp.gr.java_conf.appdev.settings;

import android.app.AlertDialog;
import android.content.Context;

import jp.gr.java_conf.appdev.tools.Tools;

/**
 * アプリ情報ダイアログ
 */
public class AppInfo {
    private Context mContext = null;

    public AppInfo(Context context) {
        mContext = context;
    }

    /*-------------------------------------
        表示: the app's name as the title, its icon, and the version followed by message
    -------------------------------------*/
    public void show(String message, int titleResId, int iconResId) {
        // With no context no dialog can be built, so show does nothing.
        if(mContext == null) {
            return;
        }

        String text = getVerText(mContext);
        // Example: version 1.2 and message "Thanks" give "Version 1.2\nThanks". A message that
        // Tools.isVoidStr rejects leaves only the version line.
        if(!Tools.isVoidStr(message)) {
            text += "\n" + message;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(titleResId);
        builder.setIcon(iconResId);
        builder.setMessage(text);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /*-------------------------------------
        バージョン文字列 (versionName of the package info)
    -------------------------------------*/
    public static String getVerText(Context context) {
        String ver = Tools.getVersionText(context);
        // With no version the prefix is empty, so any message then starts with a newline.
        return (ver == null) ? "" : "Version " + ver;
    }
}
