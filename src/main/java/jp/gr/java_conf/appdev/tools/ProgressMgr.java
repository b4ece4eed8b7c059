/*
 * Shows and dismisses a modal progress indicator in one of two forms: a spinner ProgressDialog
 * with a message, or a transparent Dialog holding only a ProgressBar. Either show method clears
 * the cancel flag and installs a cancel listener that sets it, so a caller running long work can
 * poll getCancelFlag to stop early. close dismisses whichever dialog is held and clears its
 * reference.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

//
// Progress管理
//
public class ProgressMgr
{
	private Context mContext = null;
	
	private ProgressDialog mProgressDialog = null;
	private Dialog mDlg = null;
	
	/**
	 * Reset to false by each show call and set to true only by a dialog's cancel listener.
	 */
	private boolean mCancelFlag = false;
	
	
	/**
	 *  コンストラクタ
	 *  @param context context
	 */
	public ProgressMgr(Context context)
	{
		mContext = context;
	}
	
	/**
	 *  表示：メッセージ付き (リソースID指定)
	 *  @return true/false
	 */
	public boolean show(int resMessage)
	{
		// Resolves the resource id to text through Tools.getResString with the stored context,
		// then takes the string path.
		return show(Tools.getResString(resMessage, mContext));
	}
	/**
	 *  表示：メッセージ付き
	 *  @return true/false
	 */
	public boolean show(String message)
	{
		Context context = getContext();
		if(context == null)
		{
			return false;
		}
		
		boolean result = false;
		setCancelFlag(false);
		try
		{
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					setCancelFlag(true);
				}
			});
			mProgressDialog.show();
			result = true;
		}
		catch(Exception e)
		{
			// Clearing the field on failure keeps close from dismissing a dialog that never
			// appeared; false is returned.
			mProgressDialog = null;
			result = false;
		}
		
		return result;
	}
	
	/**
	 *  表示：背景透明のプログレスバーのみ (タイトル・メッセージなし)
	 *  @return true/false
	 */
	public boolean show_tp(boolean cancelable)
	{
		Context context = getContext();
		if(context == null)
		{
			return false;
		}
		// Starts true and turns false only if show throws; the setup steps before that are not
		// guarded.
		boolean result = true;
		setCancelFlag(false);
		
		Dialog dlg = new Dialog(context);
		// Window features must be requested before content is added, so this has to come ahead of
		// addContentView.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);	// タイトル無し
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  	// 背景透明
		dlg.setCancelable(cancelable);
		
		// レイアウト
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
			(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
		layoutParams.setMargins(0, 0, 0, 0);
	
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);	// 縦に設定
		layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundColor(Color.TRANSPARENT);	// 背景透明
		dlg.addContentView(layout, layoutParams);
		
		// プログレスバー
		LinearLayout.LayoutParams layoutParamsPb = new LinearLayout.LayoutParams
			(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
		layoutParamsPb.setMargins(0, 0, 0, 0);
	
		// プログレスバー追加
		ProgressBar pb = new ProgressBar(context);
		pb.setLayoutParams(layoutParamsPb);
		layout.addView(pb);
		
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				setCancelFlag(true);
			}
		});
		
		// Stored before show so the catch below can clear it and close can later dismiss it.
		mDlg = dlg;
		
		try
		{
			mDlg.show();
		}
		catch(Exception e)
		{
			mDlg = null;
			result = false;
		}
		
		return result;
	}
	
	/**
	 *  Progress閉じる
	 */
	public boolean close()
	{
		// The result reflects only the ProgressDialog: true when it existed and dismissed without
		// throwing; the transparent dialog never changes it. Both references are nulled even if
		// dismiss throws, so a second close returns false.
		boolean result = false;
		
		if(mProgressDialog != null)
		{
			try
			{
				mProgressDialog.dismiss();
				result = true;
			}
			catch(Exception ex){}
			mProgressDialog = null;
		}
		
		if(mDlg != null)
		{
			try
			{
				mDlg.dismiss();
			}
			catch(Exception ex){}
			mDlg = null;
		}
		
		return result;
	}
	
	//==============================================================
	private Context getContext()
	{
		return mContext;
	}
	public boolean getCancelFlag()
	{
		return mCancelFlag;
	}
	public void setCancelFlag(boolean flag)
	{
		mCancelFlag = flag;
	}
}
