/*
 * Creates Android buttons one by one and keeps them in a list, in the order they were added. Each
 * CustomButton goes into the LinearLayout given to init, and each one shares the click listener
 * given there. init must be called before addButton. Until then there is no layout, so addButton
 * creates nothing and returns null. Buttons can later be looked up by list index or by view id.
 */
package jp.gr.java_conf.appdev.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.tools.Funcs;

//-------------------------------------------
public class ButtonListMgr{
    /**
     * Holds only buttons created by addButton. The list order matches the order of the views added
     * to mLayout.
     */
    private List<CustomButton> mButtonList = new ArrayList<CustomButton>();

    private Context mContext = null;
    private Context getContext() {return mContext;}

    private LinearLayout mLayout = null;

    public ButtonListMgr(Context context){
        mContext = context;
    }

    private View.OnClickListener mOnClickListener = null;
    /**
     * Stores the target layout and the listener for later addButton calls. It does not touch
     * buttons that already exist, so call it before adding any.
     */
    public void init(LinearLayout layout, View.OnClickListener lsn){
        mLayout = layout;
        mOnClickListener = lsn;
    }


    /** 
     *  ボタンを作り追加する
    */
    public CustomButton addButton(int id, boolean centering){
        // With no layout yet, no button is created and the method returns null.
        if (mLayout != null){
            float density = Funcs.getDensity(getContext());
            // The 3-unit margin and the Def.SIZE_BTNHEIGHT height are scaled by the display
            // density. For example, at density 2.0 the margin is 6 px and the height is 100 px.
            final int MARG = (int)(3.0f * density);
            LinearLayout.LayoutParams param;
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(Def.SIZE_BTNHEIGHT * density));

            param.weight = 1.0f;
            // A non-centering button gets no right margin.
            if (centering) {
                param.setMargins(MARG, MARG, MARG, MARG);
            }else {
                param.setMargins(MARG, MARG, 0, MARG);
            }

            CustomButton btn = new CustomButton(getContext());
            btn.setId(id);
            btn.setOnClickListener(mOnClickListener);

            mLayout.addView(btn, param);
            // ArrayList.add always returns true, so this branch always returns the new button.
            if (mButtonList.add(btn)){
                return btn;
            }
        }
        return null;
    }


    public int size(){
        return mButtonList.size();
    }

    public CustomButton get(int index){
        // Out-of-range indexes, including the -1 from searchById, give null instead of throwing.
        if (index >= 0 && index < size()) return mButtonList.get(index);
        return null;
    }

    public CustomButton getById(int id){
        return get(searchById(id));
    }

    /**
     * Linear scan that returns the index of the first button with this id. It returns -1 when no
     * button matches, so duplicate ids hide all but the first.
     */
    public int searchById(int id){
        for (int i = 0; i < size(); i ++){
            if (get(i).getId() == id){
                return i;
            }
        }
        return -1;
    }



}
