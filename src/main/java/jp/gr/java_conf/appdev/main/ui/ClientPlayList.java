/*
 * Builds and drives the playlist screen: a header with a select-all checkbox and two text areas, a
 * scrolling EditableListLayout with one row per PlayData from the play-list manager, and a bar of
 * four buttons run by ButtonListMgr. init builds these views, then refreshes edit mode, rows, list
 * enablement and the playing-row highlight in that order. Later commands from mAppData arrive in
 * onExecute, where COMMAND_INVALIDATE rebuilds everything and COMMAND_ONPLAYING only rewrites the
 * time text of the row cached in mCurrentPlayingLayout. In edit mode each row shows a checkbox:
 * Delete hides checked rows, and Complete rewrites the play-list manager from the remaining rows
 * in their current order, then saves it. Start asks for confirmation, resets every entry's error
 * code and switches the manager from list play to file writing before starting the player.
 */
package jp.gr.java_conf.appdev.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gr.java_conf.appdev.common.ButtonListMgr;
import jp.gr.java_conf.appdev.common.CustomButton;
import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.common.ResGetter;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.fselect.MainActivity;
import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

/**
 * プレイリスト
 */
public class ClientPlayList extends ClientBase {
	/**
	 * Holds one ListItem per PlayData. It is null until init runs, and updateList,
	 * updateListCurrentPos and setEditMode skip their work while it is null.
	 */
	private EditableListLayout		mList				= null;
	/**
	 * Read through isEditMode when rows are built, so rows created by a rebuild show or hide their
	 * checkboxes to match the current mode.
	 */
	private boolean					mEditMode			= false;
	/**
	 * Holds the four bar buttons added in init with slot indices 0 to 3. updateButtonsState
	 * switches on the slot index, and mOnClickListener switches on the clicked view's id using the
	 * same four values.
	 */
	private ButtonListMgr			mButtonListMgr		= null;
	/**
	 * Decoded once in init and handed to every row's CheckBoxView instead of being decoded per
	 * row. Both bitmaps are recycled and nulled in finish.
	 */
	private Bitmap					mBmpCheckBox_Normal	= null;
	private Bitmap					mBmpCheckBox_Checked	= null;
	/**
	 * setHeaderText and showHeaderCheckBox look up the header's children inside this layout by id.
	 */
	private LinearLayout			mLinearLayoutHeader	= null;
	/**
	 * Reset to null at the start of each updateListCurrentPos and set only when a row matches the
	 * player's current id. COMMAND_ONPLAYING writes the time text only while it is non-null.
	 */
	private LinearLayout			mCurrentPlayingLayout	= null;
	/**
	 * Kept so init can start the fade animation on the scroll view that wraps mList.
	 */
	private ScrollView				mScrollView			= null;

	// ===============================================================================
	public ClientPlayList(Context context, AppData appData) {
		// Registers this client with the base class as the playlist view type.
		super(context, appData, Def.VIEWTYPE_PLAYLIST);
	}

	// ===============================================================================
	@Override
	public void init() {
		Context 	context 	= getContext();
		float 		dpi			= Funcs.getDensity(context);
		int			ctrlColor	= Funcs.getColor(context, R.color.ctrlsbase);
		int			ctrlValColor	= Funcs.getColor(context, R.color.ctrlsbase_text);
		int			titleColor		= Funcs.getColor(context, R.color.titlesbase);
		int			titleValColor	= Funcs.getColor(context, R.color.titlesbase_text);
		
		// One animation object is started on both the header and the scroll view, so both fade in
		// together.
		AlphaAnimation	animation	= createFadeAnimation();
		mBmpCheckBox_Normal		= BitmapFactory.decodeResource(context.getResources(), R.drawable.checkbox_mg_normal);
		mBmpCheckBox_Checked	= BitmapFactory.decodeResource(context.getResources(), R.drawable.checkbox_mg_checked);

		// The playlist screen shows no back button.
		mAppData.setBackButtonVisiblity(false);

		// ヘッダレイアウト作成
		mLinearLayoutHeader		= createHeaderLayout();
		addView(mLinearLayoutHeader);

		// ListView作成
		{
			LinearLayout.LayoutParams	params	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The list's weight dwarfs the weight 1 given to the header and the button bar, so
			// LinearLayout's weight distribution favours the list.
			params.weight	= 100000;
			ScrollView	scrollView	= new ScrollView(context);
			scrollView.setLayoutParams(params);
			addView(scrollView, params);
			mScrollView	= scrollView;

			{
				LinearLayout.LayoutParams	params2	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Putting the list inside the ScrollView lets a long playlist scroll while the
				// header and button bar stay in place.
				mList	= new EditableListLayout(context);
				mList.setOrientation(LinearLayout.VERTICAL);
				scrollView.addView(mList, params2);
			}
		}

		{	// ボタンリストレイアウト作成
			LinearLayout.LayoutParams	params	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight	= 1;
			LinearLayout	llayout	= new LinearLayout(context);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			llayout.setBackgroundColor(ctrlColor);
			addView(llayout, params);

			// 各ボタンは、ButtonListMgrで一括管理する
			mButtonListMgr  = new ButtonListMgr(context);
			// Button clicks go to mOnClickListener. Text and icons are set later by
			// updateButtonsState, which init reaches through setEditMode.
			mButtonListMgr.init(llayout, mOnClickListener);

			// ボタンの種類を指定
			// アイテムの追加順が表示順
			for (int ii=0; ii<4; ii++) {
				CustomButton	button;
				boolean			rightEdge	= (ii==3);
				button	= mButtonListMgr.addButton(ii, rightEdge);
				if(button != null) {
					button.setTextColor(ctrlValColor);
				}
			}
		}

		// アニメーション
		mLinearLayoutHeader.startAnimation(animation);
		// Both views share the 500 ms fade from createFadeAnimation.
		mScrollView.startAnimation(animation);

		// The order matters. Edit mode goes false first, hiding the header checkbox and setting
		// the buttons. The rows are then built with checkboxes hidden, the list is disabled if
		// writing is under way, and the highlight runs last because it needs the rows.
		setEditMode(false);
		updateList();
		updateCtrlState();
		updateListCurrentPos();
	}

