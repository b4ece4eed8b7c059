package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.SharedPreferences;

//
// 設定値操作
//
public class PrefValue
{
	/// Context
	private Context mContext = null;
	/// 設定ファイル名 (setPrefName()を使って変更可能)
	private String mPrefName = "settings001";
	
	
	/**
	 *  コンストラクタ
	 *  @param context context
	 */
	public PrefValue(Context context)
	{
		mContext = context;
	}
	
	/**
	 *  設定ファイル名変更
	 *  @param prefName prefName
	 */
	public void setPrefName(String prefName)
	{
		// Affects only later calls. Values saved under the old name stay in that file.
		mPrefName = prefName;
	}
	/**
	 *  設定ファイル名取得
	 *  @return String prefName
	 */
	public String getPrefName()
	{
		return mPrefName;
	}
	
	// Int値操作
	/**
	 *  Int値取得
	 *  @param key key
	 *  @param defaultVal defaultVal
	 *  @return value
	 */
	public int getInt(String key, int defaultVal)
	{
		int value = defaultVal;
		SharedPreferences prefs = openRead(getPrefName());
		if(prefs != null)
		{
			// SharedPreferences throws ClassCastException if the key holds a value that is not an
			// int.
			value = prefs.getInt(key, defaultVal);
			closeRead(prefs);
		}
		return value;
	}
	/**
	 *  Int値セット
	 *  @param key key
	 *  @param val val
	 */
	public void setInt(String key, int val)
	{
		SharedPreferences.Editor editor = openWrite(getPrefName());
		if(editor != null)
		{
			editor.putInt(key, val);
			closeWrite(editor);
		}
	}
	// String値操作
	/**
	 *  String値取得
	 *  @param key key
	 *  @param defaultVal defaultVal
	 *  @return value
	 */
	public String getString(String key, String defaultVal)
	{
		String value = defaultVal;
		SharedPreferences prefs = openRead(getPrefName());
		if(prefs != null)
		{
			value = prefs.getString(key, defaultVal);
			closeRead(prefs);
		}
		return value;
	}
	/**
	 *  String値セット
	 *  @param key key
	 *  @param val val
	 */
	public void setString(String key, String val)
	{
		SharedPreferences.Editor editor = openWrite(getPrefName());
		if(editor != null)
		{
			editor.putString(key, val);
			closeWrite(editor);
		}
	}
	
	/**
	 *  PrefRead 開く
	 *  @return SharedPreferences
	 */
	private SharedPreferences openRead(String prefName)
	{
		// Without a context, the getters return their default and the setters do nothing.
		if(getContext() == null)
		{
			return null;
		}
		// MODE_PRIVATE limits the file to this app.
		return getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	/**
	 *  PrefWrite 開く
	 *  @return Editor
	 */
	private SharedPreferences.Editor openWrite(String prefName)
	{
		if(getContext() != null)
		{
			SharedPreferences prefs = getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if(prefs != null)
			{
				return prefs.edit();
			}
		}
		return null;
	}
	/**
	 *  Pref_Read 閉じる (処理なし)
	 */
	private void closeRead(SharedPreferences prefs)
	{
	}
	/**
	 *  Pref_Write 閉じる
	 */
	private void closeWrite(SharedPreferences.Editor editor)
	{
		if(editor != null)
		{
			// commit() writes synchronously and returns false on failure, but that result is
			// discarded, so the setters give no failure signal.
			editor.commit();
		}
	}
	
	private Context getContext()
	{
		return mContext;
	}
}
