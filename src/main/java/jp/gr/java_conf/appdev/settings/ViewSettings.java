/*
 * Builds the settings screen as a vertical layout with a colored title bar, a ListView over the
 * saved ItemListApp entries, and an optional ad strip at the bottom. The adapter wraps the same
 * ItemListApp object that the handlers edit. Every change writes the item's fields, saves the
 * whole list, and redraws the rows with notifyDataSetChanged. A tap is dispatched on the item's
 * tap action: a single-choice dialog, the app info box, a folder-picker activity, or the GDPR
 * consent form. The folder picker returns through onActivityResult_2, which the hosting activity
 * has to call with its results.
 */
package jp.gr.java_conf.appdev.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.settings.data.Item;
import jp.gr.java_conf.appdev.settings.data.ItemListApp;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * 設定画面View
 */
public class ViewSettings extends LinearLayout {
    //-----------------------------------------------------
    // 変数郡
    //-----------------------------------------------------
    private AppData mAppData = null;
    private ListView mListView = null;
    /**
     * Loaded once in init, and shared by reference with the list adapter, so field edits show up
     * after a redraw.
     */
    private ItemListApp mItemList = null;
    private DlgboxMgr mDlgboxMgr = null;
    private AppInfo mAppInfo = null;
    /**
     * The dialog managers are built before init, but they are only used later from tap handlers.
     */
    private ItemSingleChoiceDlgMgr mItemSingleChoiceDlgMgr = null;

    //-----------------------------------------------------
    // 操作関数
    //-----------------------------------------------------
    /*-------------------------------------
        コンストラクタ
    -------------------------------------*/
    public ViewSettings(Context context, AppData appData) {
        super(context);

        mAppData = appData;
        mDlgboxMgr = new DlgboxMgr(getContext());
        mAppInfo = new AppInfo(getContext());
        mItemSingleChoiceDlgMgr = new ItemSingleChoiceDlgMgr(getContext());

        // Needs mAppData to be set first, because init reads its GDPR manager, ad manager and
        // activity.
        init();
    }

