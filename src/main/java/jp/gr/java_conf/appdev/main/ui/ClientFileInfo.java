/*
 * Shows one play-list item in a screen: source DSD file info, three output-setting rows (format,
 * output folder, produced file), a seek slider with current-time and length labels, and prev,
 * play/stop and next buttons. init builds the whole view tree once, and later changes arrive as
 * commands through onExecute: COMMAND_INVALIDATE refreshes the time labels, output rows and
 * buttons, COMMAND_ONPLAYING moves the slider, and COMMAND_CHANGESRC redraws the source row and
 * slides it in. Two items are compared throughout: the displayed one from
 * mAppData.getPlayDataCurrent() and the one the play list marks as current, which the player works
 * on. Prev/next and play/stop run on new threads that drive the player through mAppData, wait for
 * its thread by polling, and post commands back instead of touching the views directly.
 * mCurrentId_ui and mSliderOnEndTime carry state between calls: the first keeps the source row
 * from redrawing for the same item, the second mutes position reports just after a seek.
 */
package jp.gr.java_conf.appdev.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

import jp.gr.java_conf.appdev.audiolib.DefAudio;
import jp.gr.java_conf.appdev.common.ButtonListMgr;
import jp.gr.java_conf.appdev.common.CustomButton;
import jp.gr.java_conf.appdev.common.CustomSlider;
import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.common.ResGetter;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.fselect.MainActivity;
import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.main.FileAction;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.settings.ItemSingleChoiceDlgMgr;
import jp.gr.java_conf.appdev.settings.data.Item;
import jp.gr.java_conf.appdev.settings.data.ItemListApp;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

/////////////////////////////////////////////////////////////////////
public class ClientFileInfo extends ClientBase {

    /**
     * Bottom row of prev/play-stop/next buttons; created in init and null before that, and
     * updateButtonsState returns early while it is null.
     */
    private ButtonListMgr mButtonListMgr = null;

    /**
     * Seek slider whose position runs from 0 to getRangeMax(); every conversion to milliseconds
     * scales that position by the item's mLengthMs.
     */
    private CustomSlider mCustomSlider = null;
    /**
     * Left label with the play position; set by COMMAND_ONPLAYING, by updateCtrlState from the
     * player, and by slider dragging.
     */
    private TextView mTextView_CurrentTime = null;
    /**
     * Right label with the length of the item.
     */
    private TextView mTextView_Length = null;

    /**
     * Wall-clock milliseconds of the last slider release; COMMAND_ONPLAYING reports arriving
     * within 100 ms of it are dropped so an old position cannot pull the slider back.
     */
    private long mSliderOnEndTime = 0;

    /**
     * The upper scrolling area, animated as a whole when the shown item changes.
     */
    private LinearLayout mLinearLayoutAnimation = null;
    /**
     * Id of the item the source row currently shows; null until the first COMMAND_CHANGESRC, so
     * the first one always draws.
     */
    private String mCurrentId_ui = null;

    /**
     * Both dialog helpers are made once here and reused for every press of the format and
     * output-file buttons.
     */
    private ItemSingleChoiceDlgMgr mItemSingleChoiceDlgMgr = null;
    private MenuDlgMgr mMenuDlgMgr = null;

    /////////////////////////////////////////////////////////////////////
    /** コンストラクタ */
    /////////////////////////////////////////////////////////////////////
    public ClientFileInfo(Context context, AppData appData){
        super(context, appData, Def.VIEWTYPE_FILEINFO);

        mItemSingleChoiceDlgMgr = new ItemSingleChoiceDlgMgr(getContext());
        mMenuDlgMgr = new MenuDlgMgr(getContext());

    }

