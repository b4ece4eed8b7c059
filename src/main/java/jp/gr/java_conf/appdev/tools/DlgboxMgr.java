/*
 * Builds and shows Android AlertDialogs from views made in code: message boxes, OK/Cancel
 * confirmations, single-line text or number input, plain item lists and single-choice lists. It
 * reports the outcome through callbacks. The convenience showDlg overloads fill the shared
 * mDlgParamsInit and hand it to showDlg(DlgParams, OnCloseListener), which copies it into
 * mDlgParamsResult and chooses the visible parts from the type. It then lays out a scroll view
 * holding a vertical column of optional message, icon, input field and image. Button callbacks
 * read the listener, editor and result fields only when tapped, so showing a new dialog replaces
 * what the callbacks of an earlier one see. Every show method returns false and shows nothing when
 * no context is set.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public class DlgboxMgr {

	/**
	 * These type codes are read by the switch in showDlg; any other value, including
	 * DLGTYPE_UNKNOWN, takes the default branch there.
	 */
	public static final int DLGTYPE_UNKNOWN 		= 0;
	public static final int DLGTYPE_INPUTTEXT 		= 10;
	public static final int DLGTYPE_INPUTTEXT_INT 	= 11;
	public static final int DLGTYPE_OKCANCEL 		= 30;
	public static final int DLGTYPE_MSGBOX 			= 50;

	/**
	 * Reset and refilled by each convenience overload, so values a caller put on it before calling
	 * one of them are lost.
	 */
	public DlgParams mDlgParamsInit   = new DlgParams();
	/**
	 * Overwritten by a copy at the start of each showDlg(DlgParams, ...) and passed to the close
	 * listener; on OK its mValueStr is replaced by the typed text. It is the same object every
	 * time, so a listener that keeps it sees later dialogs' values.
	 */
	public DlgParams mDlgParamsResult = new DlgParams();

	protected OnCloseListener  mOnCloseListener  = null;
	protected OnSelectListener mOnSelectListener = null;
	protected Context mContext                   = null;
	/**
	 * Input field of the dialog last built by showDlg, or null when that dialog had none; read by
	 * the OK callback.
	 */
	protected EditText mEditText                 = null;
	protected float mScaledDensity               = 1.0f;
	protected String mDefaultTitle               = null;
	protected String mDefaultOk                  = "OK";
	protected String mDefaultCancel              = "Cancel";
	/**
	 * Assigned only by showSingleChoiceDlg, so its item click handler can dismiss the dialog.
	 */
	protected AlertDialog mAlertDialog           = null;

	public DlgboxMgr(Context c) {
		mContext = c;
	}

	/**
	 * Returns the context's display density when a context is set; the stored value, 1.0 unless
	 * changed, is returned only when there is no context.
	 */
	protected float getScaledDensity() {
		float ret = mScaledDensity;
		Context c = getContext();
		if (c != null) {
			ret = c.getResources().getDisplayMetrics().density;
		}
		return ret;
	}

	public void setScaledDensity(float scaledDensity) {
		mScaledDensity = scaledDensity;
	}

	protected Context getContext() {
		return mContext;
	}

	public void setDefaultTitle(String title) {

		mDefaultTitle = title;
	}

	public String getDefaultTitle() {
		return mDefaultTitle;
	}

	/**
	 * Message text comes from a resource; getString turns a missing string into "".
	 */
	public boolean showDlg(int messageResId, int dlgType, OnCloseListener l) {
		return(this.showDlg(getString(messageResId), dlgType, l));
	}

	public boolean showDlg(String message, int dlgType, OnCloseListener l) {

		mDlgParamsInit.reset();
		mDlgParamsInit.mDlgType = dlgType;
		mDlgParamsInit.mTitle	= mDefaultTitle;
		mDlgParamsInit.mMessage = message;

		return(this.showDlg(mDlgParamsInit, l));
	}

	public boolean showDlg(int messageResId, OnCloseListener l) {
		return(this.showDlg(getString(messageResId), l));
	}

	/**
	 * Two-argument string form always builds an OK/Cancel confirmation with the default title.
	 */
	public boolean showDlg(String message, OnCloseListener l) {

		mDlgParamsInit.reset();
		mDlgParamsInit.mDlgType = DLGTYPE_OKCANCEL;
		mDlgParamsInit.mTitle	= mDefaultTitle;
		mDlgParamsInit.mMessage = message;

		return(this.showDlg(mDlgParamsInit, l));
	}

	public boolean showDlg(int messageResId) {
		return(this.showDlg(getString(messageResId)));
	}

	public boolean showDlg(int messageResId, int titleResId) {
		return(this.showDlg(getString(messageResId), getString(titleResId)));
	}

	/**
	 * Message box with no listener, so OK only closes it.
	 */
	public boolean showDlg(String message) {

		mDlgParamsInit.reset();
		mDlgParamsInit.mDlgType = DLGTYPE_MSGBOX;
		mDlgParamsInit.mTitle	= mDefaultTitle;
		mDlgParamsInit.mMessage = message;

		return(this.showDlg(mDlgParamsInit, null));
	}

	public boolean showDlg(String message, String title) {

		mDlgParamsInit.reset();
		mDlgParamsInit.mDlgType = DLGTYPE_MSGBOX;
		mDlgParamsInit.mTitle	= title;
		mDlgParamsInit.mMessage = message;

		return(this.showDlg(mDlgParamsInit, null));
	}

	/**
	 * Returns true once the dialog is shown; the user's answer arrives later through the listener,
	 * not through this return value.
	 */
	public boolean showDlg(DlgParams params, OnCloseListener l) {

		boolean ret = false;

		if (params == null)  return(ret);

		Context c = getContext();
		if (c == null)  return(ret);

		AlertDialog.Builder		dlgBuilder	= null;
		LayoutParams			lpCommon 	= null;
		ScrollView				scrollView 	= null;

		// The copy is taken before building, so changes the caller makes to params after this call
		// do not reach the listener's data.
		mDlgParamsResult.copy(params);

		mOnCloseListener = l;

		boolean flagMessage		= false;
		boolean flagDlgOk		= false;
		boolean flagDlgCancel	= false;
		boolean flagInputForm	= false;
		boolean flagInputInt	= false;

		float scaledDensity	= getScaledDensity();
		// Margin is 10 dp in pixels, truncated; at density 2.0 it is 20 px, at 1.5 it is 15 px.
		int margin = (int)(10.0f * scaledDensity);

		switch (params.mDlgType) {
			case DLGTYPE_INPUTTEXT:
				flagMessage		= false;
				flagDlgOk		= true;
				flagDlgCancel	= true;
				flagInputForm	= true;
				flagInputInt	= false;
				break;

			case DLGTYPE_INPUTTEXT_INT:
				flagMessage		= false;
				flagDlgOk		= true;
				flagDlgCancel	= true;
				flagInputForm	= true;
				flagInputInt	= true;
				break;

			case DLGTYPE_OKCANCEL:
				flagMessage		= true;
				flagDlgOk		= true;
				flagDlgCancel	= true;
				flagInputForm	= false;
				flagInputInt	= false;
				break;

			case DLGTYPE_MSGBOX:
				flagMessage		= true;
				flagDlgOk		= true;
				flagDlgCancel	= false;
				flagInputForm	= false;
				flagInputInt	= false;
				break;

			default:
				// unknown type: an empty dialog without buttons is still shown
				flagMessage		= false;
				flagDlgOk		= false;
				flagDlgCancel	= false;
				flagInputForm	= false;
				flagInputInt	= false;
				break;
		}

		dlgBuilder	= new AlertDialog.Builder(c);
		// When mFlagCancelable is false, the back key does not close the dialog, so the onCancel
		// callback below does not run from it.
		dlgBuilder.setCancelable(params.mFlagCancelable);

		if (params.mTitle != null) {

			dlgBuilder.setTitle(params.mTitle);
		}

		lpCommon = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpCommon.setMargins(0, 0, 0, 0);

		scrollView = new ScrollView(c);
		scrollView.setLayoutParams(lpCommon);

		dlgBuilder.setView(scrollView);

		LinearLayout ll = new LinearLayout(c);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.LEFT);

		lpCommon = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpCommon.setMargins(0, 0, 0, 0);
		ll.setLayoutParams(lpCommon);

		if (scrollView == null) {
			dlgBuilder.setView(ll);
		}
		else {
			scrollView.addView(ll);
		}

		if (flagMessage) {

			// An mIconId of 0 means no icon: the message stands alone; otherwise icon and message
			// share a horizontal row.
			if (params.mIconId == 0) {

				TextView text = new TextView(c);
				lpCommon = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lpCommon);

				// Margins are changed on the params object after it was set, and it is set again
				// so the view takes the new margins.
				lpCommon.setMargins(margin, margin, margin, margin);
				text.setLayoutParams(lpCommon);
				text.setText((params.mMessage==null ? "" : params.mMessage));
				ll.addView(text);
				defaultSettingForTextView(text);
			}
			else {

				// Icon is a fixed 57 dp square; at density 1.5 that is 85 px (85.5 truncated),
				// held by the max and min sizes below.
				final int imgSize = (int)(57.0f * scaledDensity);

				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
		        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llParams.setMargins(margin, margin, margin, margin);

				LinearLayout ll2 = new LinearLayout(c);
				ll2.setLayoutParams(llParams);
				ll2.setOrientation(LinearLayout.HORIZONTAL);
				ll2.setGravity(Gravity.LEFT);

				ll.addView(ll2);

				ImageView iv = new ImageView(c);
				LinearLayout.LayoutParams llpImg = new LinearLayout.LayoutParams(imgSize, imgSize);
				iv.setLayoutParams(llpImg);
				iv.setImageResource(params.mIconId);

				iv.setMaxWidth(imgSize);
				iv.setMaxHeight(imgSize);

				iv.setMinimumWidth(imgSize);
				iv.setMinimumHeight(imgSize);

				ll2.addView(iv);

				TextView text = new TextView(c);

				LayoutParams llpText = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(llpText);

				llpText.setMargins(margin, margin, margin, margin);
				text.setLayoutParams(llpText);
				text.setText((params.mMessage==null ? "" : params.mMessage));
				ll2.addView(text);

				defaultSettingForTextView(text);
			}
		}

        // Cleared, so OK on a dialog with no input form gives no text of an earlier one.
        mEditText = null;
        if (flagInputForm) {

    		EditText etInput = new EditText(c);

    		lpCommon = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		etInput.setLayoutParams(lpCommon);

    		lpCommon.setMargins(margin, margin, margin, margin);
    		etInput.setLayoutParams(lpCommon);

            // TYPE_CLASS_NUMBER with no signed or decimal flag asks for a digits-only keyboard;
            // the text is still returned as a string.
            if (flagInputInt) {
            	etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else {
            	etInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // Single line, pre-filled from mValueStr, with null shown as an empty field.
            etInput.setMaxLines(1);
            etInput.setText((params.mValueStr==null ? "" : params.mValueStr));

    		ll.addView(etInput);

    		mEditText = etInput;
		}

        // mImgId is honoured for every dialog type and placed below all other content.
        if (params.mImgId != 0) {

        	lpCommon = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	lpCommon.setMargins(margin, margin, margin, margin);

        	ImageView iv = new ImageView(c);
        	iv.setImageResource(params.mImgId);

        	ll.addView(iv, lpCommon);
        }

        if (flagDlgOk) {

			// Label comes from params, "Ok" after reset; the platform dismisses the dialog after
			// this handler runs.
			dlgBuilder.setPositiveButton(params.mOkButtonText, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					if (mOnCloseListener != null) {
						// mEditText is null for dialogs without an input form, and the cast may
						// fail, so either case ends in the catch and the listener gets "" instead
						// of null.
						try {

							SpannableStringBuilder sb = (SpannableStringBuilder)mEditText.getText();
							mDlgParamsResult.mValueStr = new String(sb.toString());
						}
						catch (Exception e) {

							mDlgParamsResult.mValueStr = "";

						}

						// flagOk is true only on this path; Cancel and back-key cancel both report
						// false.
						mOnCloseListener.onClose(mDlgParamsResult, true);
					}
				}
			});
        }

        if (flagDlgCancel) {

			// A button click dismisses without cancelling, so onCancel below does not also fire
			// and the listener is called once per close.
			dlgBuilder.setNegativeButton(params.mCancelButtonText, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					if (mOnCloseListener != null) {

						mOnCloseListener.onClose(mDlgParamsResult, false);
					}

				}
			});
        }

		// Covers closing without a button, such as the back key, and reports it like Cancel.
		dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				if (mOnCloseListener != null) {

					mOnCloseListener.onClose(mDlgParamsResult, false);
				}
			}
		});

        AlertDialog alertDlg = dlgBuilder.create();
        alertDlg.show();

        ret = true;

		return(ret);
	}

	/**
	 * Shows a tappable list; items are passed straight to the builder, and title null means no
	 * title.
	 */
	public boolean showSelectList(String[] items, String title, OnSelectListener l) {

		boolean ret = false;

		Context c = getContext();
		if (c == null)  return(ret);

		mOnSelectListener = l;

		AlertDialog.Builder		dlgBuilder	= null;

		dlgBuilder = new AlertDialog.Builder(c);

		if (title != null) {

			dlgBuilder.setTitle(title);
		}

		// which is the zero-based index of the tapped item; a plain item list closes itself after
		// the tap.
		dlgBuilder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (mOnSelectListener != null) {
					mOnSelectListener.onSelect(which, true);
				}
			}
		});

		dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				if (mOnSelectListener != null) {

					// -1 with false marks a cancel, distinct from any real index.
					mOnSelectListener.onSelect(-1, false);
				}
			}
		});

        dlgBuilder.show();

        ret = true;

		return(ret);
	}

	/**
	 * checkedItem is the index shown as selected at start, as the platform takes it; a tap both
	 * reports and closes the dialog.
	 */
	public boolean showSingleChoiceDlg(String[] items, String title, int checkedItem, OnSelectListener l) {

		boolean ret = false;

		Context c = getContext();
		if (c == null)  return(ret);

		mOnSelectListener = l;

		AlertDialog.Builder		dlgBuilder	= null;

		dlgBuilder = new AlertDialog.Builder(c);

		if (title != null) {

			dlgBuilder.setTitle(title);
		}

		dlgBuilder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (mOnSelectListener != null) {
					mOnSelectListener.onSelect(which, true);
				}

				// mAlertDialog is assigned after create but before show, so it is in place before
				// any tap; errors from dismiss are ignored.
				if (mAlertDialog != null) {
					try {
						mAlertDialog.dismiss();
					}
					catch(Exception e) {
					}
				}
			}
		});

		// Uses mDefaultCancel as its label and reports the same -1/false as a back-key cancel.
		dlgBuilder.setNegativeButton(mDefaultCancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				if (mOnSelectListener != null) {

					mOnSelectListener.onSelect(-1, false);
				}
			}
		});

		dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				if (mOnSelectListener != null) {

					mOnSelectListener.onSelect(-1, false);
				}
			}
		});

        mAlertDialog = dlgBuilder.create();
        mAlertDialog.show();

        ret = true;

		return(ret);
	}

	/**
	 * A null from the resource lookup becomes "", so dialogs show empty text instead of receiving
	 * null.
	 */
	protected String getString(int resId) {

		String str = Tools.getResString(resId, getContext());
		if (str == null)  str = "";

		return(str);
	}

	/**
	 * A null view is ignored; on newer API levels the theme's text colour is left as it is.
	 */
	protected void defaultSettingForTextView(TextView textView) {

		if (textView == null)  return;

		int apiLevel = android.os.Build.VERSION.SDK_INT;

		if (apiLevel < Build.VERSION_CODES.HONEYCOMB) {	// below API level 11 the text is drawn in white

			textView.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Carries dialog settings in and results out; reset gives the defaults: unknown type, no texts
	 * or images, "Ok"/"Cancel" labels and cancelable.
	 */
	static
	public class DlgParams {

		public int mDlgType;

		public int mUserParamInt;
		public Object mUserParamObj;

		public String mTitle		= null;
		public String mMessage		= null;
		public String mMessageSub	= null;
		public String mValueStr		= null;
		public String mValueStrSub	= null;

		public int mIconId;
		public int mImgId;

		public String mOkButtonText;
		public String mCancelButtonText;
		public boolean mFlagCancelable;

		public DlgParams() {

			this.reset();
		}

		public void reset() {

			mDlgType		 	= DLGTYPE_UNKNOWN;
			mUserParamInt 		= 0;
			mUserParamObj 		= null;
			mTitle			 	= null;
			mMessage			= null;
			mMessageSub			= null;
			mValueStr			= null;
			mValueStrSub		= null;
			mIconId				= 0;
			mImgId				= 0;
			mOkButtonText		= "Ok";
			mCancelButtonText	= "Cancel";
			mFlagCancelable		= true;
		}

		/**
		 * reset runs first, so passing null leaves all defaults; strings get new copies, while
		 * mUserParamObj shares the same referenced object.
		 */
		public void copy(DlgParams params) {

			this.reset();

			if (params != null) {

				mDlgType		 	= params.mDlgType;
				mUserParamInt 		= params.mUserParamInt;
				mUserParamObj 		= params.mUserParamObj;
				mTitle			 	= (params.mTitle==null 			? null : new String(params.mTitle));
				mMessage			= (params.mMessage==null 		? null : new String(params.mMessage));
				mMessageSub			= (params.mMessageSub==null 	? null : new String(params.mMessageSub));
				mValueStr			= (params.mValueStr==null 		? null : new String(params.mValueStr));
				mValueStrSub		= (params.mValueStrSub==null 	? null : new String(params.mValueStrSub));
				mIconId				= params.mIconId;
				mImgId				= params.mImgId;
				mOkButtonText		= (params.mOkButtonText==null 	? null : new String(params.mOkButtonText));
				mCancelButtonText	= (params.mCancelButtonText==null ? null : new String(params.mCancelButtonText));
				mFlagCancelable		= params.mFlagCancelable;
			}
		}
	}

	/**
	 * flagOk is true only when the positive button closed the dialog.
	 */
	public interface OnCloseListener {

		public void onClose(DlgParams params, boolean flagOk);
	}

	/**
	 * sel is the chosen index with flagSelect true, or -1 with false when the dialog was
	 * cancelled.
	 */
	public interface OnSelectListener {

		public void onSelect(int sel, boolean flagSelect);
	}
}
