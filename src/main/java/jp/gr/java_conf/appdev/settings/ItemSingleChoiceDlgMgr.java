/*
 * Turns an Item's choice list into a title array and shows it through DlgboxMgr with the current
 * value's entry checked. The dialog's answer reaches the caller's listener as an index or -1.
 */
package jp.gr.java_conf.appdev.settings;

import android.content.Context;

import jp.gr.java_conf.appdev.settings.data.Item;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;

/**
 * Lists an Item's choices in a single-choice dialog, with the entry of its current value checked.
 */
public class ItemSingleChoiceDlgMgr {
    public interface OnSelectedItem {
        /**
         * pos indexes item.mSelectValueList; -1 when cancelled.
         */
        public void onSelect(int pos, Item item);
    }

    private DlgboxMgr mDlgboxMgr = null;

    public ItemSingleChoiceDlgMgr(Context context) {
        mDlgboxMgr = new DlgboxMgr(context);
    }

    public void showSingleChoiceDlg(final Item item, final OnSelectedItem listener) {
        String[] titles = new String[item.mSelectValueList.size()];
        // Stays -1, with no entry checked, when no choice's mValue equals mValueInt. When several
        // match, the last match wins, because the loop keeps overwriting.
        int checked = -1;
        for(int i = 0; i < titles.length; ++i) {
            titles[i] = item.mSelectValueList.get(i).mTitle;
            if(item.mSelectValueList.get(i).mValue == item.mValueInt) {
                checked = i;
            }
        }

        mDlgboxMgr.showSingleChoiceDlg(titles, item.mTitle, checked, new DlgboxMgr.OnSelectListener() {
            @Override
            public void onSelect(int sel, boolean flagSelect) {
                if(listener != null) {
                    // When flagSelect is false, -1 is passed whatever sel holds, so listeners
                    // index mSelectValueList only for pos >= 0.
                    listener.onSelect(flagSelect ? sel : -1, item);
                }
            }
        });
    }
}
