/*
 * Defines the app's settings list: three decode-format choices for DSD28, DSD56 and DSD112, an
 * output folder, an app info entry and a GDPR consent entry. setDefaultValue rebuilds them in that
 * order, which is also the display order. load restores the saved values through the base class
 * and then rebuilds each value description from the loaded value. getValueInt and getValueString
 * read a setting by id, with a fallback used only when the id is missing.
 */
package jp.gr.java_conf.appdev.settings.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.common.ResGetter;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.settings.AppInfo;
import jp.gr.java_conf.appdev.tools.Tools;

public class ItemListApp extends ItemList {
    /**
     * These ids are storage keys, request codes and switch labels all at once, so changing one
     * makes saved values and picker results stop matching their item.
     */
    public static final int SETTING_DSD28DEC = 1;
    public static final int SETTING_DSD56DEC = 2;
    public static final int SETTING_DSD112DEC = 3;
    public static final int SETTING_DSTFOLDER = 5;
    public static final int SETTING_APPINFO = 7;
    public static final int SETTING_GDPR = 8;

    /*-------------------------------------
        コンストラクタ
    -------------------------------------*/
    public ItemListApp (Context context) {
        super(context);
    }

    /*-------------------------------------
        アイテム読み込み
    -------------------------------------*/
    @Override
    public boolean load() {
        boolean result;
        // The assignment inside the condition keeps super.load's result as the return value, and
        // it runs the description refresh only when loading worked.
        if(result = super.load()) {
            for(Item item : this) {
                switch(item.mId) {
                case SETTING_DSD28DEC:
                case SETTING_DSD56DEC:
                case SETTING_DSD112DEC:
                    // setDefaultValue filled the descriptions from the default values, so they are
                    // worked out again here from the loaded int.
                    item.mValueDescription = ResGetter.getDsdDecSettingStr(getContext(), item.mValueInt);
                    break;

                case SETTING_DSTFOLDER:
                    // The folder path itself is used as its description.
                    item.mValueDescription = item.mValueString;
                    break;
                }
            }
        }

        return result;
    }

    /*-------------------------------------
        デフォルト値設定
    -------------------------------------*/
    public void setDefaultValue() {
        // Clearing first means that calling this again, from the constructor and then from every
        // load, never duplicates items.
        clear();
        final Context context = getContext();

        Item item;

        // dsddec28設定
        add(createItem_decsetting(getContext(), ItemListApp.SETTING_DSD28DEC, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT));

        // dsddec56設定
        add(createItem_decsetting(getContext(), ItemListApp.SETTING_DSD56DEC, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT));

        // dsddec112設定
        add(createItem_decsetting(getContext(), ItemListApp.SETTING_DSD112DEC, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT));

        // デコード保存先フォルダ
        String dirname = null;
        {
            // The public Music folder is created when it is missing, and it is used only if it is
            // writable.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if (dir != null) {

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                if (dir.canWrite()) {
                    dirname = dir.getAbsolutePath();
                }
            }
            // The fallback is the "tmp" folder under the external storage root; it is only named
            // here and not created.
            if (dirname == null) {
                dir = new File(Environment.getExternalStorageDirectory(), "tmp");
                dirname = dir.getAbsolutePath();
            }
        }
        item = new Item();
        {
            item.mId = SETTING_DSTFOLDER;
            // TYPE_STRING makes serialize store the path in mValueString.
            item.mType = Item.TYPE_STRING;
            item.mTapAction = Item.TAP_FOLDERSELECT;
            item.mValueString = dirname;
            item.mTitle = Tools.getResString(R.string.setting_title_dstfolder, context);
            item.mDescription = Tools.getResString(R.string.setting_description_dstfolder, context);
            item.mValueDescription = item.mValueString;
        }
        add(item);

        // アプリ情報
        item = new Item();
        {
            item.mId = SETTING_APPINFO;
            item.mType = Item.TYPE_APPINFO;
            // TYPE_APPINFO has no value slot, so only its type is stored; the version text is
            // rebuilt on every reset.
            item.mTapAction = Item.TAP_SHOW_APPINFO;
            item.mTitle = Tools.getResString(R.string.setting_title_appinfo, context);
            item.mDescription = Tools.getResString(R.string.setting_description_appinfo, context);
            item.mValueDescription = AppInfo.getVerText(getContext());

        }
        add(item);

