/*
 * Describes one settings entry: its display texts, a numeric id, a tap action code, a visibility
 * flag, a type code, one value slot per supported type, and an optional list of title/value
 * choices for list selection. serialize reads or writes only the value slot that matches mType,
 * plus mType itself, inside a section named "Item" plus a caller-given counter. Titles,
 * descriptions and choices are never stored, so whoever builds the item has to set them up again.
 */
package jp.gr.java_conf.appdev.settings.data;

import java.util.ArrayList;

import jp.gr.java_conf.appdev.tools.Serializer;

public class Item {
    //---------------------------------------------

    public static final int TYPE_TITLE      = 0;
    /**
     * Type codes decide which value slot serialize handles; TYPE_TITLE and TYPE_APPINFO have no
     * slot, so only mType is stored for them.
     */
    public static final int TYPE_APPINFO    = 1;

    public static final int TYPE_INT        = 10;
    public static final int TYPE_BOOL       = 11;
    public static final int TYPE_LONG       = 13;
    public static final int TYPE_STRING     = 15;

    /**
     * Tap codes are not consecutive, so compare against these constants and not against ranges.
     */
    public static final int TAP_NONE            = 0;
    public static final int TAP_SELECT_SWITCH   = 1;
    public static final int TAP_SELECT_LIST     = 3;
    public static final int TAP_SHOW_APPINFO    = 8;
    public static final int TAP_INTPU_STR       = 5;
    public static final int TAP_INTPU_INT       = 7;
    public static final int TAP_FOLDERSELECT    = 10;
    public static final int TAP_REFID           = 11;

    public String mTitle = null;
    public String mDescription = null;
    public String mValueDescription = null;
    /**
     * Used as the storage key by ItemList and as the activity request code for folder selection,
     * so each item needs its own unique, nonzero id.
     */
    public int mId = 0;
    public int mTapAction = TAP_NONE;
    /**
     * When false, the row is drawn empty.
     */
    public boolean mVisible = true;

    /**
     * On read, this is replaced by the stored type before the value slot is picked.
     */
    public int mType = Item.TYPE_INT;
    public int mValueInt = 0;
    public boolean mValueBool = false;
    public long mValueLong = 0;
    public String mValueString = null;

    /**
     * Read only for TAP_SELECT_LIST items; a position chosen in the dialog indexes this list.
     */
    public SelectValueList mSelectValueList = new SelectValueList();

    /**
     * An inner, non-static class, so each instance needs an enclosing Item; SelectValueList.add
     * creates it that way.
     */
    public class SelectValue {
        public String mTitle = null;
        public int mValue = 0;

        public SelectValue() {}
        public SelectValue(String title, int val) {
            mTitle = title;
            mValue = val;
        }
    }

    public class SelectValueList extends ArrayList<SelectValue> {
        public boolean add(String title, int val) {
            return add(new SelectValue(title, val));
        }
    }

    //-----------------------------------------------------

    public Item() {

    }

    /*-------------------------------------
        デフォルト値設定
    -------------------------------------*/
    public void setDefault() {
        // Id, titles, tap action, visibility and type are left unchanged.
        mValueInt = 0;
        mValueBool = false;
        mValueLong = 0;
        mValueString = null;
    }

    /*-------------------------------------
        シリアライズ
    -------------------------------------*/
    public boolean serialize(Serializer s, int counter) {
        // A null serializer gives false before any section is opened.
        if(s == null) {
            return false;
        }

        boolean result = true;

        // Opens a nested section that the s.out() below closes, so the in/out calls stay balanced.
        // The counter keeps sibling items apart.
        s.in("Item" + counter);
        if(s != null) {
            if(s.isRead()) {
                // Each getter gets the current field as its default, so a missing key leaves the
                // value unchanged.
                mType = s.getInt("mType", mType);
                switch(mType) {
                case Item.TYPE_INT:
                    mValueInt = s.getInt("mValueInt", mValueInt);
                    break;
                case Item.TYPE_BOOL:
                    mValueBool = s.getBool("mValueBool", mValueBool);
                    break;
                case Item.TYPE_LONG:
                    mValueLong = s.getLong("mValueLong", mValueLong);
                    break;
                case Item.TYPE_STRING:
                    mValueString = s.getStr("mValueString", mValueString);
                    break;
                }
            } else {
                // The type is written first, so the read path above can pick the same slot when it
                // reads it back.
                s.putInt("mType", mType);
                switch(mType) {
                case Item.TYPE_INT:
                    s.putInt("mValueInt", mValueInt);
                    break;
                case Item.TYPE_BOOL:
                    s.putBool("mValueBool", mValueBool);
                    break;
                case Item.TYPE_LONG:
                    s.putLong("mValueLong", mValueLong);
                    break;
                case Item.TYPE_STRING:
                    s.putStr("mValueString", mValueString);
                    break;
                }
            }
        } else {
            result = false;
        }

        // Closes the "Item" section opened above.
        if(s != null) s.out();

        return result;
    }
}
