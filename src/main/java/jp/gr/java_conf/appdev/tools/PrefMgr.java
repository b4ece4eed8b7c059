package jp.gr.java_conf.appdev.tools;

import android.content.Context;

//
// 設定値管理 (簡易処理用のスタティッククラス)
//
public class PrefMgr
{
	/// 保存先名
	private static final String PREFNAME = "PrefMgr";
	
	
	/**
	 *  設定値を書き込み
	 *  @param context context
	 *  @param key key
	 *  @param val val
	 *  @return boolean true/false
	 */
	public static boolean putPrefValue(final Context context, final String key, final String val)
	{
		boolean result = false;
		
		// A null key returns false without opening the store.
		if(key != null)
		{
			// ファイルを開く
			Serializer serializer = new Serializer(context);
			if(serializer.open(false, PREFNAME) == true)
			{
				// データを追加
				serializer.putStr(key, val);
				
				// ファイルを閉じる
				serializer.close();
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 *  設定値を読み出し
	 *  @param context context
	 *  @param key key
	 *  @param defaultVal defaultVal
	 *  @return 設定値 (読み出せない場合は defaultVal)
	 */
	public static String getPrefValue_String(final Context context, final String key, String defaultVal)
	{
		Serializer serializer = new Serializer(context);
		// If the store can't be opened, defaultVal comes back unchanged.
		if(serializer.open(true, PREFNAME) == true)
		{
			defaultVal = serializer.getStr(key, defaultVal);
			serializer.close();
		}
		return defaultVal;
	}
}