	// ===============================================================================
	@Override
	public void finish() {
		// Recycle failures are ignored. Each field is nulled afterwards, so a second finish call
		// does nothing.
		if(mBmpCheckBox_Normal != null) {
			try {
				mBmpCheckBox_Normal.recycle();
			} catch(Exception e) {
				
			}
			mBmpCheckBox_Normal	= null;
		}
		if(mBmpCheckBox_Checked != null) {
			try {
				mBmpCheckBox_Checked.recycle();
			} catch(Exception e) {
				
			}
			mBmpCheckBox_Checked	= null;
		}
	}

	// ===============================================================================
	@Override
	void onPause() {
		// 何もしない
	}

	// ===============================================================================
	@Override
	void onResume() {
		// Queues COMMAND_INVALIDATE (last argument 10) so the list and buttons are rebuilt from
		// the manager's state when the screen returns.
		mAppData.sendCommand(Def.COMMAND_INVALIDATE, 0, 0, null, 10);
	}

	// ===============================================================================
	@Override
	public boolean onBackKey() {
		// 編集モードだったら、通知しない
		if(isEditMode()) {
			// Leaves edit mode without the commit that button 3 does: the play-list manager is
			// neither rewritten nor saved. Returning true consumes the key.
			setEditMode(false);
			return true;
		}
		return false;
	}

