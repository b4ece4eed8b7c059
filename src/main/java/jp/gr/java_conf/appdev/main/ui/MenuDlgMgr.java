/*
 * Builds a list dialog from items added with addItem and reports the chosen item's id to a
 * listener. showMenu stores the listener and parameter in fields that the dialog callbacks read at
 * click time, so a later showMenu replaces them for any dialog still open. Choosing an item passes
 * its id; the cancel button or dismissing the dialog passes -1.
 */
package jp.gr.java_conf.appdev.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.dsddec.R;

public class MenuDlgMgr {
    private class MenuItem {
        public String mText = null;
        public int mId = 0;
    }

    private Context mContext = null;

    /**
     * Item order is dialog order; ids may repeat and are passed back exactly as given.
     */
    private List<MenuItem> mMenuItemList = new ArrayList<>();

    private OnSelectListener mOnSelectListener = null;
    private Object mParam = null;

    public MenuDlgMgr(Context context) {
        mContext = context;
    }

    public void clear() {
        mMenuItemList.clear();
    }

    public void addItem(String text, int id) {
        MenuItem item = new MenuItem();
        item.mText = text;
        item.mId = id;
        mMenuItemList.add(item);
    }

    /**
     * Returns false and shows nothing when no items were added; the title is left out when
     * strTitle is null.
     */
    public boolean showMenu(String strTitle, final OnSelectListener listener, Object param) {
        boolean ret = false;

        if (mMenuItemList.size() > 0) {

            ret = true;

            Context context = mContext;
            mOnSelectListener = listener;
            mParam = param;


            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (strTitle != null) {
                ///---- title
                builder.setTitle(strTitle);
            }

            ///---- item
            String[] strItems = new String[mMenuItemList.size()];
            for (int i = 0; i < mMenuItemList.size(); i++) {
                strItems[i] = mMenuItemList.get(i).mText;
            }

            builder.setItems(strItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mOnSelectListener != null) {
                        int id = -1;
                        // The clicked position maps to the item at the same index; -1 is sent if
                        // the list was cleared and the index no longer exists.
                        if (0 <= which && which < mMenuItemList.size()) {
                            MenuItem item = mMenuItemList.get(which);
                            if (item != null) {
                                id = item.mId;
                            }
                        }
                        mOnSelectListener.onSelect(id, mParam);
                    }
                }
            });

            ///---- Negativeボタンのメッセージと処理--
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onSelect(-1, mParam);
                    }
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onSelect(-1, mParam);
                    }
                }
            });

            builder.show();
        }
        return ret;
    }

    public interface OnSelectListener {
        void onSelect(int id, Object param);
    }
}
