/*
 * Shows a list of items in a dialog and reports the user's choice through a listener. show()
 * stores the item list and listener and builds a dialog with an optional title and separator above
 * a ListView. It shows the dialog and then calls updateList(), which attaches a new ListAdapter
 * over the stored list. The adapter turns each ItemData into a ListItemView, a row with an
 * optional icon, a top text with a smaller right-aligned value, and an optional sub text below.
 * Tapping a row passes its ItemData to onSelect and closes the dialog, cancelling passes null, and
 * sortList orders a list ascending by mValue.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 選択メニュー表示クラス
 */
public class SelectMenuMgr {
	///////////////////////////////////////////////////////////////////////////////////////////////
	//  内部インタフェース
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * リスト選択リスナー
	 */
	public interface OnSelectListener {

		/**
		 * 選択
		 * @param itemData      選択された項目の情報(クリックなし終了は null)
		 */
		public void onSelect(ItemData itemData);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//  内部クラス
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * リスト項目情報クラス
	 */
	public static class ItemData {
		/** ユーザパラメータ１ */
		public int    mUserParam1 = 0;
		/** ユーザパラメータ２ */
		public int    mUserParam2 = 0;
		/** リソースＩＤ */
		public int    mResId      = 0;
		/** テキスト(上) */
		public String mTextInfo   = "";
		/** テキスト(３：１の右側) */
		public String mTextVale   = "";
		/** テキスト(下) */
		public String mTextSub    = null;
		/** 値 */
		public int    mValue      = 0;
	}

	/**
	 * リスト項目表示クラス
	 */
	public class ListItemView extends LinearLayout {
		/**
		 * コンストラクタ
		 * @param context   コンテキスト
		 * @param itemData  項目情報
		 */
		public ListItemView(Context context, ItemData itemData) {
			// The row is built once here from itemData and the outer mEnableIcon, so later changes
			// to either need a new view.
			super(context);
			initCtrl(itemData);
		}

		/**
		 * コントロール初期化
		 * @param itemData  項目情報
		 */
		private void initCtrl(ItemData itemData) {
			// 初期化
			LinearLayout        linear;
			LinearLayout.LayoutParams  linearParam;
			LinearLayout        linearRoot;
			LinearLayout        linearAll;
			LinearLayout.LayoutParams  linearAllParam;
			LinearLayout        linearInfo;
			LinearLayout.LayoutParams  linearInfoParam;
			LinearLayout        linearSub;
			LinearLayout.LayoutParams  linearSubParam;
			TextView            text;
			LinearLayout.LayoutParams  textParam;
			ImageView           image;
			LinearLayout.LayoutParams  imageParam;
			int                 margin;

			// 項目表示
			if (itemData != null) {
				// A null itemData leaves this view with no children.
				Context con    = this.getContext();
				// This view holds linearAll, a horizontal row with the icon and then linearRoot;
				// linearRoot stacks linearInfo (top and value texts) over linearSub (sub text).
				linear      = this;

				// リニアレイアウトを作成
				linearParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearAll = new LinearLayout(con);
				linearAll.setLayoutParams(linearParam);
				linear.addView(linearAll);
				linearAll.setOrientation(LinearLayout.HORIZONTAL);
				linearAll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// アイコン
				if (mEnableIcon) {
					// The icon box is 60 pixels square with 20-pixel margins (60 / 3); min and max
					// sizes are both 60, so FIT_CENTER scales any image into that box.
					int bigSize = 60;
					int margin2 = bigSize / 3;
					imageParam  = new LinearLayout.LayoutParams(bigSize, bigSize);
					imageParam.setMargins(margin2, margin2, margin2, margin2);
					image   = new ImageView(con);
					image.setLayoutParams(imageParam);
					// mResId 0 leaves the icon empty but still reserves its space, keeping text
					// aligned with rows that have icons.
					if (itemData.mResId != 0) {
						image.setImageResource(itemData.mResId);
					}
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					image.setMaxWidth(bigSize);
					image.setMaxHeight(bigSize);
					image.setMinimumWidth(bigSize);
					image.setMinimumHeight(bigSize);
					linearAll.addView(image);
				}

				// 左右オール
				linearAllParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearRoot  = new LinearLayout(con);
				linearRoot.setLayoutParams(linearAllParam);
				linearAll.addView(linearRoot);
				linearRoot.setOrientation(LinearLayout.VERTICAL);
				linearRoot.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				linearAllParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearInfo  = new LinearLayout(con);
				linearInfo.setLayoutParams(linearAllParam);
				linearRoot.addView(linearInfo);
				linearInfo.setOrientation(LinearLayout.HORIZONTAL);
				linearInfo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				linearSubParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearSub   = new LinearLayout(con);
				linearSub.setLayoutParams(linearSubParam);
				linearRoot.addView(linearSub);
				linearSub.setOrientation(LinearLayout.HORIZONTAL);
				linearSub.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// テキスト(上)
				margin = 20;
				// The top text gets weight 1 and the value text weight 3 in the same horizontal
				// row, each with 20-pixel margins.
				linearInfoParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearInfoParam.weight     = 1;
				linearInfoParam.setMargins(margin, margin, margin, margin);
				text   = new TextView(con);
				text.setLayoutParams(linearInfoParam);
				text.setText(itemData.mTextInfo);
				// setTextSize with one argument uses scaled pixels, so 17 and 11 follow the user's
				// font size setting.
				text.setTextSize(17);
				linearInfo.addView(text);

				// テキスト(右)
				textParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// 3/1 is integer division and equals 3.
				textParam.weight     = 3/1;
				textParam.setMargins(margin, margin, margin, margin);
				text   = new TextView(con);
				text.setLayoutParams(textParam);
				text.setText(itemData.mTextVale);
				text.setTextSize(11);
				text.setGravity(Gravity.RIGHT);
				linearInfo.addView(text);

				// テキスト(下)
				if (itemData.mTextSub != null) {
					// The sub text is added only when mTextSub is not null, which is its ItemData
					// default; an empty string still adds a row. The top margin of 2 places it
					// just under the top text.
					textParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					textParam.setMargins(margin, 2, margin, margin);
					text   = new TextView(con);
					text.setLayoutParams(textParam);
					text.setText(itemData.mTextSub);
					text.setTextSize(11);
					linearSub.addView(text);
				}
			}
		}
	}

