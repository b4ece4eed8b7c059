/*
 * An ArrayList of Items that saves and loads every item's value through a Serializer under the
 * name "ItemList", with one "list0" section holding one sub-section per item, keyed by the item's
 * id. A subclass fills the list in setDefaultValue. The constructor calls it, and so does every
 * load before the stored values are read in, so items with no saved data keep their defaults. get
 * is overridden to return null for an index out of range, which lets searchById's -1 flow through
 * getById as null.
 */
package jp.gr.java_conf.appdev.settings.data;

import android.content.Context;

import java.util.ArrayList;

import jp.gr.java_conf.appdev.tools.Serializer;

public abstract class ItemList extends ArrayList<Item> {
    //------------------------------------------------------------
    // メンバ
    //------------------------------------------------------------
    private Context mContext = null;


    //------------------------------------------------------------
    // 公開メソッド
    //------------------------------------------------------------
    /*-------------------------------------
        コンストラクタ
    -------------------------------------*/
    public ItemList(Context context) {
        mContext = context;
        // Runs before any subclass constructor body, so an implementation can only rely on the
        // context and on static state.
        setDefaultValue();
    }

    /*-------------------------------------
        コンテキスト取得
    -------------------------------------*/
    protected Context getContext() {
        return mContext;
    }

    /*-------------------------------------
        アイテム取得.
    -------------------------------------*/
    @Override
    public Item get(int index) {
        // Returns null where ArrayList would throw; for example, get(-1) gives null.
        if(index < 0 || index >= size()) {
            return null;
        }

        return super.get(index);
    }

    /*-------------------------------------
        IDによるアイテム検索
    -------------------------------------*/
    public Item getById(int id) {
        // When no item has the id, searchById gives -1, and get(-1) gives null.
        return get(searchById(id));
    }

    /*-------------------------------------
        IDによる検索(インデックス取得)
    -------------------------------------*/
    public int searchById(int id) {
        Item item = null;
        // Linear scan that returns the first match, so the first item with a duplicated id hides
        // the rest.
        for(int i = 0; i < size(); ++i) {
            item = get(i);
            if(item != null && item.mId == id) {
                return i;
            }
        }

        return -1;
    }

    /*-------------------------------------
        保存
    -------------------------------------*/
    public boolean save() {
        // false is returned when there is no context or the serializer cannot open.
        return serialize(getContext(), false);
    }

    /*-------------------------------------
        読み込み
    -------------------------------------*/
    public boolean load() {
        // On success, every Item object is new, because the read path calls setDefaultValue, so
        // earlier references to items become detached.
        return serialize(getContext(), true);
    }

    /*-------------------------------------
        デフォルト値設定(アプリ実装)
    -------------------------------------*/
    public abstract void setDefaultValue();




    //------------------------------------------------------------
    // 非公開メソッド
    //------------------------------------------------------------
    /*-------------------------------------
        シリアライズ
    -------------------------------------*/
    private boolean serialize(Context context, boolean isRead) {
        boolean result = false;
        if(context != null) {
            Serializer s = new Serializer(context);
            // The stream is closed only when open succeeded.
            if(s.open(isRead, "ItemList")) {
                result = serialize(context, s, 0);
                s.close();
            }
        }

        return result;
    }

    /*-------------------------------------
        シリアライズ
        ※サブ階層分のリストをシリアライズする場合用.
    -------------------------------------*/
    private boolean serialize(Context context, Serializer s, int level) {
        if(s == null) {
            return false;
        }
        boolean result = true;

        // The level number is part of the section name, so "list0" holds the top-level items.
        s.in("list" + level);
        if(s != null) {
            if(s.isRead()) {
                // On read, the list is rebuilt from defaults first, so titles, tap actions and
                // choice lists, which are never stored, are all present again.
                setDefaultValue();
            }

            for(Item item : this) {
                // Each item's section is keyed by its id, so stored values follow items by id and
                // not by their position in the list.
                item.serialize(s, item.mId);
            }
        }

        if(s != null) s.out();

        return result;
    }
}
