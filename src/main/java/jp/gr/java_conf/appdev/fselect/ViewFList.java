/*
 * Builds the folder-picker screen and lets the user move through folders and return one. From top
 * to bottom it stacks a title area, a file list, a row of buttons and, when there is an ad
 * manager, an ad strip. updateFileList fills the shared mFileList and sets mCurrentFolder. The
 * list adapter, the item-click handler and the button handler all read that folder. Tapping a
 * folder navigates into it. The select button returns the current folder's path through the
 * activity result and sends COMMAND_EXIT. In FLISTTYPE_DSTFOLDERSEL mode, select also checks write
 * access, and an extra button can create a subfolder.
 */
package jp.gr.java_conf.appdev.fselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.common.ButtonListMgr;
import jp.gr.java_conf.appdev.common.CustomButton;
import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.ToolFileList;
import jp.gr.java_conf.appdev.tools.Tools;

public class ViewFList extends LinearLayout {
    /* オブジェクト */
    private AppData                 mAppData        = null;
    /**
     * Every adapter is backed by this same list. updateFileList clears and refills it before it
     * attaches a new adapter.
     */
    private List<File>              mFileList       = new ArrayList<>();
    private ListView                mListView       = null;
    /**
     * Set by updateFileList. The adapter uses it for the ".." caption, and select and make-folder
     * use it as their target.
     */
    private File                    mCurrentFolder  = null;
    private TextView                mTextViewHeader = null;
    private ButtonListMgr           mButtonListMgr  = null;
    /** ダイアログマネージャ */
    private DlgboxMgr               mDlgboxMgr      = null;

    public ViewFList(Context context, AppData appData)
    {
        super(context);

        mAppData    = appData;
        mDlgboxMgr  = new DlgboxMgr(getContext());

        init();
    }