	/**
	 * リストアダプタークラス
	 */
	public class ListAdapter extends ArrayAdapter<ItemData> {
		/**
		 * コンストラクタ
		 * @param context
		 * @param list
		 */
		public ListAdapter(Context context, List<ItemData> list) {
			// Layout id 0 is passed because getView below builds every row itself and never
			// inflates a layout.
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ListItemView is built on every call; convertView is returned unchanged only
			// when the item at position is null.
			ItemData itemData = getItem(position);
			if (itemData != null) {
				Context context = this.getContext();
				convertView = new ListItemView(context, itemData);
			}
			return convertView;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//  フィールド
	///////////////////////////////////////////////////////////////////////////////////////////////
	/** リストクリックリスナー */
	private OnSelectListener mOnSelectListener = null;
	/** 項目リスト */
	private List<ItemData> mItemDataList   = null;
	/** リストビュー */
	private ListView    mListView      = null;
	/** ダイアログ */
	private Dialog      mDlg           = null;
	/** 総コンテキスト */
	private Context     mContext       = null;
	/** アイコンを有効 */
	private boolean     mEnableIcon    = false;

	///////////////////////////////////////////////////////////////////////////////////////////////
	//  コンストラクタ・メソッド
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * コンストラクタ
	 */
	public SelectMenuMgr(Context context) {
		mContext = context;
	}

	/**
	 * アイコンを有効設定
	 * @param bShow アイコンを有効時:true、無効時:false
	 */
	public void enableIcon(boolean bShow) {
		// Read by each ListItemView as it is built, so it affects rows built after this call, such
		// as those from the next updateList().
		mEnableIcon = bShow;
	}

	/**
	 * 表示
	 * @param itemList      表示項目リスト
	 * @param titleText     タイトルテキスト
	 * @param listener      リスナー
	 */
	public boolean show(List<ItemData> itemList, String titleText, OnSelectListener listener) {
		// 初期化
		boolean     ret      = false;
		LinearLayout            linear;
		LinearLayout.LayoutParams      linearParam;
		LinearLayout            separator;
		int                     margin;
		TextView                text;
		LinearLayout.LayoutParams      textParam;
		ListView                list;
		float                   fontScale     = 1.0f;
		// The context given to the constructor; if it is null, show() returns false without
		// touching any state.
		Context     context  = getContext();

		// アイテムデータ設定
		if (context != null) {
			ret    = true;
			// The list is kept by reference, so changes to it followed by updateList() appear in
			// the open dialog.
			mItemDataList   = itemList;
			mOnSelectListener = listener;
		}

		// ダイアログ作成
		if (ret != false) {
			// Each call builds a new dialog and replaces mDlg.
			mDlg    = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
			linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParam.setMargins(2, 2, 2, 2);
			linear  = new LinearLayout(context);
			linear.setOrientation(LinearLayout.VERTICAL);
			linear.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			linear.setLayoutParams(linearParam);
			// The root layout fills the dialog width with 2-pixel margins.
			mDlg.setContentView(linear, linearParam);

			// タイトル
			if (titleText != null) {
				// Title margins are 10 pixels left and right and 16 top and bottom; fontScale
				// stays 1.0, so the title is 17.
				margin  = 2 * 5;
				int marginVert = 2 * 8;
				textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				textParam.setMargins(margin, marginVert, margin, marginVert);
				text    = new TextView(context);
				text.setLayoutParams(textParam);
				text.setText(titleText);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				text.setTextSize(17 * fontScale);
				linear.addView(text);

				// セパレータ
				linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2 * 3);
				linearParam.setMargins(0, 0, 0, 0);
				separator  = new LinearLayout(context);
				separator.setLayoutParams(linearParam);
				separator.setBackgroundColor(0xFF888888);
				linear.addView(separator);
			}

			// リスト
			linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			list    = new ListView(context);
			list.setLayoutParams(linearParam);
			linear.addView(list);
			// Kept so updateList() can attach an adapter after the dialog is shown.
			mListView = list;

			// リストクリックリスナー設定
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					ItemData itemData = null;
					ListView listView = (ListView)parent;
					if (listView != null) {
						// getItemAtPosition returns the adapter's ItemData for the tapped row.
						itemData = (ItemData)listView.getItemAtPosition(position);
						if (mOnSelectListener != null) {
							mOnSelectListener.onSelect(itemData);
						}
					}
					// The dialog closes after every tap, with or without a listener; dismiss does
					// not fire the cancel listener, so one tap gives one onSelect call.
					close();
				}
			});