        // 広告
        item = new Item();
        {
            item.mId = SETTING_GDPR;
            // TYPE_INT, so an int is stored for it, but its row shows an empty value text. Its
            // visibility is set by ViewSettings.
            item.mType = Item.TYPE_INT;
            item.mTapAction = Item.TAP_REFID;
            item.mTitle = Tools.getResString(R.string.text_setting_gdpr, context);
            item.mDescription = Tools.getResString(R.string.setting_description_gdpr, context);
            item.mValueDescription = "";
        }
        add(item);
    }

    /*-------------------------------------
        dsddecデコード設定アイテム生成
    -------------------------------------*/
    public static Item createItem_decsetting(Context context, int type, int val) {
        // The type argument becomes the item id, and it also picks the title, the description and
        // the first choice.
        Item item = new Item();
        {
            item.mId = type;
            item.mType = Item.TYPE_INT;
            item.mTapAction = Item.TAP_SELECT_LIST;
            item.mValueInt = val;
            item.mValueDescription = ResGetter.getDsdDecSettingStr(context, item.mValueInt);

            // Each known id puts its own 24-bit choice first; an unknown id gets no title or
            // description and only the three shared choices below.
            switch (item.mId) {
            case ItemListApp.SETTING_DSD28DEC:
                item.mTitle = Tools.getResString(R.string.setting_title_dsddec28, context);
                item.mDescription = Tools.getResString(R.string.setting_description_dsddec28, context);
                item.mSelectValueList.add(ResGetter.getDsdDecSettingStr(context, Def.DSD_DEC_SETTING_WAV_176400HZ_24BIT), Def.DSD_DEC_SETTING_WAV_176400HZ_24BIT);
                break;

            case ItemListApp.SETTING_DSD56DEC:
                item.mTitle = Tools.getResString(R.string.setting_title_dsddec56, context);
                item.mDescription = Tools.getResString(R.string.setting_description_dsddec56, context);
                item.mSelectValueList.add(ResGetter.getDsdDecSettingStr(context, Def.DSD_DEC_SETTING_WAV_352800HZ_24BIT), Def.DSD_DEC_SETTING_WAV_352800HZ_24BIT);
                break;

            case ItemListApp.SETTING_DSD112DEC:
                item.mTitle = Tools.getResString(R.string.setting_title_dsddec112, context);
                item.mDescription = Tools.getResString(R.string.setting_description_dsddec112, context);
                item.mSelectValueList.add(ResGetter.getDsdDecSettingStr(context, Def.DSD_DEC_SETTING_WAV_705600HZ_24BIT), Def.DSD_DEC_SETTING_WAV_705600HZ_24BIT);
                break;

            default:
                break;
            }
            // These three shared choices come after the id-specific one; for example,
            // SETTING_DSD56DEC ends up with 4 choices, with the 352800Hz 24-bit entry at position
            // 0.
            item.mSelectValueList.add(ResGetter.getDsdDecSettingStr(context, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT), Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT);
            item.mSelectValueList.add(ResGetter.getDsdDecSettingStr(context, Def.DSD_DEC_SETTING_WAV_22050HZ_16BIT), Def.DSD_DEC_SETTING_WAV_22050HZ_16BIT);
            item.mSelectValueList.add(ResGetter.getDsdDecSettingStr(context, Def.DSD_DEC_SETTING_OGG_44100HZ_16BIT), Def.DSD_DEC_SETTING_OGG_44100HZ_16BIT);

        }
        return item;
    }

    /*-------------------------------------
        設定値取得(int型)
    -------------------------------------*/
    public int getValueInt(int id, int defaultVal) {
        // The fallback is used only when no item has this id.
        final Item item = getById(id);
        if(item == null) {
            return defaultVal;
        }

        return item.mValueInt;
    }

    /*-------------------------------------
        設定値取得(string型)
    -------------------------------------*/
    public String getValueString(int id, String defaultVal) {
        final Item item = getById(id);
        if(item == null) {
            return defaultVal;
        }

        // An item that exists but holds a null string gives null, not the fallback.
        return item.mValueString;
    }
}