    private void init()
    {
        Context                     context         = getContext();

        if (context != null) {
            // Margins are in pixels, scaled by density. For example, a density of 2.0 gives a 6 px
            // margin.
            float             density         = Funcs.getDensity(context);
            int               marginCtrls     = (int)(3 * density);
            int               bkcolor1        = Funcs.getColor(context, R.color.ctrlsbase);           // コントローラ領域背景色
            int               text1           = Funcs.getColor(context, R.color.ctrlsbase_text);              // コントローラ領域テキスト
            int               bkcolor2        = Funcs.getColor(context, R.color.titlesbase);             // タイトル領域背景色
            int               text2           = Funcs.getColor(context, R.color.titlesbase_text);         // タイトル領域テキスト

            setOrientation(VERTICAL);
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            setBackButtonVisiblity(true);

            /* TitleView and File list View */
            LinearLayout.LayoutParams   lprms1  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Together with the list's weight of 100000, a weight of 1 here gives the list almost
            // all of the leftover height.
            lprms1.weight   = 1;
            LinearLayout    linearTitles    = new LinearLayout(context);
            linearTitles.setOrientation(LinearLayout.VERTICAL);
            linearTitles.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            linearTitles.setBackgroundColor(bkcolor2);
            addView(linearTitles, lprms1);

            /* TitleView */
            TextView            txtTitle1   = new TextView(context);
            LinearLayout.LayoutParams   lprmsTitle1   = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lprmsTitle1.setMargins(marginCtrls, marginCtrls, marginCtrls, 0);
            // The heading depends on the list type. FLISTTYPE_DSTFOLDERSEL gets the destination
            // text, and every other type gets the source text.
            if (mAppData.getFListType() == Def.FLISTTYPE_DSTFOLDERSEL) {
                txtTitle1.setText(R.string.msg_select_dst_dir);
            } else {
                txtTitle1.setText(R.string.msg_select_dsd_dir);
            }
            txtTitle1.setTextColor(text2);
            linearTitles.addView(txtTitle1, lprmsTitle1);
            LinearLayout.LayoutParams lprmsTitle2   = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lprmsTitle2.setMargins(marginCtrls, marginCtrls, marginCtrls, marginCtrls);
            TextView             txtFilePath = new TextView(context);
            txtFilePath.setTextColor(text2);
            linearTitles.addView(txtFilePath, lprmsTitle2);
            // Kept so that setHeaderText can show the current folder's absolute path on this line.
            mTextViewHeader = txtFilePath;

            /* File list View */
            LinearLayout.LayoutParams  lprms2  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lprms2.weight   = 100000;
            ListView    listView    = new ListView(context);
            listView.setSelector(getContext().getResources().getDrawable(R.drawable.listviewselector));
            listView.setDividerHeight(1);
            addView(listView, lprms2);
            mListView   = listView;
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Items are File objects from mFileList. This includes the parent entry, which
                    // is a directory, so tapping it moves up one level.
                    File    f   = (File)((ListView)parent).getItemAtPosition(position);
                    if (f != null)
                        if (f.isDirectory()) {
                            updateFileList(f);
                        }
                }
            });

            /* Controller View */
            LinearLayout.LayoutParams  lprms3  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lprms3.weight   = 1;

            /* コントローラ領域作成 */
            LinearLayout    linearCtrls    = new LinearLayout(context);
            linearCtrls.setOrientation(LinearLayout.HORIZONTAL);
            linearCtrls.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            linearCtrls.setBackgroundColor(bkcolor1);
            addView(linearCtrls, lprms3);

            /* ボタン配置 */
            int         ids[];
            int         icons[];
            int         captions[];
            // The three arrays run in parallel by index. The destination mode adds a make-folder
            // button ahead of cancel and select.
            if (mAppData.getFListType() == Def.FLISTTYPE_DSTFOLDERSEL) {
                ids      = new int[]{R.id.btn_mkdir, R.id.btn_cancel, R.id.btn_select};
                icons    = new int[]{R.drawable.icon_open, R.drawable.icon_delete, R.drawable.icon_select};
                captions = new int[]{R.string.btn_mkdir, R.string.btn_cancel, R.string.btn_select};
            } else {
                ids      = new int[]{R.id.btn_cancel, R.id.btn_select};
                icons    = new int[]{R.drawable.icon_delete, R.drawable.icon_select};
                captions = new int[]{R.string.btn_cancel, R.string.btn_select};
            }

            /* リストでボタンを作成 */
            mButtonListMgr  = new ButtonListMgr(context);
            mButtonListMgr.init(linearCtrls, mOnClickListener);
            for (int cnt1 = 0; cnt1 < ids.length; cnt1++) {
                // The second argument is true only for the last button, for example index 2 when
                // there are three buttons.
                CustomButton    btn = mButtonListMgr.addButton(ids[cnt1], cnt1 == ids.length - 1);
                if (btn != null) {
                    Bitmap  bmp = null;
                    // An icon id of 0 leaves the bitmap null.
                    if (icons[cnt1] != 0) {
                        bmp = BitmapFactory.decodeResource(getContext().getResources(), icons[cnt1]);
                    }
                    btn.setBmp(bmp, null, true);
                    btn.setText(Tools.getResString(captions[cnt1], getContext()));
                    btn.setTextColor(text1);
                }
            }

            /* 広告表示用レイアウト */
            if (mAppData.getAdMgr() != null) {
                // The 4 px is added after scaling. For example, a density of 2.0 and an ad height
                // of 50 give (int)(100 + 4) = 104 px.
                LinearLayout.LayoutParams   lprms9  = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(density * mAppData.getAdMgr().getAdHeight() + 4));
                lprms9.weight = 1;
                lprms9.setMargins(0, 0, 0, 0);
                LinearLayout                adViewLayout    = new LinearLayout(context);
                adViewLayout.setOrientation(LinearLayout.VERTICAL);
                adViewLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                adViewLayout.setBackgroundColor(Color.TRANSPARENT);
                adViewLayout.setBackgroundColor(Color.LTGRAY);
                addView(adViewLayout, lprms9);
                /* 広告表示用コントロール作成 */
                mAppData.getAdMgr().create(mAppData.getActivity(), adViewLayout);
                mAppData.getAdMgr().update(10L);
            }

            // The start folder is external storage, unless the intent's path names an existing
            // directory.
            File    dirRoot = Environment.getExternalStorageDirectory();
            String  defPath = mAppData.getInitPath();
            if (defPath != null) {
                File    f   = new File(defPath);
                if (f.isDirectory()) {
                    dirRoot = f;
                }
            }
            updateFileList(dirRoot);
        }
    }

    /**
    *******************************************************************************
    * Function  :void setBackButtonVisiblity(boolean visible)
    * Description: タイトルバーに戻るボタンを表示する
    * <p>
    * Parameters:
    *      visible : 表示モード trueなら表示、falseなら非表示
    * Returns   : なし
    * Notes     : なし
    *******************************************************************************
    */
    public void setBackButtonVisiblity(boolean visible) {
        ActionBar   actionBar   = mAppData.getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    /**
    *******************************************************************************
    * Function  :void updateFileList(File folder)
    * Description: リストビューに表示するファイルリストの表示を更新する
    * <p>
    * Parameters:
    *      folder : 表示するフォルダ
    * Returns   : なし
    * Notes     : なし
    *******************************************************************************
    */
    private void updateFileList(File folder)
    {
        // The list is cleared first, so a null folder ends up with an empty list and an empty
        // header.
        mFileList.clear();

        if (folder != null) {
            if (folder.getAbsolutePath() != null) {
                // The folder is recorded even when it is not a directory. In that case the list
                // stays empty, but select would still return that path.
                mCurrentFolder  = folder;
                if (folder.isDirectory()) {
                    File    dirUp   = folder.getParentFile();
                    if (dirUp != null) {
                        File    dir2    = Environment.getExternalStorageDirectory();
                        boolean flAdd   = true;
                        if (dir2 != null) {
                            if (dir2.getAbsolutePath() != null) {
                                // No parent entry is added while the external storage directory
                                // itself is shown, so the user cannot move above it. A folder with
                                // no parent gets no parent entry either.
                                if (dir2.getAbsolutePath().equals(folder.getAbsolutePath())) {
                                    flAdd   = false;
                                }
                            }
                        }
                        if (flAdd)
                            mFileList.add(dirUp);
                    }

                    // The parent entry, if any, comes first, and the folder's entries returned by
                    // ToolFileList.GetFileList follow it.
                    File[]  list    = ToolFileList.GetFileList(folder.getAbsolutePath(), false);
                    if (list != null) {
                        for (File f : list) {
                            mFileList.add(f);
                        }
                    }
                }
            }
        }

        // A fresh adapter is attached on every refresh rather than notifying the old one.
        FileListAdapter adp = new FileListAdapter(getContext(), mFileList);
        mListView.setAdapter(adp);
        setHeaderText(folder != null ? folder.getAbsolutePath() : "");
    }

    /**
    *******************************************************************************
    * Function  :setHeaderText()
    * Description: ヘッダーのテキストを設定する
    * <p>
    * Parameters:
    *      text : 設定するテキスト
    * Returns   : なし
    * Notes     : なし
    *******************************************************************************
    */
    private void setHeaderText(String text)
    {
        if (mTextViewHeader != null) {
            // A null header view is ignored. It can only be null before init has created it.
            mTextViewHeader.setText(text);

        }
    }

    /**
    *******************************************************************************
    * Class     :FileListAdapter
    * Description: リストビューにファイルを表示するアダプタ
    *******************************************************************************
    */
    public class FileListAdapter extends ArrayAdapter<File>
    {
        /**
         * Used to inflate each row from R.layout.listitem_file.
         */
        LayoutInflater  mInflater = null;

        public FileListAdapter(@NonNull Context context, List<File> listData) {
            super(context, 0, listData);

            mInflater   = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            File        item    = getItem(position);
            if (item != null) {
                convertView = mInflater.inflate(R.layout.listitem_file, null);

                ImageView   imgView = (ImageView)convertView.findViewById(R.id.imageView_file);
                if (imgView != null) {
                    // The icon is chosen by isDirectory: directories get the folder image and
                    // everything else gets the file image.
                    imgView.setImageResource(item.isDirectory() ? R.drawable.folder : R.drawable.file);
                }

                TextView    textView = (TextView) convertView.findViewById(R.id.textview_filename);
                if (textView != null) {
                    String  caption = item.getName();
                    if (mCurrentFolder != null)
                        if (mCurrentFolder.getParentFile() != null)
                            if (mCurrentFolder.getParentFile().equals(item)) {
                                caption = "..";
                            }
                    textView.setText(caption);
                }
            }
            return convertView;
        }
    }

    /*
     *******************************************************************************
     * ボタンクリック
     *******************************************************************************
     */
    private OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.btn_select:
                    if (mCurrentFolder != null) {
                        boolean flError = false;
                        // In destination mode a folder that cannot be written shows an error
                        // dialog. The screen stays open so the user can pick another folder.
                        if (mAppData.getFListType() == Def.FLISTTYPE_DSTFOLDERSEL) {
                            if (!mCurrentFolder.canWrite()) {
                                flError = true;
                                mDlgboxMgr.showDlg(R.string.error_cannotwrite_selectotherfolder, R.string.error);
                            }
                        }

                        if (!flError) {
                            Intent it = new Intent();
                            // The caller receives the absolute path under Def.KEY_PATH. The
                            // RESULT_OK set here replaces the cancel that AppData set at startup.
                            it.putExtra(Def.KEY_PATH, mCurrentFolder.getAbsolutePath());
                            mAppData.getActivity().setResult(Activity.RESULT_OK, it);

                            /* 選択したので終了 */
                            mAppData.sendCommand(Def.COMMAND_EXIT);
                        }
                    }
                    break;
                case R.id.btn_cancel:
                    /* 選択しないので終了 */
                    mAppData.sendCommand(Def.COMMAND_EXIT);
                    break;
                case R.id.btn_mkdir:

                    // The shared dialog parameters are reset first so that no field from an
                    // earlier dialog carries over. Then they are set up as a text-input dialog.
                    mDlgboxMgr.mDlgParamsInit.reset();
                    mDlgboxMgr.mDlgParamsInit.mDlgType  = DlgboxMgr.DLGTYPE_INPUTTEXT;
                    mDlgboxMgr.mDlgParamsInit.mTitle    = Tools.getResString(R.string.newfoldername, getContext());

                    mDlgboxMgr.showDlg(mDlgboxMgr.mDlgParamsInit, new DlgboxMgr.OnCloseListener() {
                        @Override
                        public void onClose(DlgboxMgr.DlgParams dlgParams, boolean flOK)
                        {
                            if (flOK) {
                                // Nothing happens if the dialog is cancelled or if Tools.isVoidStr
                                // rejects the entered name.
                                if (!Tools.isVoidStr(dlgParams.mValueStr)) {
                                    if (mCurrentFolder != null) {
                                        boolean flDone = false;
                                        try {
                                            // mkdir returns false if the folder already exists or
                                            // cannot be created. An exception also leaves flDone
                                            // false, so every failure leads to the error toast.
                                            flDone = new File(mCurrentFolder, dlgParams.mValueStr).mkdir();
                                        }
                                        catch (Exception e) {
                                        }
                                        if (flDone) {
                                            Tools.showToast(R.string.makedfolder, getContext());
                                            // The listing is reloaded so that the new folder
                                            // appears in the current folder.
                                            updateFileList(mCurrentFolder);
                                        } else {
                                            Tools.showToast(R.string.error, getContext());
                                        }
                                    }
                                }
                            }
                        }
                    });
                    break;
            }
        }
    };

}