	// ===============================================================================
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Starts as true and turns false only for request codes this screen does not start.
		boolean	handled	= true;
		switch (requestCode) {
			case Def.REQCODE_SELECTFOLDER:
				{	// ファイル選択画面
					// The chosen folder is stored under KEY_DSDFILEDIR, which is the start path
					// button 1 passes when it next opens the folder chooser. Adding the files then
					// runs on the thread function.
					if(resultCode == Activity.RESULT_OK) {
						String	path_to_add	= data.getStringExtra(Def.KEY_PATH);
						Funcs.setPrefValue(getContext(), Def.KEY_DSDFILEDIR, path_to_add);
						mAppData.getThreadFunc().startAddDsd(path_to_add);
					}
				}
				break;
			case Def.REQCODE_SETTINGS:
				{	// 設定画面
					// Consent is reloaded after the settings screen. Personalization is true only
					// for ADPersonalizedOk, and the ad manager is updated only when that value
					// differs from its current setting.
					mAppData.getGDPRReqMgr().load();
					GDPRReqMgr.ADConsent	currentConsent	= mAppData.getGDPRReqMgr().getCurrentConsent();
					boolean			personalize	= (currentConsent == GDPRReqMgr.ADConsent.ADPersonalizedOk ? true : false);
					if(mAppData.getAdMgr().isPersonalize() != personalize) {
						mAppData.getAdMgr().setPersonalize(personalize);
						mAppData.getAdMgr().update();
					}
					// 商品情報を読み直す
					mAppData.getItemListApp().load();
				}
				break;
			default:
				handled	= false;
				break;
		}
		return handled;
	}

	// ===============================================================================
	@Override
	public boolean onExecute(int what, int arg1, int arg2, Object obj) {
		// Stays false for every command except COMMAND_ONPLAYING.
		boolean handled	= false;
		switch (what) {
			case Def.COMMAND_INVALIDATE:
				{
					// A full rebuild discards row checkbox selections and hidden rows, but
					// mEditMode is kept, so rebuilt rows follow the current mode.
					updateList();
					updateButtonsState();
					updateCtrlState();
					updateListCurrentPos();
				}
				break;

			case Def.COMMAND_UPDATEPLAYLIST:
				{
					// Re-posts COMMAND_INVALIDATE so the playlist rebuild goes through the same
					// path as other refreshes.
					mAppData.sendCommand(Def.COMMAND_INVALIDATE);
				}
				break;
			case Def.COMMAND_ONPLAYING:
				{
					ToolDbg.logout("-------------1");
					// Only the highlighted row is touched, and arg1 is handed to getDsdTimeInfo
					// for its time text. Any exception during the lookup is swallowed.
					if(mCurrentPlayingLayout != null) {
						ToolDbg.logout("-------------2");
						PlayData	playData	= mAppData.getPlayDataCurrent();
						if(playData != null) {
							ToolDbg.logout("-------------3");
							try {
								TextView	textValue	= (TextView)mCurrentPlayingLayout.findViewById(R.id.srcinfo_value_time);
								if(textValue != null) {
									textValue.setText(ResGetter.getDsdTimeInfo(playData, arg1));
								}
							} catch(Exception e) {
							
							}
						}
					}
					handled	= true;
				}
				break;
			case Def.COMMAND_UPDATECURRENT:
				{
					// Reruns only the highlight and header status, without rebuilding the rows.
					updateListCurrentPos();
				}
				break;
		}
		return handled;
	}


	//==============================================================================================
	// UI
	//==============================================================================================
	private void updateListCurrentPos() {
		// Cleared before the early return so a layout from an older set of rows is never written
		// by COMMAND_ONPLAYING.
		mCurrentPlayingLayout	= null;
		if(mList == null) return;

		// player_isPlaying is true only while the player thread is executing and
		// player_isPause() is false.
		boolean		player_isPause	= mAppData.player_isPause();
		mAppData.player_isFireDstMode();
		boolean		player_isExecuting	= mAppData.player_isThreadExecuting();
		mAppData.getPlayListMgr().getCurrentData();

		boolean		player_isPlaying	= (player_isExecuting && !player_isPause);
		// The right header text is one of three choices. Executing in file write mode shows the
		// writing text, playing without a pause shows the playing text, and otherwise the empty
		// string clears it.
		boolean		isFileWriteMode		= !(mAppData.getPlayListMgr().isPlay());	// リスト再生ではなく、ファイル書き出しを行うモードか
		String		playoption_msg	= "";
		// isFileWriteMode is the inverse of the manager's isPlay flag; touching a row sets isPlay
		// true, and confirming Start sets it false. Writing mode takes priority: while executing
		// with isPlay false, the writing text shows even when paused.
		if(isFileWriteMode && player_isExecuting) {
			playoption_msg	= Tools.getResString(R.string.filewriting, getContext());
		}
		else if(player_isPlaying) {
			playoption_msg	= Tools.getResString(R.string.playing, getContext());
		}
		setHeaderText(false, playoption_msg);

		// The id comes from the player and is compared with each row's PlayData through checkId.
		String		currentId	= mAppData.player_getcurrentdataid();
		// When not playing no row is highlighted, so the id is dropped before the
		// loop.
		if(!player_isPlaying) currentId	= null;
		{
			// Rows are read through getListItemIndexChanged, the same accessor the delete and
			// commit code use.
			for (int ii = 0; ii < mList.getNumListItem(); ii++) {
				EditableListLayout.ListItem listItem = mList.getListItemIndexChanged(ii);
				if (listItem == null) continue;
				PlayData	pdata	= (PlayData)listItem.getObject();
				if(pdata == null) continue;
				// Only the first matching row is highlighted, because currentId is cleared once it
				// matches, so duplicate entries never both light up.
				if (currentId != null && pdata != null && pdata.checkId(currentId)) {
					// 再生中としてハイライト
					{
						// Alpha 100 keeps the highlight translucent over the row.
						listItem.getLayout().setBackgroundColor(Color.argb(100, 200, 255, 213));
					}
					mCurrentPlayingLayout	= listItem.getLayout();
					currentId	= null;
				}
				else {
					// 0 is a transparent background, which clears any earlier highlight or tint on
					// rows that are no longer current. In writing mode ERROR_UNKNOWN,
					// ERROR_SUCCESS and ERROR_ALREADYEXISTFILE keep 0, while ERROR_ANY and any
					// other code give a translucent red argb(77,177,77,77).
					int		errcolor	= 0;
					if(isFileWriteMode) {
						switch (pdata.mErrorCode) {
							case Def.ERROR_UNKNOWN:
							case Def.ERROR_SUCCESS:
								break;
							case Def.ERROR_ANY:
								errcolor	= Color.argb(77, 177, 77, 77);
								break;
							default:
								errcolor	= Color.argb(77, 177, 77, 77);
								break;
							case Def.ERROR_ALREADYEXISTFILE:
								break;
						}
					}

					TextView	textTime	= (TextView)listItem.getLayout().findViewById(R.id.srcinfo_value_time);
					if(textTime != null) {
						// -1L passes no playback position. The highlighted row skips this branch,
						// so its time text is written only by COMMAND_ONPLAYING.
						textTime.setText(ResGetter.getDsdTimeInfo(pdata, -1L));
					}
					{
						listItem.getLayout().setBackgroundColor(errcolor);
					}
				}
			}
		}
	}

	// =========================================================================
	/**
	 * リスト更新
	 */
	// =========================================================================
	public void updateList() {
		// Rebuilds every row from the play-list manager. Each row holds the manager's own PlayData
		// object, which the commit in mOnClickListener adds back to the manager.
		if(mList == null) return;

		// Clearing first means checkbox selections and rows hidden by Delete do not survive a
		// rebuild.
		mList.deleteAllItem();
		int	num	= mAppData.getPlayListMgr().size();
		for (int ii=0; ii<num; ii++) {
			PlayData				pdata			= mAppData.getPlayListMgr().get(ii);
			if(pdata == null) continue;
			
			LinearLayout	itemLayout	= createListItemLayout(pdata);
			EditableListLayout.ListItem	listItem	= mList.createListItem(getContext());
			// R.id.dragmark is the id given to the handle image in createListItemLayout.
			listItem.setIdDragMark(R.id.dragmark);
			// Touching a row switches the manager to list playback and saves it, but only if it
			// was in writing mode. The row's PlayData is then made current, and the file-info view
			// is requested with a last argument of 100.
			listItem.setLayout(itemLayout, new EditableListLayout.OnLayoutTouchListener() {
				@Override
				public void onTouch(View v) {
					EditableListLayout.ListItem	vitem	= (EditableListLayout.ListItem) v;
					if (vitem != null) {
						PlayData pdata = (PlayData) vitem.getObject();
						if (pdata != null) {
							{
								if(!mAppData.getPlayListMgr().isPlay()) {
									mAppData.getPlayListMgr().setPlay(true);		// リスト再生に切り替え
									mAppData.getPlayListMgr().save();
								}
								mAppData.setPlayDataCurrent(pdata);
								mAppData.sendCommand(Def.COMMAND_SHOWVIEW, Def.VIEWTYPE_FILEINFO, 0, null, 100);
							}
						}
						}
					}
				});
			// New rows take the current edit mode, so a rebuild during edit mode keeps the list
			// editable.
			listItem.setEditMode(isEditMode());
			listItem.setObject(pdata);
			mList.addItem(listItem);
		}
		updateHeadFileNum(num);
	}

	// -----------------------------------------------------------------------------------------------------------------------
	private void updateHeadFileNum(int num) {
		// Fills the left header text, for example 3 becomes "3 files", with no singular form.
		// updateList passes the manager's size(), which includes any null entries its loop
		// skipped.
		setHeaderText(true, num + " files");
	}



	// ---------------------------------------------------------------
	/**
	 * アニメーション生成
	 */
	// ---------------------------------------------------------------
	private AlphaAnimation createFadeAnimation() {
		// Fades from fully transparent to opaque over 500 ms. setFillAfter keeps the final alpha
		// once the animation ends.
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);    // アニメーション速度
		animation.setFillAfter(true);
		return animation;
	}

	// ---------------------------------------------------------------
	/**
	 * ヘッダレイアウト作成
	 */
	// ---------------------------------------------------------------
	private LinearLayout createHeaderLayout() {
		Context 	context 	= getContext();
		float 		dpi			= Funcs.getDensity(context);
		// Ten dp in pixels, for example 20 px at density 2.0. The checkbox margin padding/3 is
		// then 6 px after integer division.
		int			padding		= (int) (10 * dpi);
		int textColor = ContextCompat.getColor(context, R.color.textColor);
		int	titleColor	= Funcs.getColor(context, R.color.titlesbase);
		int	titleValColor	= Funcs.getColor(context, R.color.titlesbase_text);

		LinearLayout	headerList		= null;
		// ヘッダ
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;

			LinearLayout llayout = new LinearLayout(context);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			llayout.setBackgroundColor(titleColor);
			llayout.setLayoutParams(params);
			headerList = llayout;

			{	// ここにチェックボックスを置く
				{
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int) (30 * dpi), (int) (30 * dpi));
					lparams.setMargins(padding / 3, padding / 3, padding / 3, padding / 3);
					// The select-all button keeps its own selected flag and copies it onto every
					// row's CheckBoxView. Unlike getCheckItemNum, it does not check isDeleted. It
					// then refreshes the buttons so Delete becomes enabled or disabled.
					CustomButton button = new CustomButton(context);
					button.setBmp(BitmapFactory.decodeResource(context.getResources(), R.drawable.checkbox_normal),
							BitmapFactory.decodeResource(context.getResources(), R.drawable.checkbox_checked), true);
					button.setId(R.id.checkbox_allitem);
					button.setSelected(false);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggles first and then reads the new state, so the first click
							// selects all and the next one clears all.
							v.setSelected(!v.isSelected());
							boolean	checked	= v.isSelected();
							if(mList != null) {
								int	num	= mList.getNumListItem();
								for(int ii=0; ii<num; ii++) {
									EditableListLayout.ListItem	listItem	= mList.getListItem(ii);
									if(listItem != null) {
										LinearLayout	layout	= listItem.getLayout();
										if(layout != null) {
											CheckBoxView	checkBoxView	= (CheckBoxView)layout.findViewById(R.id.checkbox_selectdata);
											if(checkBoxView != null) {
												checkBoxView.setSelected(checked);
											}
										}
									}
								}
								
								updateButtonsState();
							}
						}
					});
					llayout.addView(button, lparams);
				}
				{	// 左側
					params	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight	= 5;
					params.setMargins(padding, padding, padding, padding);
					TextView	leftArea	= new TextView(context);
					leftArea.setId(R.id.text_header_left);
					leftArea.setText("");
					leftArea.setTextColor(titleValColor);
					llayout.addView(leftArea, params);
				}
				{	// 右側
					{
						params	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.weight	= 10;
						params.setMargins(padding, padding, padding, padding);
						TextView	rightArea	= new TextView(context);
						rightArea.setId(R.id.text_header_right);
						// This text is replaced when init calls updateListCurrentPos, which sets
						// the right header to the writing text, the playing text or an empty
						// string.
						rightArea.setText("test2");
						rightArea.setTextColor(titleValColor);
						rightArea.setGravity(Gravity.RIGHT);
						llayout.addView(rightArea, params);
					}
				}
			}
		}
		return headerList;
	}

	// =======================================================
	/**
	 * ヘッダテキストを設定する
	 * @param left true：左側テキスト、false：右側テキスト
	 * @param value 設定値
	 */
	// =======================================================
	private void setHeaderText(boolean left, String value) {
		if(mLinearLayoutHeader != null) {
			// left picks the file-count text view, and false picks the status view. Nothing
			// happens before the header is built or when the id is not found.
			TextView	text	= (TextView)mLinearLayoutHeader.findViewById(left ? R.id.text_header_left : R.id.text_header_right);
			if(text != null) {
				text.setText(value);
			}
			}
	}

	// =======================================================
	private void showHeaderCheckBox(boolean show) {
		if(mLinearLayoutHeader != null) {
			View	view	= mLinearLayoutHeader.findViewById(R.id.checkbox_allitem);
			if(view != null) {
				// GONE, rather than INVISIBLE, frees the checkbox's space when it is hidden.
				view.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	// =======================================================
	//チェック項目数を返す
	private int getCheckItemNum() {
		// Counts selected checkboxes, skipping rows whose isDeleted is true and rows with no
		// checkbox.
		int	count	= 0;
		if(mList != null) {
			int	num	= mList.getNumListItem();
			for(int ii=0; ii<num; ii++) {
				EditableListLayout.ListItem	listItem	= mList.getListItem(ii);
				if(listItem != null) {
					if(!listItem.isDeleted()) {
						LinearLayout	layout	= listItem.getLayout();
						if(layout != null) {
							CheckBoxView	checkBoxView	= (CheckBoxView)layout.findViewById(R.id.checkbox_selectdata);
							if(checkBoxView != null) {
								if(checkBoxView.isSelected()) {
									count++;
								}
							}
						}
					}
				}
			}
		}
		return count;
	}

	// =======================================================
	// チェック項目があるかを返す
	private boolean isExistCheckItem() {
		// Uses the same test as getCheckItemNum but returns at the first selected row.
		// updateButtonsState uses it to enable Delete only when at least one row is checked.
		if(mList != null) {
			int	num	= mList.getNumListItem();
			for(int ii=0; ii<num; ii++) {
				EditableListLayout.ListItem	listItem	= mList.getListItem(ii);
				if(listItem != null) {
					if(!listItem.isDeleted()) {
						LinearLayout layout = listItem.getLayout();
						if(layout != null) {
							CheckBoxView checkBoxView = (CheckBoxView)layout.findViewById(R.id.checkbox_selectdata);
							if(checkBoxView != null) {
								if(checkBoxView.isSelected()) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	// =========================================================================
	/**
	 * リスト１項目のレイアウトを生成
	 */
	// =========================================================================
	private LinearLayout createListItemLayout(PlayData pdata) {
		Context 	context 	= getContext();
		float 		dpi			= Funcs.getDensity(context);
		// Builds a vertical item made of a 50 dp row followed by a 1 px divider. The row holds the
		// checkbox, the file icon, a text container and the drag handle. The time view with id
		// srcinfo_value_time is the one that updateListCurrentPos and COMMAND_ONPLAYING look up.
		int			padding		= (int) (10 * dpi);
		int textColor = ContextCompat.getColor(context, R.color.textColor);

		LinearLayout item;
		{	// テキスト・タイム
			{
				LinearLayout.LayoutParams	params	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				item = new LinearLayout(context);
				item.setOrientation(LinearLayout.VERTICAL);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setLayoutParams(params);
			}
			// ---------------------------------
			// 現状単位
			// ---------------------------------
			{
				// The row height is fixed at 50 dp, for example 100 px at density 2.0.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(50 * dpi));
				LinearLayout layout_row = new LinearLayout(context);
				layout_row.setLayoutParams(params);
				layout_row.setOrientation(LinearLayout.HORIZONTAL);
				layout_row.setGravity(Gravity.CENTER_VERTICAL);
				item.addView(layout_row);
				{	// 区切り線
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					LinearLayout layout_temp = new LinearLayout(context);
					layout_temp.setBackgroundColor(Funcs.getColor(context, R.color.list_divline));
					layout_temp.setLayoutParams(params2);
					layout_temp.setOrientation(LinearLayout.HORIZONTAL);
					layout_temp.setGravity(Gravity.CENTER_VERTICAL);
					item.addView(layout_temp);
				}
				{
					{	// チェックボックス
						int	size	= (int)(40 * dpi);
						// The checkbox is 40 dp wide and 40 dp plus two paddings high, for example
						// 80 px by 120 px at density 2.0.
						LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(size, size + padding * 2);
						lparams.weight	= 100;
						CheckBoxView checkBox = new CheckBoxView(context);
						checkBox.setId(R.id.checkbox_selectdata);
						// Visibility follows the mode at creation. setEditMode updates the rows
						// that already exist.
						checkBox.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
						checkBox.setBmpNormal(mBmpCheckBox_Normal);
						checkBox.setBmpChecked(mBmpCheckBox_Checked);
						layout_row.addView(checkBox, lparams);
						// A new checkbox starts unselected, so the row starts unselected too.
						layout_row.setSelected(checkBox.isSelected());
					}
					{	// アイテムアイコン
						int	size	= (int)(40 * dpi);
						params = new LinearLayout.LayoutParams(size, size);
						params.weight	= 100;
						params.setMargins(padding, padding, padding, padding);
						ImageView button = new ImageView(context);
						int	iconRes	= ResGetter.getDsdFileIconId(pdata);
						button.setImageResource(iconRes);
						layout_row.addView(button, params);
					}
					{	// 文字列等コンテナ
						LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// This weight dwarfs the weight 100 of the checkbox, icon and handle, so
						// the text container gets the width that weight distribution hands out.
						lparams2.weight	= 1000000;
						LinearLayout containerLayout = new LinearLayout(context);
						containerLayout.setOrientation(LinearLayout.VERTICAL);
						containerLayout.setGravity(Gravity.CENTER_VERTICAL);
						layout_row.addView(containerLayout, lparams2);
						{	// 文字列
							LinearLayout.LayoutParams	params3	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params3.setMargins(0, padding/4, padding, padding/4);
							TextView	textView	= new TextView(context);
							textView.setTextSize(14);
							textView.setTypeface(Typeface.DEFAULT_BOLD);
							textView.setText(pdata.getName() );
							textView.setSingleLine(true);
							textView.setMaxLines(1);
							textView.setEllipsize(TextUtils.TruncateAt.END);
							textView.setHorizontallyScrolling(true);
							containerLayout.addView(textView, params3);
						}
						{	// 文字列2
							LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							LinearLayout rowLayout = new LinearLayout(context);
							rowLayout.setOrientation(LinearLayout.HORIZONTAL);
							rowLayout.setGravity(Gravity.CENTER_VERTICAL);
							containerLayout.addView(rowLayout, params4);
							{
								LinearLayout.LayoutParams	rparams	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								// The format text has weight 10 and the time text weight 30 within
								// the second text line.
								rparams.weight	= 10;
								rparams.setMargins(0, 0, 0, padding/4);
								TextView	 textView	= new TextView(context);
								textView.setTextSize(11);
								textView.setText(ResGetter.getDsdFormatInfo(pdata));
								textView.setSingleLine(true);
								textView.setMaxLines(1);
								textView.setEllipsize(TextUtils.TruncateAt.END);
								textView.setHorizontallyScrolling(true);
								rowLayout.addView(textView, rparams);
							}
							{
								LinearLayout.LayoutParams	rparams	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								rparams.weight	= 30;
								rparams.setMargins(0, 0, padding, padding/4);
								TextView	 textView	= new TextView(context);
								textView.setId(R.id.srcinfo_value_time);
								textView.setTextSize(11);
								// This text is replaced by getDsdTimeInfo in updateListCurrentPos
								// for rows that are not highlighted, and by COMMAND_ONPLAYING for
								// the row that is.
								textView.setText("test");
								textView.setGravity(Gravity.RIGHT);
								textView.setSingleLine(true);
								textView.setMaxLines(1);
								textView.setEllipsize(TextUtils.TruncateAt.END);
								textView.setHorizontallyScrolling(true);
								rowLayout.addView(textView, rparams);
							}
						}
					}
					{	// ドラッグ＆ドロップ時表示
						int	size	= (int)(40 * dpi);
						params = new LinearLayout.LayoutParams(size, size);
						params.weight	= 100;
						params.setMargins(padding, padding, padding, padding);
						ImageView button = new ImageView(context);
						button.setImageResource(R.drawable.dragmark);
						button.setId(R.id.dragmark);
						layout_row.addView(button, params);
					}
				}
			}
		}
		return item;
	}

	/**
	 * Builds the same row structure as createListItemLayout, but the second line is a single
	 * format TextView and a ProcProgressView sits after the drag handle. Rows built here have no
	 * srcinfo_value_time view, so the time lookups find null and skip them.
	 */
	private LinearLayout createListItemLayout_0(PlayData pdata) {
		Context 	context 	= getContext();
		float 		dpi			= Funcs.getDensity(context);
		int			padding		= (int) (10 * dpi);
		int textColor = ContextCompat.getColor(context, R.color.textColor);
		
		LinearLayout item;
		{	// テキスト・タイム
			{
				LinearLayout.LayoutParams	params	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				item = new LinearLayout(context);
				item.setOrientation(LinearLayout.VERTICAL);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setLayoutParams(params);
			}
			// ---------------------------------
			// 現状単位
			// ---------------------------------
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(50 * dpi));
				LinearLayout layout_row = new LinearLayout(context);
				layout_row.setLayoutParams(params);
				layout_row.setOrientation(LinearLayout.HORIZONTAL);
				layout_row.setGravity(Gravity.CENTER_VERTICAL);
				item.addView(layout_row);
				{	// 区切り線
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					LinearLayout layout_temp = new LinearLayout(context);
					layout_temp.setBackgroundColor(Funcs.getColor(context, R.color.list_divline));
					layout_temp.setLayoutParams(params2);
					layout_temp.setOrientation(LinearLayout.HORIZONTAL);
					layout_temp.setGravity(Gravity.CENTER_VERTICAL);
					item.addView(layout_temp);
				}
				{	// チェックボックス
					int	size	= (int)(40 * dpi);
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(size, size + padding * 2);
					lparams.weight	= 100;
					CheckBoxView button = new CheckBoxView(context);
					button.setId(R.id.checkbox_selectdata);
					button.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
					button.setBmpNormal(mBmpCheckBox_Normal);
					button.setBmpChecked(mBmpCheckBox_Checked);
					layout_row.addView(button, lparams);
					layout_row.setSelected(button.isSelected());
				}
				{	// アイテムアイコン
					int	size	= (int)(40 * dpi);
					params = new LinearLayout.LayoutParams(size, size);
					params.weight	= 100;
					params.setMargins(padding, padding, padding, padding);
					ImageView button = new ImageView(context);
					int	iconRes	= ResGetter.getDsdFileIconId(pdata);
					button.setImageResource(iconRes);
					layout_row.addView(button, params);
				}
				{	// 文字列等コンテナ
					LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lparams2.weight	= 1000000;
					LinearLayout containerLayout = new LinearLayout(context);
					containerLayout.setOrientation(LinearLayout.VERTICAL);
					containerLayout.setGravity(Gravity.CENTER_VERTICAL);
					layout_row.addView(containerLayout, lparams2);
					{	// 文字列
						LinearLayout.LayoutParams	params3	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params3.setMargins(0, padding/4, 0, padding/4);
						TextView	textView	= new TextView(context);
						textView.setTextSize(14);
						textView.setTypeface(Typeface.DEFAULT_BOLD);
						textView.setText(pdata.getName() );
						textView.setSingleLine(true);
						textView.setMaxLines(1);
						textView.setEllipsize(TextUtils.TruncateAt.END);
						textView.setHorizontallyScrolling(true);
						containerLayout.addView(textView, params3);
					}
					{	// 文字列2
						LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// With no time view, the format text takes the whole second line.
						params4.setMargins(0, 0, 0, padding/4);
						TextView	 textView	= new TextView(context);
						textView.setTextSize(11);
						textView.setText(ResGetter.getDsdFormatInfo(pdata));
						textView.setSingleLine(true);
						textView.setMaxLines(1);
						textView.setEllipsize(TextUtils.TruncateAt.END);
						textView.setHorizontallyScrolling(true);
						containerLayout.addView(textView, params4);
					}
				}
				{	// ドラッグ＆ドロップ時表示
					int	size	= (int)(40 * dpi);
					params = new LinearLayout.LayoutParams(size, size);
					params.weight	= 100;
					params.setMargins(padding, padding, padding, padding);
					ImageView button = new ImageView(context);
					button.setImageResource(R.drawable.dragmark);
					button.setId(R.id.dragmark);
					layout_row.addView(button, params);
				}
				{	// プロセス表示
					int	size	= (int)(40 * dpi);
					params = new LinearLayout.LayoutParams(size, size);
					params.weight	= 100;
					params.setMargins(padding, padding, padding, padding);
					// The progress view gets no id, so no lookup in this class can reach it.
					ProcProgressView button = new ProcProgressView(context);
					layout_row.addView(button, params);
				}
			}
		}
		return item;
	}

	/**
	 * Stores the mode and passes it to the list, shows the header checkbox only in edit mode, and
	 * toggles every row's checkbox visibility. It then refreshes the buttons, even when mList is
	 * still null.
	 */
	private void setEditMode(boolean editMode) {
		mEditMode	= editMode;
		if(mList != null) {
			mList.changeEditMode(editMode);
			showHeaderCheckBox(editMode);
			int	num	= mList.getNumListItem();
			if(num > 0) {
				for (int ii = 0; ii < num; ii++) {
					EditableListLayout.ListItem	listItem	= mList.getListItem(ii);
					if(listItem != null) {
						LinearLayout	layout	= listItem.getLayout();
						if(layout != null) {
							{
								CheckBoxView checkBoxView = (CheckBoxView)layout.findViewById(R.id.checkbox_selectdata);
								if (checkBoxView != null) {
									checkBoxView.setVisibility(editMode ? View.VISIBLE : View.GONE);
								}
							}
							// ViewGroup passes setSelected on to its children, so this also clears
							// each row's CheckBoxView selection when the mode changes.
							layout.setSelected(false);
						}
					}
				}
			}
		}
		// Button text, icons and enabled state all depend on the mode just set.
		updateButtonsState();
	}

	private boolean isEditMode() {
		return mEditMode;
	}

	// ------------------------------------------------------------
	// リストのボタン等の状態を更新する
	// ------------------------------------------------------------
	private void updateCtrlState() {
		boolean		player_isPause	= mAppData.player_isPause();
		boolean		player_isFireDstMode	= mAppData.player_isFireDstMode();
		boolean		player_isExecuting	= mAppData.player_isThreadExecuting();
		PlayData	playDataCurrent		= mAppData.getPlayListMgr().getCurrentData();

		boolean player_isExecutFileDst = (player_isExecuting && player_isFireDstMode);
		// The list stays disabled only while the player thread runs in FireDst mode. mList is used
		// without a null check, so this relies on init having built it.
		mList.setEnabled(!player_isExecutFileDst);
	}

	// -----------------------------------------------------------------------------
	private void updateButtonsState() {
		// Computes the text, icon, enabled state and visibility for each of the four slots from
		// the edit mode, the player state and the playlist size. For example, outside edit mode
		// while writing runs: slot 0 shows Stop (enabled), slot 1 shows Add (disabled), slot 2
		// shows Settings (disabled) and slot 3 shows Edit (disabled).
		if(mButtonListMgr == null) return;

		boolean		player_isPause	= mAppData.player_isPause();
		boolean		player_isFireDstMode	= mAppData.player_isFireDstMode();
		boolean		player_isExecuting	= mAppData.player_isThreadExecuting();
		PlayData	playDataCurrent		= mAppData.getPlayListMgr().getCurrentData();

		PlayData	currentData			= mAppData.getPlayDataCurrent();
		boolean		isCurrentListNow	= !PlayData.isEqual(playDataCurrent, currentData);

		boolean player_isExecutFileDst	= (player_isExecuting && player_isFireDstMode);

		int				num	= mAppData.getPlayListMgr().size();
		for (int ii = 0; ii < mButtonListMgr.size(); ii++) {
			CustomButton button = mButtonListMgr.get(ii);
			if(button == null) continue;

			int		textRes	= 0;
			int		iconRes	= 0;
			boolean	enabled	= true;
			// INVISIBLE is the default, so a slot that sets nothing stays hidden but keeps its
			// space in the bar.
			int	visibility		= View.INVISIBLE;
			do {
				switch (ii) {
					case 0: // 開始・停止
							// In edit mode slot 0 keeps no text, no icon and INVISIBLE. Outside
							// it, Start is enabled only when the manager has at least one entry,
							// and Stop replaces it while writing.
							if(isEditMode()) {
								textRes		= 0;
								iconRes		= 0;
								enabled		= true;
							}
							else {
								if(!player_isExecutFileDst) {
									textRes			= R.string.btn_start;
									iconRes			= R.drawable.icon_musicfile;
									visibility		= TextView.VISIBLE;
									enabled			= (num > 0);
								}
								else {
									textRes			= R.string.btn_stop;
									iconRes			= R.drawable.icon_stop;
									visibility		= TextView.VISIBLE;
									enabled			= true;
								}
							}
							break;
					case 1: // 追加
							if(isEditMode()) {
								textRes			= 0;
								iconRes			= 0;
								// In edit mode slot 1 stays INVISIBLE. Outside it, Add is shown
								// but disabled while writing.
								enabled			= !player_isExecutFileDst;
							}
							else {
								{
									textRes			= R.string.btn_regist;
									iconRes			= R.drawable.icon_plus;
									visibility		= TextView.VISIBLE;
									enabled			= !player_isExecutFileDst;
									break;
								}
							}
							break;
					case 2: // 削除・設定
							if(isEditMode()) {
								textRes			= R.string.btn_delete;
								iconRes			= R.drawable.icon_delete;
								{	// 選択項目なし→ダメ
									// Delete is enabled only while some row that is not deleted
									// has a selected checkbox. CheckBoxView and the select-all
									// button call updateButtonsState so this stays current.
									if(!isExistCheckItem()) {
										enabled	= false;
									}
									else {
										enabled	= true;
									}
								}
							}
							else {
								textRes			= R.string.btn_setting;
								iconRes			= R.drawable.icon_setting;
								enabled			= true;
							}
							// Whether it shows Delete or Settings, slot 2 stays visible but is
							// disabled while writing runs.
							if(!player_isExecutFileDst) {
								visibility		= TextView.VISIBLE;
							}
							else {
								enabled			= false;
								visibility		= TextView.VISIBLE;
							}
							break;
					case 3: // 編集モード変更
							// Complete and Edit are both disabled while writing, because the check
							// below sets enabled to false in either mode.
							if(isEditMode()) {
								textRes	= R.string.btn_complete;
								iconRes	= R.drawable.icon_return;
								enabled	= true;
							}
							else {
								textRes	= R.string.btn_edit;
								iconRes	= R.drawable.icon_edit;
								// When not converting, enabled keeps its initial true value; the
								// visibility is set just below.
								if(!player_isExecutFileDst) {
								}
								else {
									enabled			= false;
									visibility		= TextView.VISIBLE;
								}
							}
							if(!player_isExecutFileDst) {
								visibility		= TextView.VISIBLE;
							}
							else {
								enabled			= false;
								visibility		= TextView.VISIBLE;
							}
							break;
					default:
							visibility		= TextView.VISIBLE;
							break;
					}
			}
			while(false);

			button.setVisibility(visibility);
			{
				button.setText(Tools.getResString(textRes, getContext()));
			}
			{
				// The icon is decoded again on every refresh. A slot with iconRes 0 gets a null
				// bitmap and so shows no icon.
				Bitmap bmpNormal = (iconRes != 0) ? BitmapFactory.decodeResource(getContext().getResources(), iconRes) : null;
				button.setBmp(bmpNormal, null, true);
			}
			button.setEnabled(enabled);
			button.invalidate();
		}
	}

	// =========================================================================
	/**
	 * スタート/ストップボタン処理
	 */
	// =========================================================================
	private void onStartStopFileDst() {
		// function 0 means start writing and 1 means stop writing. The choice is carried through
		// the dialog in mUserParamInt.
		boolean		player_isPause	= mAppData.player_isPause();
		boolean		player_isFireDstMode	= mAppData.player_isFireDstMode();
		boolean		player_isExecuting	= mAppData.player_isThreadExecuting();
		PlayData	playDataCurrent		= mAppData.getPlayListMgr().getCurrentData();

		int	function	= 0;
		// If the list is playing (executing but not in FireDst mode), playback is stopped here
		// before the dialog opens, and function stays 0, so the dialog offers to start writing.
		if(player_isExecuting && !player_isFireDstMode) {	// 再生中なら止めてから開始確認
			mAppData.player_stop();
		}
		else if(player_isExecuting && player_isFireDstMode) {
			function	= 1;
		}
		{
			// The dialog manager's shared mDlgParamsInit is reused, and reset() clears whatever an
			// earlier dialog left in it.
			DlgboxMgr.DlgParams	dlgParams	= mAppData.getDlgboxMgr().mDlgParamsInit;	// 標準
			dlgParams.reset();
			dlgParams.mDlgType		= DlgboxMgr.DLGTYPE_OKCANCEL;
			dlgParams.mTitle		= Tools.getResString(R.string.confirm, getContext());
			dlgParams.mMessage		= Tools.getResString(!(function == 0) ? R.string.break_dsddec : R.string.start_dsddec, getContext());
			dlgParams.mUserParamInt	= function;
			mAppData.getDlgboxMgr().showDlg(dlgParams, new DlgboxMgr.OnCloseListener() {
				@Override
				public void onClose(DlgboxMgr.DlgParams dlg, boolean result) {
					if(result) {
						int	function	= dlg.mUserParamInt;
						// On OK to start: every entry's error code returns to ERROR_UNKNOWN, which
						// clears the red row tints. The manager then switches to writing mode
						// (setPlay(false)), moves to the top and is saved, and only then does the
						// player start.
						if(function == 0) {
							for(int ii=0; ii<mAppData.getPlayListMgr().size(); ii++) {
								PlayData	pdata = mAppData.getPlayListMgr().get(ii);
								if(pdata != null) {
									pdata.mErrorCode	= Def.ERROR_UNKNOWN;
								}
							}
							mAppData.getPlayListMgr().setPlay(false);
							mAppData.getPlayListMgr().moveTop();
							mAppData.getPlayListMgr().save();
							{
								mAppData.player_play();
							}
						}
						else {
							mAppData.player_stop();
						}
						// A rebuild is queued only after OK. Cancel changes nothing, though
						// playback stopped above stays stopped.
						mAppData.sendCommand(Def.COMMAND_INVALIDATE, 0, 0, null, 100);
					}
				}
			});
		}
	}



	// ------------------------------------------------------------
	// チェックボックス
	// ------------------------------------------------------------
	private class CheckBoxView extends View {
		/**
		 * A checkbox drawn from two bitmaps, whose checked state is the View's selected flag. The
		 * Paint, Rect and RectF are allocated once and reused on every draw.
		 */
		private Paint   mPaint = new Paint();
		private Bitmap  mBmpNormal = null;
		private Bitmap  mBmpChecked = null;
		private RectF   mRectF = new RectF();
		private Rect    mRect = new Rect();

		public CheckBoxView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// A missing bitmap, for example after finish has nulled the shared ones, means nothing
			// is drawn.
			Bitmap	bmp	= (isSelected() ? mBmpChecked : mBmpNormal);
			if(bmp != null) {
				mPaint.setAntiAlias(true);
				// The whole bitmap is scaled to the view's current bounds, so the 40 dp checkbox
				// can use a bitmap of any size.
				mRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
				mRectF.set(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(bmp, mRect, mRectF, mPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// A false return does not consume the event and leaves it to the enclosing views. This
			// happens for UP, CANCEL and OUTSIDE, and for DOWN outside edit mode.
			boolean	handled	= true;
			switch (ev.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
					handled	= false;
					break;
				case MotionEvent.ACTION_DOWN:
					{	// 編集モード時のみ有効
						// Toggles on DOWN, not on UP. It then refreshes the buttons so Delete
						// becomes enabled as soon as one row is checked.
						if(isEditMode()) {
							setSelected(!isSelected());
							invalidate();
							updateButtonsState();
						}
						else {
							handled	= false;
						}
					}
					break;
				default:
					handled	= super.onTouchEvent(ev);
					break;
			}
			return handled;
		}

		public void	setBmpNormal(Bitmap bmpNormal) {
			mBmpNormal	= bmpNormal;
		}

		public void	setBmpChecked(Bitmap bmpChecked) {
			mBmpChecked	= bmpChecked;
		}
	}

	// ---------------------------------------------------------------
	/**
	 * リスナ
	 */
	// ---------------------------------------------------------------
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's id is compared with the slot indices 0 to 3 that init passed to
			// addButton.
			int id = v.getId();

			switch (id) {
				case 0:  // 開始・停止
					{
						// In edit mode slot 0 is hidden by updateButtonsState, and a click on it
						// does nothing.
						if(isEditMode()) {

						}
						else {
							{
								onStartStopFileDst();
							}
						}
					}
					break;
					case 1:  // ファイル追加
						{
							if (isEditMode()) {
							} else {
								// Stops the player, then opens the folder chooser at the last
								// folder stored under KEY_DSDFILEDIR, or with a null path if none
								// was stored. The result comes back in onActivityResult_2 under
								// REQCODE_SELECTFOLDER.
								mAppData.player_stop();

								String path = Funcs.getPrefValueStr(getContext(), Def.KEY_DSDFILEDIR, null);
								Intent intent = new Intent(getContext(), MainActivity.class);
								intent.putExtra(Def.KEY_FLISTTYPE, Def.FLISTTYPE_SRCFOLDERSEL);
								intent.putExtra(Def.KEY_PATH, path);
								mAppData.getActivity().startActivityForResult(intent, Def.REQCODE_SELECTFOLDER);
							}
						}
						break;
					case 2:  // 設定・削除
							{
								if (isEditMode()) {
									// 選択された項目を非表示にし、残りの件数を数える
									{
										int	count	= 0;
										// Walks from the last row to the first. Checked rows are
										// hidden and unchecked ones counted, so with 5 rows and 2
										// checked the header shows "3 files". The play-list
										// manager stays unchanged until Complete, and rows without
										// a checkbox are neither hidden nor counted.
										for (int ii = mList.getNumListItem() - 1; ii >= 0; ii--) {
											EditableListLayout.ListItem	listItem	= mList.getListItemIndexChanged(ii);
											if(listItem == null || listItem.isDeleted()) continue;
											LinearLayout	layout	= listItem.getLayout();
											if(layout == null) continue;
											View	cb	= layout.findViewById(R.id.checkbox_selectdata);
											if (cb == null) continue;
											if (cb.isSelected()) {
												mList.hideItem(listItem);
												continue;
											}
											// 未選択項目が存在
											count	++;
										}
										mList.requestLayout();
										// The header shows the count of rows still visible while
										// the manager still holds all entries.
										updateHeadFileNum(count);
									}
								} else {
									{
										// Stops the player and saves the item list before opening
										// settings. onActivityResult_2 reloads the list under
										// REQCODE_SETTINGS.
										mAppData.player_stop();
										mAppData.getItemListApp().save();
										Intent intent = new Intent(getContext(), jp.gr.java_conf.appdev.settings.MainActivity.class);
										mAppData.getActivity().startActivityForResult(intent, Def.REQCODE_SETTINGS);
									}
								}
							}
							break;
					case 3:  // 編集モード変更
							{
								// 編集モードなら、削除されていないアイテムでリストを確定する
								if (isEditMode()) {
									// まずはPlayDataのリストをクリアしてしまい、リストから作り直す
									if(mList != null) {
										// The manager is emptied and refilled with the PlayData of
										// each row that is not deleted, in getListItemIndexChanged
										// order. The manager thus takes on any new order and drops
										// hidden rows.
										mAppData.getPlayListMgr().clear();
										for (int ii = 0, num = mList.getNumListItem(); ii < num; ii++) {
											EditableListLayout.ListItem	listItem	= mList.getListItemIndexChanged(ii);
											if(listItem == null || listItem.isDeleted()) continue;
											PlayData	pdata	= (PlayData)listItem.getObject();
											if(pdata == null) continue;
											{
												mAppData.getPlayListMgr().add(pdata);
											}
										}
										updateHeadFileNum(mAppData.getPlayListMgr().size());
									}
									// setEditMode(false) is called before save, and both run even
									// when mList is null.
									setEditMode(false);
									{	// リストを保存
										mAppData.getPlayListMgr().save();
									}
								} else {
									// 編集モードフラグ変更
									{
										// The player is stopped before editing starts, so the
										// playlist is not changed during playback.
										mAppData.player_stop();
										setEditMode(true);
									}
								}
							}
						break;
					}
			}
		};

}