    /////////////////////////////////////////////////////////////////////
    /**
     * 初期化処理
     */
    /////////////////////////////////////////////////////////////////////
    public void init(){
        // playData_src is the item this screen displays; playData_crr, read below, is the one the
        // play list marks as current for the player.
        PlayData playData_src = mAppData.getPlayDataCurrent();
        PlayData playData_crr = null;

        mAppData.player_isPause();
        mAppData.player_isFireDstMode();
        mAppData.player_isThreadExecuting();

        playData_crr = mAppData.getPlayListMgr().getCurrentData();


        // When they differ the player is stopped and the list is pointed at the displayed item, so
        // play and seek act on what the screen shows. With no displayed item the player is still
        // stopped but the list keeps its current item.
        if(!PlayData.isEqual(playData_crr, playData_src)){//リストの選択が変わった
            mAppData.player_stop();
            if(playData_src != null)mAppData.getPlayListMgr().setCurrentDataId(playData_src.getId());

        }

        Context context = getContext();

        float d = Funcs.getDensity(context);
        // Sizes are in dp scaled by density: at density 2.0 the 10 dp margin becomes 20 px.
        int margin = (int)(10f * d);

        int cbase = Funcs.getColor(context, R.color.ctrlsbase);
        int cbase_text = Funcs.getColor(context, R.color.ctrlsbase_text);

        mAppData.setBackButtonVisiblity(true);

        ////////////////////////////////////////////////////////////////////
        //ApearLayout
        ////////////////////////////////////////////////////////////////////
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The weights 100000 here and 100 for the slider and button blocks decide how the three
        // children added to this view share its space.
        LP.weight = 1000 * 100;
        LinearLayout LL0 = new LinearLayout(context);
        LL0.setOrientation(LinearLayout.VERTICAL);
        addView(LL0, LP);
        // Kept so updateCtrlState_Src can slide this whole block when the item changes.
        mLinearLayoutAnimation = LL0;

        LinearLayout.LayoutParams LP_ScrollView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The source and output rows sit inside a scroll view so they stay reachable when the
        // controls below take the space.
        ScrollView scrollView = new ScrollView(context);
        LL0.addView(scrollView, LP_ScrollView);

        LinearLayout.LayoutParams LP_LL1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout LL1 = new LinearLayout(context);
        LL1.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(LL1, LP_LL1);

        //info
        LL1.addView(createTitleLayout(R.string.src_dsd));

        // Only the format line is filled here; icon, title and time are filled later by
        // updateCtrlState_Src through the ids set in createSrcLayout.
        LL1.addView(createSrcLayout(playData_src));

        //dst
        LL1.addView(createTitleLayout(R.string.dst_file));

        LinearLayout ll_dstinfo = null;

        // Types 0, 1 and 2 give the format, folder and output-file rows; each row carries the id
        // updateCtrlState later looks up, and a null row is skipped.
        for(int i=0; i<3; i++){
            ll_dstinfo = createInfoLayout(playData_src, i);
            if(ll_dstinfo != null){
                LL1.addView(ll_dstinfo);
            }
        }

        ////////////////////////////////////////////////////////////////////
        //MainCtrlsLayout
        ////////////////////////////////////////////////////////////////////

        LinearLayout.LayoutParams LP_LL2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LP_LL2.weight = 100;
        LinearLayout LL2 = new LinearLayout(context);
        LL2.setOrientation(LinearLayout.VERTICAL);
        LL2.setGravity(Gravity.CENTER);
        addView(LL2, LP_LL2);

        LinearLayout.LayoutParams LP_seekbar = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int)(40 * d));
        CustomSlider seekbar = new CustomSlider(context);
        // mOnSlider updates the time label while dragging and seeks the player on release.
        seekbar.setOnSliderListener(mOnSlider);
        seekbar.setmColorBack(cbase);
        LL2.addView(seekbar, LP_seekbar);
        mCustomSlider = seekbar;
        ////////////////////////////////////////////////////////////////////
        //timetext
        ////////////////////////////////////////////////////////////////////
        LinearLayout.LayoutParams LP_Time = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout LL_Time = new LinearLayout(context);
        LL_Time.setOrientation(LinearLayout.HORIZONTAL);
        LL_Time.setBackgroundColor(cbase);
        LL2.addView(LL_Time, LP_Time);


        TextView tv;
        LinearLayout.LayoutParams LP2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Equal weights on both labels split the time row in half, current time on the left and
        // length on the right.
        LP2.weight = 1;
        LP2.setMargins(margin, 0, margin, margin);
        tv = new TextView(context);
        tv.setGravity(Gravity.LEFT);
        tv.setText("");
        tv.setTextColor(cbase_text);
        LL_Time.addView(tv, LP2);
        mTextView_CurrentTime = tv;

        LinearLayout.LayoutParams LP4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LP4.weight = 1;
        LP4.setMargins(margin, 0, margin, margin);
        tv = new TextView(context);
        tv.setGravity(Gravity.RIGHT);
        tv.setText("");
        tv.setTextColor(cbase_text);
        LL_Time.addView(tv, LP4);
        mTextView_Length = tv;

        ////////////////////////////////////////////////////////////////////
        //ButtonLayout
        ////////////////////////////////////////////////////////////////////

        LinearLayout.LayoutParams LP_LL3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LP_LL3.weight = 100;
        LinearLayout LL_Button = new LinearLayout(context);
        LL_Button.setOrientation(LinearLayout.HORIZONTAL);
        LL_Button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LL_Button.setBackgroundColor(cbase);
        addView(LL_Button, LP_LL3);

        //localinit
        mButtonListMgr = new ButtonListMgr(context);
        // Bottom buttons get the same click listener as the setting buttons in the output rows;
        // mOnClickListener tells them apart by view id.
        mButtonListMgr.init(LL_Button, mOnClickListener);

        int buttonResourceId = 0;
        // Index 0, 1, 2 maps to prev, play/stop and next in that order; only the last button is
        // added with true as the second argument.
        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                    buttonResourceId = R.id.btn_prev;
                    break;
                case 1:
                    buttonResourceId = R.id.btn_playstop;
                    break;
                case 2:
                    buttonResourceId = R.id.btn_next;
                    break;
            }
            CustomButton btn = mButtonListMgr.addButton(buttonResourceId, (i == 2));
            if (btn != null) {
                // Only the text color is set here; labels, icons and enabled state come from
                // updateButtonsState on the first COMMAND_INVALIDATE.
                btn.setTextColor(cbase_text);
            }
        }

        // The first fill goes through the command queue: COMMAND_CHANGESRC with p1 = 1 draws the
        // source row and slides it in from the right, then COMMAND_INVALIDATE fills labels, output
        // rows and buttons.
        mAppData.sendCommand(Def.COMMAND_CHANGESRC, 1,0,null,10);
        mAppData.sendCommand(Def.COMMAND_INVALIDATE, 0,0,null,10);
    }

    /////////////////////////////////////////////////////////////////////
    /**
     * 終了時の処理
     */
    /////////////////////////////////////////////////////////////////////
    public void finish(){
    }

    /////////////////////////////////////////////////////////////////////
    /**バックキーの処理　true:処理済み*/
    /////////////////////////////////////////////////////////////////////
    public boolean onBackKey(){
        // The back key is never consumed here.
        return false;
    }


    /////////////////////////////////////////////////////////////////////
    /**中断・再開時の処理*/
    /////////////////////////////////////////////////////////////////////
    void onPause(){}
    void onResume(){}


    /////////////////////////////////////////////////////////////////////
    /**
     * onActivityResult
     */
    /////////////////////////////////////////////////////////////////////
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data){
        // Returns true only for REQCODE_SELECTFOLDER, whatever the result code, so any other
        // request code is left to the caller.
        boolean ret = false;
        switch (requestCode) {
            case Def.REQCODE_SELECTFOLDER:
                ret = true;

                if (resultCode == Activity.RESULT_OK) {
                    // The folder picker started by onButtonDstPath returns the chosen folder under
                    // Def.KEY_PATH; a null path changes nothing.
                    String path = data.getStringExtra(Def.KEY_PATH);

                    if(path != null){
                        /////////////////////////////////////////////////////
                        //再生リストのアイテム情報の変更を行う
                        /////////////////////////////////////////////////////
                        PlayData playData_ui = mAppData.getPlayDataCurrent();
                        if(playData_ui != null){
                            // The new folder goes into both the displayed object and the list's
                            // entry with the same id; saving and redrawing happen only when such a
                            // list entry exists.
                            playData_ui.mOutputSetting.mPathDst = path;

                            PlayData playData_list =
                                    mAppData.getPlayListMgr().getByDataId(playData_ui.getId());
                            if (playData_list != null) {
                                playData_list.mOutputSetting.mPathDst = path;

                                mAppData.getPlayListMgr().save();
                                mAppData.sendCommand(Def.COMMAND_INVALIDATE);
                            }
                        }
                    }
                }
                break;
        }

        return ret;
    }

    /////////////////////////////////////////////////////////////////////
    /**
     onExecute
     */
    /////////////////////////////////////////////////////////////////////
    public boolean onExecute(int cmd, final int p1, int p2, Object p3){
        // Returns true for COMMAND_INVALIDATE, COMMAND_ONPLAYING and COMMAND_ASK_ANDDEL_DSTFILE,
        // and false for COMMAND_CHANGESRC, COMMAND_UPDATECURRENT and any other command.
        boolean ret = true;

        switch(cmd){
            case Def.COMMAND_INVALIDATE://UI更新
                updateCtrlState();
                updateButtonsState();
                ret = true;

                break;
            case Def.COMMAND_ONPLAYING://再生位置の通知
                // Example: a release at time 1000 drops reports until the clock passes 1099; the
                // report at 1100 or later is shown.
                if(mSliderOnEndTime + 100 > System.currentTimeMillis()){
                    //seekbarを動かした直後のCURRENTSTATEは無視する
                }else {

                    // Length comes from the play list's current item, the one the player reports
                    // on, not from the displayed item.
                    PlayData playData = mAppData.getPlayListMgr().getCurrentData();
                    if (playData == null) {
                        //画面表示中に選択が解除されたときは無視
                    } else {
                        if (mCustomSlider != null) {
                            if (!mCustomSlider.isDraging()) {
                                // Items with zero length are skipped so the division below never
                                // runs with a zero divisor.
                                if (playData.mLengthMs > 0) {
                                    // Scaled in float so rangeMax times p1 cannot overflow int;
                                    // with range 1000, p1 = 30000 ms and length 120000 ms the
                                    // position is 250.
                                    int rate = (int) ((float) mCustomSlider.getRangeMax() * p1 / (float) playData.mLengthMs);
                                    mCustomSlider.setPos(rate);
                                    mCustomSlider.invalidate();
                                }
                            }
                        }

                        if (mTextView_CurrentTime != null) {
                            // p1 is the play position in milliseconds.
                            mTextView_CurrentTime.setText(Funcs.getTimeStr(p1, false));
                        }

                        if (mTextView_Length != null) {
                            mTextView_Length.setText(Funcs.getTimeStr(playData.mLengthMs, false));
                        }
                    }
                }
                break;

            case Def.COMMAND_CHANGESRC://曲情報の更新
                // p1 is the move direction passed on to the slide animation; the row only changes
                // when the item id differs from mCurrentId_ui.
                updateCtrlState_Src(p1);
                ret = false;

                break;

            // Reposts 210 with p1 = 1. Because of the id check in updateCtrlState_Src, this
            // redraws and animates only when the displayed item has changed. 200 then shows the
            // output rows of the item the player moved to.
            case Def.COMMAND_UPDATECURRENT:
                mAppData.sendCommand(Def.COMMAND_CHANGESRC, 1, 0, null, 100);
                mAppData.sendCommand(Def.COMMAND_INVALIDATE, 0, 0, null, 100);
                ret = false;

                break;

            case Def.COMMAND_ASK_ANDDEL_DSTFILE://出力ファイルの削除確認
                // p3 is the item whose output file should go; the output-file menu sends it.
                final PlayData playData = (PlayData)p3;
                if(playData != null){
                    if(playData.mDstFile != null){
                        File file = new File(playData.mDstFile);
                        // The confirmation is shown only when the file exists at request time;
                        // otherwise the command does nothing.
                        if(file.exists()){

                            String name = Funcs.getFname(playData.mDstFile, false);
                            String message
                                    = Tools.getResString(R.string.confirm_deletedstfile, getContext())
                                            +"\n\n"
                                            +name;

                            // The shared dialog parameters are reset first so fields left by an
                            // earlier dialog do not carry over.
                            mAppData.getDlgboxMgr().mDlgParamsInit.reset();
                            mAppData.getDlgboxMgr().mDlgParamsInit.mDlgType = DlgboxMgr.DLGTYPE_OKCANCEL;
                            mAppData.getDlgboxMgr().mDlgParamsInit.mTitle
                                    = Tools.getResString(R.string.confirm, getContext());
                            mAppData.getDlgboxMgr().mDlgParamsInit.mMessage
                                    = message;
                            // The item rides along in the parameters and comes back in onClose, so
                            // the listener does not depend on what is displayed by then.
                            mAppData.getDlgboxMgr().mDlgParamsInit.mUserParamObj = playData;

                            mAppData.getDlgboxMgr().showDlg(mAppData.getDlgboxMgr().mDlgParamsInit,
                                    new DlgboxMgr.OnCloseListener(){
                                        public void onClose(DlgboxMgr.DlgParams params, boolean isOk){
                                            if(isOk) {
                                                PlayData playData = (PlayData)params.mUserParamObj;
                                                if(playData != null){
                                                    if(playData.mDstFile != null){
                                                        File file = new File(playData.mDstFile);
                                                        // Existence is checked again because the file may
                                                        // have gone while the dialog was open.
                                                        if (file.exists()) {
                                                            if(file.delete()){
                                                                Tools.showToast(R.string.deletedstfile,getContext());
                                                                // Only a successful delete clears mDstFile, saves
                                                                // the list and redraws; a failed delete leaves
                                                                // everything as it was with no message.
                                                                playData.mDstFile = null;

                                                                mAppData.getPlayListMgr().save();
                                                                mAppData.sendCommand(Def.COMMAND_INVALIDATE,0,0,null,10);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
                break;

            default:
                ret = false;
                break;
        }
        return ret;
    }


    /////////////////////////////////////////////////////////////////////
    /**
     * 現在のスライダーの位置からミリ秒を取得する
     */
    /////////////////////////////////////////////////////////////////////
    private int getSliderTime(){
        // Converts the slider position to milliseconds of the displayed item, or returns 0 when
        // none is displayed; length 200000 ms, position 500 of 1000 gives 100000.
        int ret = 0;


        PlayData playData_src = mAppData.getPlayDataCurrent();
        if(playData_src == null)return ret;

        ret = (int)((double)playData_src.mLengthMs * (double)mCustomSlider.getPos() / (double)mCustomSlider.getRangeMax());

        return ret;
    }

    /////////////////////////////////////////////////////////////////////
    /**
     * タイトル用のレイアウトを作成する
     */
    /////////////////////////////////////////////////////////////////////
    private LinearLayout createTitleLayout(int titleId){
        // Builds a full-width colored header row holding one text view with the given string
        // resource and 10 dp margins on every side.
        LinearLayout ret = null;

        Context context = getContext();

        float d = Funcs.getDensity(context);
        int margin = (int)(d * 10);

        int cbase = Funcs.getColor(context, R.color.titlesbase);
        int ctext = Funcs.getColor(context, R.color.titlesbase_text);

        if(context == null)return null;

        LinearLayout.LayoutParams LP;
        LinearLayout LL;
        TextView tv;


        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LL = new LinearLayout(context);
        LL.setOrientation(LinearLayout.HORIZONTAL);
        LL.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        LL.setLayoutParams(LP);
        LL.setBackgroundColor(cbase);

        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LP.weight = 1;
        LP.setMargins(margin, margin, margin, margin);
        tv = new TextView(context);
        tv.setTextColor(ctext);
        tv.setText(titleId);
        LL.addView(tv, LP);

        ret = LL;

        return ret;
    }

    /////////////////////////////////////////////////////////////////////
    /**
     * 出力設定用のレイアウトを作成する
     */
    /////////////////////////////////////////////////////////////////////
    private LinearLayout createInfoLayout(final PlayData playData, int type){
        // Builds one output-setting row: a 100 dp title, a value text that takes the spare width,
        // and a 30 dp setting button. All three rows give their children the same ids, so lookups
        // must start from the row, found by its own id, as updateCtrlState does.
        LinearLayout ret = null;

        Context context = getContext();
        float d = Funcs.getDensity(context);
        int margin = (int)(d * 10);
        if(context == null)return null;

        LinearLayout.LayoutParams LP;
        LinearLayout LL;
        TextView tv;
        CustomButton btn;
        int id, name, button_id;

        ///////////////////////////////////////////////////////////
        //type-id,name,button_id
        ///////////////////////////////////////////////////////////
        switch(type){
            // Type picks the row id, title string and button id; any type other than 0 to 2 gets 0
            // for all three, and init only passes 0 to 2.
            case 0:
                id = R.id.dstinfo_type_fmt;
                name = R.string.dstfile_outfmt;
                button_id = R.id.btn_dstformat;
                break;
            case 1:
                id = R.id.dstinfo_type_path;
                name = R.string.dstfile_outfolder;
                button_id = R.id.btn_dstpath;
                break;
            case 2:
                id = R.id.dstinfo_type_file;
                name = R.string.dstfile_outputedfile;
                button_id = R.id.btn_dstfile;
                break;
            default:
                id = 0;
                name = 0;
                button_id = 0;
                break;
        }


        ///////////////////////////////////////////////////////////
        //LL
        ///////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LL = new LinearLayout(context);
        LL.setId(id);
        LL.setOrientation(LinearLayout.HORIZONTAL);
        LL.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        LL.setLayoutParams(LP);

        ///////////////////////////////////////////////////////////
        //TITLE
        ///////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams(
                (int)(100 * d), ViewGroup.LayoutParams.WRAP_CONTENT);
        LP.weight = 1;
        LP.setMargins(margin, margin, margin, margin);
        tv = new TextView(context);
        tv.setId(R.id.dstinfo_value_title);
        tv.setText(name);
        LL.addView(tv, LP);

        ///////////////////////////////////////////////////////////
        //VALUE(TEXT)
        ///////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The very large weight lets the value text take almost all width left beside the title
        // and button.
        LP.weight = 10000000;
        LP.setMargins(margin, margin, margin, margin);
        tv = new TextView(context);
        // Left empty here; updateCtrlState writes the value once an item is displayed.
        tv.setText("");
        tv.setId(R.id.dstinfo_value_text);
        LL.addView(tv, LP);

        ///////////////////////////////////////////////////////////
        //BUTTON
        ///////////////////////////////////////////////////////////
        int size = (int)(30*d);
        LP = new LinearLayout.LayoutParams(size, size);
        LP.weight = 1;
        LP.setMargins(margin, margin, margin, margin);
        btn = new CustomButton(context);
        // The button id decides which handler mOnClickListener calls: format dialog, folder picker
        // or output-file menu.
        btn.setId(button_id);
        btn.setOnClickListener(mOnClickListener);
        btn.setBmp(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_setting), null, true);
        LL.addView(btn, LP);

        ret = LL;
        return ret;
    }


    /////////////////////////////////////////////////////////////////////
    /**
     * 入力ファイル情報用のレイアウトを作成する
     */
    /////////////////////////////////////////////////////////////////////
    private LinearLayout createSrcLayout(PlayData playData){
        // Builds the source row: a 40 dp icon on the left and, beside it, a bold title above a
        // line with the format info and the length.
        LinearLayout ret = null;

        Context context = getContext();

        float d = Funcs.getDensity(context);
        int margin = (int)(d * 10);

        if (context == null) return null;

        LinearLayout.LayoutParams LP;
        LinearLayout LL1, LL2;
        ImageView iv;
        TextView tv;


        ////////////////////////////////////////////////////////
        //LL1
        ////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LL1 = new LinearLayout(context);
        // updateCtrlState_Src finds this row by this id and then its icon, title, info and time
        // views by theirs.
        LL1.setId(R.id.srcinfo_type_info);
        LL1.setOrientation(LinearLayout.HORIZONTAL);
        LL1.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        LL1.setLayoutParams(LP);

        ////////////////////////////////////////////////////////
        //ICON
        ////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams((int)(40*d), (int)(40*d));
        // The icon weight 100 against 1000000 for the text block leaves the spare width to the
        // text.
        LP.weight = 100;
        LP.setMargins(margin, margin, margin, margin);
        iv = new ImageView(context);
        iv.setId(R.id.srcinfo_value_icon);
        LL1.addView(iv, LP);

        ////////////////////////////////////////////////////////
        //LL2
        ////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LP.weight = 1000000;
        LL2 = new LinearLayout(context);
        LL2.setOrientation(LinearLayout.VERTICAL);
        LL2.setGravity(Gravity.CENTER_VERTICAL);
        LL1.addView(LL2, LP);

        ////////////////////////////////////////////////////////
        //TITLE
        ////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Title text starts empty and is filled by updateCtrlState_Src.
        LP.setMargins(0, margin/4, margin, margin/4);
        tv = new TextView(context);
        tv.setId(R.id.srcinfo_value_title);
        tv.setTextSize(14f);

        tv.setTypeface(Typeface.DEFAULT_BOLD);
        LL2.addView(tv, LP);

        ////////////////////////////////////////////////////////
        //LL3
        ////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout LL3 = new LinearLayout(context);
        LL3.setOrientation(LinearLayout.HORIZONTAL);
        LL3.setGravity(Gravity.CENTER_VERTICAL);
        LL2.addView(LL3, LP);


        ////////////////////////////////////////////////////////
        //INFO
        ////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LP.weight = 10;
        // Info and time share their line by weights 10 and 30.
        LP.setMargins(0, 0, 0, margin/4);

        tv = new TextView(context);
        tv.setId(R.id.srcinfo_value_info);
        tv.setTextSize(11f);

        // Format info is filled from the item right away; title, icon and time wait for
        // updateCtrlState_Src.
        tv.setText(ResGetter.getDsdFormatInfo(playData));
        // Single line, cut with an ellipsis at the end when too long.
        tv.setSingleLine(true);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setHorizontallyScrolling(true);
        LL3.addView(tv, LP);

        ////////////////////////////////////////////////////////
        //TIME
        ////////////////////////////////////////////////////////
        LP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LP.weight = 30;
        LP.setMargins(0, 0, margin, margin/4);

        tv = new TextView(context);
        tv.setId(R.id.srcinfo_value_time);
        tv.setTextSize(11f);

        // Time starts empty and is filled with the item length by updateCtrlState_Src.
        tv.setText("");
        tv.setGravity(Gravity.RIGHT);
        tv.setSingleLine(true);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setHorizontallyScrolling(true);
        LL3.addView(tv, LP);


        ret = LL1;
        return ret;
    }

    /////////////////////////////////////////////////////////////////////
    /**再生状態表示の更新*/
    /////////////////////////////////////////////////////////////////////
    private void updateCtrlState(){

        // Length shows 0 when no item is displayed; the current time always comes from the player,
        // not from the slider.
        PlayData playData = mAppData.getPlayDataCurrent();

        //曲の長さ
        long time = 0;
        if(playData != null){
            time = playData.mLengthMs;
        }

        if (mTextView_Length != null) {
            mTextView_Length.setText(Funcs.getTimeStr(time, false));
        }

        if (mTextView_CurrentTime != null) {
            mTextView_CurrentTime.setText(Funcs.getTimeStr(mAppData.player_getcurrentpos(), false));
        }

        if (mCustomSlider != null){
            // Only redraws the slider; its position is set by COMMAND_ONPLAYING, the slider
            // itself, or the prev/next thread.
            mCustomSlider.invalidate();
        }

        // With no current item the output rows keep what they show.
        if(playData == null) return;

        // Each value is reached through its row id first, because every row uses the same id for
        // its value text.
        LinearLayout LL = (LinearLayout)findViewById(R.id.dstinfo_type_fmt);
        if(LL != null){
            TextView tv_value_text = (TextView)LL.findViewById(R.id.dstinfo_value_text);
            if(tv_value_text != null){
                // The format row shows the text for the item's mDstType setting.
                String s = ResGetter.getDsdDecSettingStr(getContext(), playData.mOutputSetting.mDstType);

                tv_value_text.setText(s);
            }
        }

        LL = (LinearLayout)findViewById(R.id.dstinfo_type_path);
        if(LL != null){
            TextView tv_value_text = (TextView)LL.findViewById(R.id.dstinfo_value_text);
            if(tv_value_text != null){
                tv_value_text.setText(playData.mOutputSetting.mPathDst);
            }
        }


        LL = (LinearLayout)findViewById(R.id.dstinfo_type_file);
        if(LL != null){
            TextView tv_value_text = (TextView)LL.findViewById(R.id.dstinfo_value_text);
            if(tv_value_text != null){
                // The file row shows only the file name of mDstFile, without its folder.
                String outputfile = Funcs.getFname(playData.mDstFile, false);
                tv_value_text.setText(outputfile);
            }
        }
    }


    /////////////////////////////////////////////////////////////////////
    /**曲情報表示の更新*/
    /////////////////////////////////////////////////////////////////////
    private void updateCtrlState_Src(int movedirection){

        // Returns without change when no item is displayed or when the displayed id is already in
        // mCurrentId_ui, so repeated COMMAND_CHANGESRC for one item neither redraws nor animates.
        PlayData playData = mAppData.getPlayDataCurrent();
        if(playData == null)return;

        if(playData.checkId(mCurrentId_ui))return;
        // The id is stored before drawing, so a later call for the same item stops at the check
        // above.
        mCurrentId_ui = playData.getId();

        ///////////////////////////////////////////////////////////
        //src
        ///////////////////////////////////////////////////////////
        LinearLayout LL = (LinearLayout)findViewById(R.id.srcinfo_type_info);
        if(LL != null){

            ImageView iv = (ImageView)LL.findViewById(R.id.srcinfo_value_icon);
            if(iv != null) {
                // Icon, title, info and length are all rewritten for the new item.
                int ico = ResGetter.getDsdFileIconId(playData);
                iv.setImageResource(ico);
            }

            TextView tv;

            tv = (TextView)LL.findViewById(R.id.srcinfo_value_title);
            if(tv != null) {
                tv.setText(playData.getName());
            }

            tv = (TextView)LL.findViewById(R.id.srcinfo_value_info);
            if(tv != null) {
                String srcinfo = ResGetter.getDsdFormatInfo(playData);
                tv.setText(srcinfo);
            }

            tv = (TextView)LL.findViewById(R.id.srcinfo_value_time);
            if(tv != null) {
                tv.setText(Funcs.getTimeStr(playData.mLengthMs, false));
            }
        }


        // A nonzero direction slides the upper block in from the side its sign picks; 0 redraws
        // without moving.
        if(movedirection != 0){
            setMoveAnimation(mLinearLayoutAnimation, movedirection);
        }

    }

    /////////////////////////////////////////////////////////////////////
    /**
     ボタンの表示状態を更新
     */
    /////////////////////////////////////////////////////////////////////
    private void updateButtonsState(){

        if(mButtonListMgr == null)return;

        // The player state is read once per refresh and applied to every button below.
        boolean isPause = mAppData.player_isPause();
        boolean isFireDst = mAppData.player_isFireDstMode();
        boolean isPlaying = mAppData.player_isThreadExecuting();
        // True when the displayed item is the one the play list, and so the player, treats as
        // current.
        boolean isCurrent
                = PlayData.isEqual(mAppData.getPlayListMgr().getCurrentData(),
                mAppData.getPlayDataCurrent());



        // Fire-dst mode counts only while the player thread runs.
        if(!isPlaying){
            isFireDst = false;
        }

        boolean isExists_NextSong;
        boolean isExists_PrevSong;
        mAppData.getPlayListMgr().size();

        // Prev and next are disabled only when some other item is playing; if the displayed item
        // is current, or nothing plays, both are enabled.
        isExists_NextSong = isCurrent || !isPlaying;
        isExists_PrevSong = isCurrent || !isPlaying;

        for (int i = 0; i < mButtonListMgr.size(); i++) {
            CustomButton btn = mButtonListMgr.get(i);
            if (btn == null) continue;

            boolean isEnable = true;
            int stringId = 0;
            int bmpId = 0;

            switch (btn.getId()) {

                case R.id.btn_next:
                    isEnable = isExists_NextSong;
                    stringId = R.string.btn_next;
                    bmpId = R.drawable.icon_next;
                    break;
                case R.id.btn_prev:
                    isEnable = isExists_PrevSong;
                    stringId = R.string.btn_prev;
                    bmpId = R.drawable.icon_prev;
                    break;

                // Stop is shown only when this item is actively playing: thread running, not
                // paused, and current; otherwise play is shown. The button is enabled in both
                // cases.
                case R.id.btn_playstop:
                    if (isPlaying
                            && !isPause
                            && isCurrent) {
                        isEnable = true;
                        stringId = R.string.btn_playstop;
                        bmpId = R.drawable.icon_stop;
                    } else {
                        isEnable = true;
                        stringId = R.string.btn_play;
                        bmpId = R.drawable.icon_play;
                    }
                    break;
            }

            // In fire-dst mode every button is enabled, overriding the prev/next rule.
            if (isFireDst) {
                isEnable = true;
            }


            btn.setVisibility(View.VISIBLE);
            if (stringId != 0) {
                String sParam = Tools.getResString(stringId, getContext());
                btn.setText(sParam);
            }

            //ビットマップ設定
            Bitmap bmp = null;
            if (bmpId != 0) {
                // The icon bitmap is decoded from resources again on every refresh; a failed
                // decode keeps the old icon.
                bmp = BitmapFactory.decodeResource(getContext().getResources(), bmpId);
            }
            if (bmp != null) {
                btn.setBmp(bmp, null, true);
            }

            //enable設定
            btn.setEnabled(isEnable);

            //invalidate
            btn.invalidate();
        }
    }

    ///////////////////////////////////////////////////////////
    /**ボタンの処理*/
    ///////////////////////////////////////////////////////////
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        // Dispatches by view id for the three row setting buttons and the three bottom buttons;
        // other ids are ignored.
        public void onClick(View v){
            switch(v.getId()){
                case R.id.btn_dstformat:
                    onButtonDstFormat();
                    break;
                case R.id.btn_dstpath:
                    onButtonDstPath();
                    break;
                case R.id.btn_dstfile:
                    onButtonDstFile();
                    break;
                case R.id.btn_prev:
                    onButtonPrevNext(-1);
                    break;
                case R.id.btn_next:
                    onButtonPrevNext(1);
                    break;

                case R.id.btn_playstop:
                    onButtonPlayPause();
                    break;
            }
        }
    };

    /**
     * Moves to the previous (dir = -1) or next (dir = 1) item on a new thread, because it waits
     * for the player to stop by sleeping.
     */
    private void onButtonPrevNext(final int dir){
        ToolDbg.logout("onButtonPrevNext " + dir);

        Thread th = new Thread(){
            public void run(){
                boolean isPause = mAppData.player_isPause();
                boolean isFireDst = mAppData.player_isFireDstMode();
                boolean isPlaying = mAppData.player_isThreadExecuting();

                PlayData playData_list = mAppData.getPlayListMgr().getCurrentData();
                PlayData playData_cur = mAppData.getPlayDataCurrent();

                PlayData.isEqual(playData_list,
                        playData_cur);


                // True when the item was playing and not paused before the press; decides below
                // whether the new item starts paused.
                boolean isPlayingOrg = (isPlaying && !isPause);


                if (!isPlaying) {
                    isFireDst = false;
                }

                // In fire-dst mode with the player running the press is ignored.
                if (isFireDst) {
                    return;
                }

                if (playData_cur == null) return;

                //とりあえず曲を止める
                mAppData.player_stop();

                // Waits up to 100 rounds of 10 ms, about one second, for the player thread to end,
                // then goes on even if it has not.
                for (int i = 100; mAppData.player_isThreadExecuting() && i > 0; i--) {
                    ToolDbg.logout("player_isThreadExecuting->true  " + i);
                    Funcs.sleep(10);
                }

                mCustomSlider.setPos(0);//スライダー位置を戻す

                //選択画面と表示画面の合わせ
                mAppData.getPlayListMgr().setCurrentDataId(playData_cur.getId());
                mAppData.getPlayListMgr().moveNext(dir, true);
                mAppData.getPlayListMgr().save();

                // The displayed item follows the list to the new current item.
                mAppData.setPlayDataCurrent(mAppData.getPlayListMgr().getCurrentData());

                // Pause is requested before player_play below only when nothing was actively
                // playing before the press.
                if (!isPlayingOrg) {
                    mAppData.player_pause();
                }

                //切り替えのアニメーション用に曲情報の更新を行う
                ToolDbg.logout("Def.COMMAND_CHANGESRC  " + dir);
                // dir as p1 makes the new item slide in from the matching side; the new id lets
                // updateCtrlState_Src redraw.
                mAppData.sendCommand(Def.COMMAND_CHANGESRC, dir,0,null,100);

                //再生を復帰
                mAppData.player_play();

                mAppData.sendCommand(Def.COMMAND_INVALIDATE,0,0,null,100);
            }
        };

        th.start();
    }

    /**
     * Starts, pauses or resumes the displayed item on a new thread, since the switch to another
     * item waits on the player thread by sleeping.
     */
    private void onButtonPlayPause(){
        Thread th = new Thread(){
            public void run(){
                boolean isPause = mAppData.player_isPause();
                boolean isFireDst = mAppData.player_isFireDstMode();
                boolean isPlaying = mAppData.player_isThreadExecuting();

                PlayData playData_list = mAppData.getPlayListMgr().getCurrentData();
                PlayData playData_cur = mAppData.getPlayDataCurrent();

                boolean isCurrent
                        = PlayData.isEqual(playData_list,
                        playData_cur);


                if (!isPlaying) {
                    isFireDst = false;
                }

                if (isFireDst) {
                    return;
                }

                // The slider position is read before any change, so playback starts or resumes
                // where the slider sits.
                int currentTime = getSliderTime();

                // Actively playing the displayed item: the press pauses it.
                if (isPlaying && !isPause && isCurrent) {
                    //一時停止
                    mAppData.player_pause();

                } else {
                    // Another item is current: stop the player if it runs and wait about one
                    // second, point the list at the displayed item, save, seek to the slider time,
                    // and play.
                    if (!isCurrent) {//他の曲のときは停止要求
                        if (isPlaying) {
                            ToolDbg.logout("other play");
                            mAppData.player_stop();

                            for (int i = 100; mAppData.player_isThreadExecuting() && i > 0; i--) {
                                ToolDbg.logout("player_isThreadExecuting->true  " + i);
                                Funcs.sleep(10);
                            }
                        }
                        mAppData.getPlayListMgr().setCurrentDataId(playData_cur != null ? playData_cur.getId() : null);
                        mAppData.getPlayListMgr().save();

                        mAppData.player_setcurrentpos(currentTime);
                        mAppData.player_play();
                        // Waits up to about one second for the player thread to start, so the
                        // COMMAND_INVALIDATE at the end is more likely to draw the running state.
                        for (int i = 100; !mAppData.player_isThreadExecuting() && i > 0; i--) {
                            ToolDbg.logout("2-player_isThreadExecuting->true  " + i);
                            Funcs.sleep(10);
                        }
                    } else {
                        // Same item but the player thread is not running: start it from the slider
                        // time just as above, without a stop first.
                        if (!isPlaying) {//まだ再生していないときは普通に再生
                            mAppData.getPlayListMgr().setCurrentDataId(playData_cur != null ? playData_cur.getId() : null);
                            mAppData.getPlayListMgr().save();

                            mAppData.player_setcurrentpos(currentTime);

                            mAppData.player_play();
                            for (int i = 100; !mAppData.player_isThreadExecuting() && i > 0; i--) {
                                ToolDbg.logout("3-player_isThreadExecuting->true  " + i);
                                Funcs.sleep(10);
                            }

                        } else {//まだ再生中の場合

                            // Paused on the same item: seek to the slider time first, so a slider
                            // moved during the pause takes effect on resume.
                            if (isPause) {//一時停止状態からの再開
                                mAppData.player_setcurrentpos(currentTime);
                                mAppData.player_resume();
                            } else {//一時停止
                                mAppData.player_pause();
                            }
                        }
                    }
                }

                // Buttons and labels are refreshed through the command queue after every path
                // except the fire-dst early return.
                mAppData.sendCommand(Def.COMMAND_INVALIDATE,0,0,null,100);
            }
        };

        th.start();
    }

    /////////////////////////////////////////////////////////////////////
    /**
     * 出力形式の設定ボタン
     */
    /////////////////////////////////////////////////////////////////////
    private void onButtonDstFormat(){

        PlayData playData = mAppData.getPlayDataCurrent();
        if(playData != null){
            // The sample rate picks which decode setting list the dialog offers; only the three
            // types handled below show a dialog, any other leaves dsdFormat at 0 and nothing
            // happens.
            int dsdtype = ResGetter.getDsdType(playData.mDsdSampleRate);

            //サンプルレートからDSD64/128/256の形式を決める
            int dsdFormat = 0;
            switch(dsdtype){
                case DefAudio.DSDSAMPLERATE_28:
                    dsdFormat = ItemListApp.SETTING_DSD28DEC;
                    break;
                case DefAudio.DSDSAMPLERATE_56:
                    dsdFormat = ItemListApp.SETTING_DSD56DEC;
                    break;
                case DefAudio.DSDSAMPLERATE_112:
                    dsdFormat = ItemListApp.SETTING_DSD112DEC;
                    break;
            }

            if(dsdFormat != 0) {
                // The item starts with the current mDstType as its value, so the dialog opens with
                // it selected.
                Item item = ItemListApp.createItem_decsetting(getContext(), dsdFormat,
                        playData.mOutputSetting.mDstType);

                mItemSingleChoiceDlgMgr.showSingleChoiceDlg(item,
                        new ItemSingleChoiceDlgMgr.OnSelectedItem(){
                            public void onSelect(int which, Item item){
                                // A cancel (which below 0) or a pick equal to the current value
                                // changes nothing.
                                if(which>=0 && item.mValueInt != item.mSelectValueList.get(which).mValue){
                                    item.mValueInt = item.mSelectValueList.get(which).mValue;
                                    item.mValueDescription = item.mSelectValueList.get(which).mTitle;

                                    PlayData playData_ui = mAppData.getPlayDataCurrent();
                                    if (playData_ui != null) {
                                        // As with the folder, both the displayed object and the
                                        // list's entry are updated, and saving and redrawing
                                        // happen only when the list entry exists.
                                        playData_ui.mOutputSetting.mDstType = item.mValueInt;

                                        PlayData playData_list = mAppData.getPlayListMgr().getByDataId(playData_ui.getId());
                                        if (playData_list != null) {
                                            playData_list.mOutputSetting.mDstType = item.mValueInt;

                                            mAppData.getPlayListMgr().save();
                                            mAppData.sendCommand(Def.COMMAND_INVALIDATE);
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    /**
     * 出力設定のパス設定ボタン
     */
    /////////////////////////////////////////////////////////////////////
    private void onButtonDstPath(){

        PlayData playData = mAppData.getPlayDataCurrent();
        if(playData == null){
        }else{
            // The current folder is passed as the picker's start path; the chosen one returns with
            // REQCODE_SELECTFOLDER and is handled in onActivityResult_2.
            String path = playData.mOutputSetting.mPathDst;

            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra(Def.KEY_FLISTTYPE, Def.FLISTTYPE_DSTFOLDERSEL);
            intent.putExtra(Def.KEY_PATH, path);
            Activity act = mAppData.getActivity();
            act.startActivityForResult(intent, Def.REQCODE_SELECTFOLDER);
        }
    }

    /////////////////////////////////////////////////////////////////////
    /**
     * 出力設定のファイルボタン
     */
    /////////////////////////////////////////////////////////////////////
    private void onButtonDstFile(){

        PlayData playData = mAppData.getPlayDataCurrent();
        if(playData == null){
        }else{
            // The output counts as present only when mDstFile is set and names a regular file.
            boolean isValid = true;

            if(Tools.isVoidStr(playData.mDstFile)){
                isValid = false;
            }else{
                File file = new File(playData.mDstFile);
                if(!file.isFile() || !file.isFile()){
                    isValid = false;
                }
            }

            if(isValid){
                //開く or 削除 のメニュー表示
                mMenuDlgMgr.clear();
                mMenuDlgMgr.addItem(
                        Tools.getResString(R.string.menu_open, getContext()),Def.MENUID_OPEN);
                mMenuDlgMgr.addItem(
                        Tools.getResString(R.string.menu_delete, getContext()),Def.MENUID_DELETE);

                // The menu title is the output file name; playData is handed to showMenu and comes
                // back as param in onSelect.
                mMenuDlgMgr.showMenu(Funcs.getFname(playData.mDstFile, false),
                        new MenuDlgMgr.OnSelectListener(){
                            public void onSelect(int resultid, Object param){
                                if(resultid >= 0){
                                    PlayData playData = (PlayData)param;
                                    if(playData != null) {
                                        switch (resultid) {
                                            case Def.MENUID_OPEN://open
                                                FileAction.open(mAppData.getActivity(), new File(playData.mDstFile));
                                                break;

                                            case Def.MENUID_DELETE://delete
                                                // Delete does not happen here: it posts
                                                // COMMAND_ASK_ANDDEL_DSTFILE, which asks for
                                                // confirmation first.
                                                mAppData.sendCommand(
                                                        Def.COMMAND_ASK_ANDDEL_DSTFILE, 0,0,playData,10);
                                                break;
                                        }
                                    }
                                }
                            }
                        }, playData
                );
            }else{
                // Without an output file only a message dialog is shown.
                mAppData.getDlgboxMgr().showDlg(R.string.nodstfile, R.string.confirm);
            }
        }
    }

    private CustomSlider.OnSliderListener mOnSlider = new CustomSlider.OnSliderListener(){
        public void onEnd(int p){
            // The time is stamped before the seek so the COMMAND_ONPLAYING drop window starts at
            // the release.
            mSliderOnEndTime = System.currentTimeMillis();

            PlayData playData = mAppData.getPlayDataCurrent();
            if(playData != null){
                // Slider value to milliseconds: length 180000 ms, p = 250 of range 1000 gives
                // 45000; the double cast on the length keeps the product from overflowing int.
                int mSec = (int)((double)playData.mLengthMs * p / mCustomSlider.getRangeMax());
                mAppData.player_setcurrentpos(mSec);
            }
        }

        public void onDrag(int p){
            PlayData playData = mAppData.getPlayDataCurrent();
            if(playData != null){
                if(mTextView_CurrentTime != null){
                    // While dragging only the label follows the thumb; the player seeks on release
                    // in onEnd.
                    int mSec = (int)((double)playData.mLengthMs * (double)p / (double)mCustomSlider.getRangeMax());
                    mTextView_CurrentTime.setText(Funcs.getTimeStr(mSec, false));
                }
            }
        }
    };

    /////////////////////////////////////////////////////////////////////
    /**
     * 画面遷移アニメーションを行う
     */
    /////////////////////////////////////////////////////////////////////
    private void setMoveAnimation(View v, int direction){
        // Starts the slide on the given view; a null animation is skipped.
        TranslateAnimation ta = createMoveAnimation(direction);
        if(ta != null){
            v.startAnimation(ta);
        }
    }
    /////////////////////////////////////////////////////////////////////
    /**
     * 画面遷移アニメーションを作成する
     */
    /////////////////////////////////////////////////////////////////////
    private TranslateAnimation createMoveAnimation(int direction){
        ToolDbg.logout("createMoveAnimation " + direction);
        TranslateAnimation ta;

        float fromxdelta = 0;
        float toxdelta = 0;
        float fromydelta = 0;
        float toydelta = 0;

        // The sign picks the side: 1 or any positive direction starts one own width to the right,
        // a negative one starts one width to the left, and 0 falls in the positive case.
        float kakudo = 1;
        if(direction<0){
            kakudo = -1;
        }
        fromxdelta = kakudo;
        toxdelta = 0;


        // Offsets are relative to the view's own size, so the slide always covers exactly one
        // width whatever the screen size.
        ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromxdelta,
                Animation.RELATIVE_TO_SELF, toxdelta,
                Animation.RELATIVE_TO_SELF, fromydelta,
                Animation.RELATIVE_TO_SELF, toydelta
        );
        ta.setDuration(200);
        ta.setRepeatCount(0);
        // The animation runs once for 200 ms and, with fill-after, stays at its end offset of 0,
        // the view's normal place.
        ta.setFillAfter(true);

        return ta;
    }

}