			// 閉じるリスナー設定
			mDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mOnSelectListener != null) {
						// Cancelling reports null, so the listener can tell a closed dialog from a
						// chosen item.
						mOnSelectListener.onSelect(null);
					}
				}
			});

			// ダイアログ表示
			mDlg.show();

			// リスト表示
			updateList();
		}

		// true only when a context was set and the dialog was shown.
		return ret;
	}

	/**
	 * 閉じる
	 */
	private void close() {
		// ダイアログを閉じる
		if (mDlg != null) {
			try {
				// Exceptions from dismiss are ignored so that mDlg is still cleared.
				mDlg.dismiss();
			} catch (Exception e) {
			}
			mDlg = null;
		}
	}

	/**
	 * リスト更新
	 */
	public void updateList() {
		// リスト表示
		ToolDbg.logout("updateList");
		if (mListView != null) {
			ListAdapter    listAdapter;
			// A new adapter over mItemDataList is made on each call; before show() this does
			// nothing because mListView is null.
			listAdapter = new ListAdapter(getContext(), mItemDataList);
			mListView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			mListView.invalidateViews ();
		}    
	}

	/**
	 * コンテキスト取得
	 */
	private Context getContext() {
		return mContext;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//  静的メソッド
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 比較値によるソート
	 */
	private static class ValueComp implements Comparator<ItemData> {
		/**
		 * 比較
		 * @param obj1      オブジェクト１
		 * @param obj2      オブジェクト２
		 */
		@Override
		public int compare(ItemData obj1, ItemData obj2) {
			int result;

			// 比較
			if (obj1 == null || obj2 == null) {
				// A null on either side compares equal to the other item.
				result = 0;
			} else if (obj1.mValue > obj2.mValue) {
				// Positive when obj1 is larger, giving ascending order: values 5, 2, 9 sort to 2,
				// 5, 9. Comparing with tests instead of subtraction keeps large values from
				// overflowing.
				result = +1;
			} else if (obj1.mValue == obj2.mValue) {
				result = 0;
			} else {
				result = -1;
			}

			return result;
		}
	}

	/**
	 * ソート
	 */
	public static void sortList(List<ItemData> list) {
		// Sorts in place, and Collections.sort is stable, so items with equal mValue keep their
		// order; a null list is ignored.
		if (list != null) {
			// 比較値によるソート
			Collections.sort(list, new ValueComp());
		}
	}
}
