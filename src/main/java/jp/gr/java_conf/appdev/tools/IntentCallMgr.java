package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

//
// Android Intent呼び出し管理クラス
//
public class IntentCallMgr
{
	/// Extra Type : UNKNOWN
	public static final int EXTRATYPE_UNKNOWN = -1;
	/// Extra Type : TEXT
	public static final int EXTRATYPE_TEXT = 100;
	/// Extra Type : STREAM
	public static final int EXTRATYPE_STREAM = 110;
	
	/// Extra Type
	private int mExtraType = EXTRATYPE_UNKNOWN;
	/// Url
	private String mUrl = null;
	
	
	/**
	 *  コンストラクター
	 *  @param extraType extraType
	 */
	public IntentCallMgr(final int extraType)
	{
		// Only EXTRATYPE_TEXT and EXTRATYPE_STREAM fill the URL; any other value leaves it null.
		mExtraType = extraType;
	}
	
	/**
	 *  Intentデータを更新
	 */
	public boolean updateIntentData(final Activity activity)
	{
		boolean result = false;
		
		try
		{
			// Cleared first, so an intent that isn't ACTION_SEND, or any failure, leaves no value
			// from an earlier call.
			mUrl = null;
			
			// 共有
			if(Intent.ACTION_SEND.equals(activity.getIntent().getAction()) == true)
			{
				do
				{
					switch(mExtraType)
					{
						// テキスト
						case EXTRATYPE_TEXT:
						{
							// Missing extras throw before the null check. The outer catch then
							// makes the method return false.
							String url = activity.getIntent().getExtras().getCharSequence(Intent.EXTRA_TEXT).toString();
							if(url == null)
							{
								break;
							}
							mUrl = new String(url);
							result = true;
						}
						break;
						
						// ストリーム
						case EXTRATYPE_STREAM:
						{
							Uri url = Uri.parse(activity.getIntent().getExtras().get(Intent.EXTRA_STREAM).toString());
							if(url == null)
							{
								break;
							}
							// Only the text case sets the return value to true; for a stream, the
							// result shows only through getUrl().
							mUrl = getPathFromUri(activity, url);
						}
						break;
					}
				}
				while(false);
			}
		}
		catch(Exception e)
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 *  Url取得
	 *  @return Url
	 */
	public String getUrl()
	{
		return mUrl;
	}
	
	/**
	 *  Uri から path(ファイルのフルパス) を取得
	 *  @param activity activity
	 *  @param uri uri
	 */
	private final String getPathFromUri(final Activity activity, final Uri uri)
	{
		ToolDbg.logout("getPathFromUri( " + uri + " )");
		
		String filePath = null;
		
		// Any failure here (null cursor, no row, no DATA column) goes to the catch, which falls
		// back to the URI's own path. The cursor is closed either way.
		try
		(
			Cursor cr = activity.getContentResolver().query
				(
					uri,
					new String[]{ MediaStore.MediaColumns.DATA },
					null,
					null,
					null
				)
		)
		{
			// DATA列からパスを取得
			int column_index = cr.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cr.moveToFirst();
			filePath = cr.getString(column_index);
		}
		catch(Exception e)
		{
			ToolDbg.logout("Exception! getPathFromUri (1) : " + e);
			
			try
			{
				// 取得に失敗した場合は、Uriのパス部分を使用
				filePath = uri.getPath();
			}
			catch(Exception e2)
			{
				ToolDbg.logout("Exception! getPathFromUri (2) : " + e2);
				
				filePath = null;
			}
		}
		
		return filePath;
	}
}