    /*-------------------------------------
        初期化
    -------------------------------------*/
    private void init() {
        final Context context = getContext();
        if(context != null) {
            // load rebuilds the items through setDefaultValue, so items have to be fetched after
            // this call and not before it.
            mItemList = new ItemListApp(context);
            mItemList.load();

            // GDPR設定状況により、GDPR表示ボタンの表示有効/無効を切り替える
            boolean gdprSwitch = mAppData.getGDPRReqMgr().getCurrentNeedConsent() == 1;
            // The GDPR row stays in the list when hidden: ItemView just adds no children for it,
            // which leaves an empty row.
            Item item = mItemList.getById(ItemListApp.SETTING_GDPR);
            if(item != null) {
                item.mVisible = gdprSwitch;
            }

            final float density = Funcs.getDensity(context);
            // Twice a 5dp gap; for example, a density of 2.0 gives (int)(5 * 2.0 * 2) = 20 pixels.
            final int margin = (int)(5.0f * density * 2);

            final int titleBackColor = Funcs.getColor(context, R.color.titlesbase);
            final int titleTextColor = Funcs.getColor(context, R.color.titlesbase_text);

            setOrientation(VERTICAL);
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // Shows the action bar's up arrow while this view is active.
            setBackButtonVisiblity(true);

            // タイトル領域
            LayoutParams titleAreaLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            titleAreaLP.weight = 1.0f;
            LinearLayout titleLayout = new LinearLayout(context);
            {
                titleLayout.setOrientation(VERTICAL);
                titleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleLayout.setBackgroundColor(titleBackColor);
                addView(titleLayout, titleAreaLP);
            }

            LayoutParams titleLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            titleLP.setMargins(margin, margin, margin, margin);
            TextView titleText = new TextView(context);
            {
                titleText.setTextColor(titleTextColor);
                titleText.setText(R.string.setting);
                titleLayout.addView(titleText, titleLP);
            }

            // 設定リスト領域
            LayoutParams listViewLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            // Against the weight of 1 on the title and ad areas, this huge weight gives nearly all
            // the spare height to the list.
            listViewLP.weight = 100000.0f;

            final ListView listView = new ListView(context);
            {
                // リストアイテムセレクタ
                listView.setSelector(getContext().getResources().getDrawable(R.drawable.listviewselector));
                // Draws a 1-pixel line between rows.
                listView.setDividerHeight(1);

                addView(listView, listViewLP);
                mListView = listView;
            }

            // Taps on title rows never arrive here, because the adapter's isEnabled returns false
            // for them.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView listView = (ListView)parent;
                    Item item = (Item)listView.getItemAtPosition(position);
                    if(item != null) {
                        // クリック時処理
                        onListItemClick(item);
                    }
                }
            });

            // 広告領域
            if(mAppData.getAdMgr() != null) {
                // The ad height is scaled by density plus 4 pixels; for example, a height of 50 at
                // density 2.0 gives (int)(100 + 4) = 104 pixels.
                LayoutParams adLP = new LayoutParams(LayoutParams.FILL_PARENT, (int)(mAppData.getAdMgr().getAdHeight() * density + 4.0f));
                adLP.weight = 1.0f;
                adLP.setMargins(0, 0, 0, 0);
                LinearLayout adLayout = new LinearLayout(context);
                adLayout.setOrientation(VERTICAL);
                adLayout.setGravity(Gravity.CENTER);
                adLayout.setBackgroundColor(Color.TRANSPARENT);
                adLayout.setBackgroundColor(Color.LTGRAY);
                addView(adLayout, adLP);
                // The ad manager places its ad view inside adLayout; the ad area is only added
                // when the manager exists.
                mAppData.getAdMgr().create(mAppData.getActivity(), adLayout);
                mAppData.getAdMgr().update(10L);
            }

            // Runs last, after the list view has been created and stored in mListView.
            setListItems();
        }
    }

    /**
     * Does nothing if the activity has no support action bar.
     */
    public void setBackButtonVisiblity(boolean visible) {
        ActionBar actionBar = mAppData.getActivity().getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    /*-------------------------------------
        アクティビティー実行結果受け取り
    -------------------------------------*/
    public boolean onActivityResult_2(int reqCode, int resultCode, Intent data) {
        // Request codes are item ids, so 0 never matches a folder item and is left for the caller
        // to handle.
        if(reqCode == 0) {
            return false;
        }
        // Returning false means the result belongs to another request.
        Item item = mItemList.getById(reqCode);
        if(item == null) {
            return false;
        }

        // data is read only on RESULT_OK, which assumes the picker always returns an intent when
        // it succeeds. A cancel still counts as handled.
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra(Def.KEY_PATH);
            if(path != null) {
                // The null check comes first so that equals is never called on a null value; both
                // branches save and redraw only when the path is new or has changed.
                if(item.mValueString == null) {
                    item.mValueString = path;
                    item.mValueDescription = path;
                    mItemList.save();
                    invalidateListItems();
                } else if(item.mValueString.equals(path) == false) {
                    item.mValueString = path;
                    item.mValueDescription = path;
                    mItemList.save();
                    invalidateListItems();
                }
            }
        }


        // True tells the caller that this request code belonged to a settings item.
        return true;
    }

    /*-------------------------------------
        設定リストViewにアイテムをセット
    -------------------------------------*/
    private void setListItems() {
        // The adapter uses the item list directly as its backing list, so no copy has to be kept
        // in sync.
        if(mListView != null && mItemList != null) {
            SettingAdapter adapter = new SettingAdapter(getContext(), mItemList);
            mListView.setAdapter(adapter);
        }
    }

    /*-------------------------------------
        リスト項目の再描画
    -------------------------------------*/
    private void invalidateListItems() {
        if(mListView != null) {
            // The cast holds because setListItems is the only place that sets this list's adapter.
            SettingAdapter adapter = (SettingAdapter)mListView.getAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /*-------------------------------------
        リスト項目タップ時.
    -------------------------------------*/
    private void onListItemClick(Item item) {
        if(item == null) {
            return;
        }

        // Switch and text or number inputs have no handler here, so tapping them does nothing.
        switch(item.mTapAction) {
        case Item.TAP_SELECT_SWITCH:
        case Item.TAP_INTPU_STR:
        case Item.TAP_INTPU_INT:
            break;
        case Item.TAP_SELECT_LIST:
            {
                // The callback gets the chosen position and the item that was passed in.
                mItemSingleChoiceDlgMgr.showSingleChoiceDlg(item, new ItemSingleChoiceDlgMgr.OnSelectedItem() {
                    @Override
                    public void onSelect(int pos, Item item) {
                        // A negative position means nothing was chosen. If the chosen value equals
                        // the current one, nothing is saved; for example, picking the entry
                        // already in mValueInt leaves the list and its storage untouched.
                        if(pos >= 0 && item.mValueInt != item.mSelectValueList.get(pos).mValue) {
                            item.mValueInt = item.mSelectValueList.get(pos).mValue;
                            item.mValueDescription = item.mSelectValueList.get(pos).mTitle;
                            mItemList.save();

                            invalidateListItems();
                        }
                    }
                });
            }
            break;
        case Item.TAP_SHOW_APPINFO:
            // The empty string and the resource ids are passed straight through to AppInfo.show.
            mAppInfo.show("", R.string.app_name, R.mipmap.ic_launcher);
            break;
        case Item.TAP_FOLDERSELECT:
            {
                final String curPath = item.mValueString;
                // The item id doubles as the request code, which is how onActivityResult_2 finds
                // the item again; SETTING_DSTFOLDER gives 5.
                final int requestCode = item.mId;

                Intent intent = new Intent(getContext(), jp.gr.java_conf.appdev.fselect.MainActivity.class);
                intent.putExtra(Def.KEY_FLISTTYPE, Def.FLISTTYPE_DSTFOLDERSEL);
                intent.putExtra(Def.KEY_PATH, curPath);
                // Started from the host activity, so that activity receives the result and has to
                // forward it to onActivityResult_2.
                mAppData.getActivity().startActivityForResult(intent, requestCode);
            }
            break;
        case Item.TAP_REFID:

            // Only the GDPR id has a handler; other TAP_REFID items do nothing.
            if(item.mId == ItemListApp.SETTING_GDPR) {
                mAppData.getGDPRReqMgr().showForm(new GDPRReqMgr.OnResultListener() {
                    @Override
                    public void onEnd(boolean success, int resIdError, GDPRReqMgr.ADConsent adConsent) {
                        ToolDbg.logout("onEnd( " + success + " , " + resIdError + " , " + adConsent);
                        // A zero error resource id is taken as a usable result, and the manager's
                        // consent state is saved.
                        if(resIdError == 0) {
                            mAppData.getGDPRReqMgr().save();
                        }

                        if(success && mAppData.getAdMgr() != null) {
                            // Personalized ads are turned on only for the ADPersonalizedOk
                            // consent; any other consent value turns them off before the ads are
                            // refreshed.
                            boolean personalize = (adConsent == GDPRReqMgr.ADConsent.ADPersonalizedOk);
                            mAppData.getAdMgr().setPersonalize(personalize);
                            mAppData.getAdMgr().update();
                        }
                    }
                });
            }
            break;
        }
    }

    //-----------------------------------------------------
    // 子クラス(リストアイテムView)
    //-----------------------------------------------------
    private class ItemView extends LinearLayout {
        /**
         * The row view for one Item, built in full from the item's current fields at construction
         * time.
         */
        public ItemView(Context context, Item item) {
            super(context);

            init(item);
        }

        private void init(Item item) {
            final Context context = getContext();
            if(context == null) {
                return;
            }

            // A single 5dp margin, so a density of 2.0 gives 10 pixels.
            final int margin = (int)(5.0f * Funcs.getDensity(context));

            final int textBackColor = Funcs.getColor(context, R.color.ctrlsbase);
            final int textTextColor = Funcs.getColor(context, R.color.ctrlsbase_text);
            final int textDescTextColor = Funcs.getColor(context, R.color.ctrlsbase_text_description);
            final int textValTextColor = Funcs.getColor(context, R.color.ctrlsbase_text_value);

            final int titleBackColor = Funcs.getColor(context, R.color.titlesbase);
            final int titleTextColor = Funcs.getColor(context, R.color.titlesbase_text);

            // Passed to setTextSize, so it is 10sp; both the value and description texts use it.
            final int textDescTextSize = 10;

            setOrientation(VERTICAL);
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // A hidden item gets no child views at all, which leaves an empty row.
            if(item.mVisible) {
                // A normal row is a horizontal line holding the title (weight 3) and the value
                // text (weight 7, right-aligned), with the description on its own line below.
                if (item.mType != Item.TYPE_TITLE) {
                    LayoutParams allLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                    LinearLayout allLO = new LinearLayout(context);
                    {
                        allLO.setOrientation(HORIZONTAL);
                        allLO.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        addView(allLO, allLP);
                    }

                    // タイトル
                    {
                        LayoutParams titleLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        titleLP.weight = 3.0f;
                        titleLP.setMargins(margin, margin, margin, margin);
                        TextView text = new TextView(context);
                        {
                            text.setTextSize(15.0f);
                            text.setTypeface(Typeface.DEFAULT_BOLD);
                            text.setText(item.mTitle);
                            text.setTextColor(textTextColor);
                            allLO.addView(text, titleLP);
                        }
                    }

                    // 値
                    {
                        LayoutParams valLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        valLP.weight = 7.0f;
                        valLP.setMargins(margin, margin, margin, margin);
                        TextView text = new TextView(context);
                        {
                            text.setTextSize(textDescTextSize);
                            text.setGravity(Gravity.RIGHT);
                            text.setTypeface(Typeface.DEFAULT);
                            text.setText(item.mValueDescription);
                            text.setTextColor(textValTextColor);
                            allLO.addView(text, valLP);
                        }
                    }

                    // 説明
                    {
                        LayoutParams descLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        descLP.setMargins(margin, margin, margin, margin);
                        TextView text = new TextView(context);
                        {
                            text.setText(item.mDescription);
                            text.setTextSize(textDescTextSize);
                            text.setTextColor(textDescTextColor);
                            addView(text, descLP);
                        }
                    }
                } else {
                    // A title row is a colored band with just the title text and no value or
                    // description.
                    setBackgroundColor(titleBackColor);

                    LayoutParams titleLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                    titleLP.setMargins(margin, margin, margin, margin);
                    TextView text = new TextView(context);
                    {
                        text.setText(item.mTitle);
                        text.setTextColor(titleTextColor);
                        addView(text, titleLP);
                    }
                }
            }
        }
    }


    //-----------------------------------------------------
    // 子クラス(リストアイテム表示用アダプタ)
    //-----------------------------------------------------
    public class SettingAdapter extends ArrayAdapter<Item> {

        /*-------------------------------------
            コンストラクタ
        -------------------------------------*/
        public SettingAdapter(@NonNull Context context, @NonNull List<Item> objects) {
            // A resource id of 0 is fine here, because getView builds its own views and never
            // inflates a layout.
            super(context, 0, objects);

        }

        /*-------------------------------------
            クリック可能判定
        -------------------------------------*/
        @Override
        public boolean isEnabled(int position) {
            Item item = getItem(position);
            if(item != null) {
                // Section titles are not selectable; a null item counts as enabled.
                if(item.mType == Item.TYPE_TITLE) {
                    return false;
                }
            }

            return true;
        }

        /*-------------------------------------
            アイテムViewの作成
        -------------------------------------*/
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Item item = getItem(position);
            if(item != null) {
                // A new ItemView is built on every call instead of reusing convertView, so each
                // row always matches the item's latest fields.
                convertView = new ItemView(getContext(), item);
            }

            // This is only reached with the original convertView when getItem gives null.
            return convertView;
        }
    }
}
