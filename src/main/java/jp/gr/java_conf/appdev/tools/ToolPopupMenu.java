/*
 * Shows a scrolling list dialog built from menu items added in order, each mapping display text to
 * a caller-chosen id. show copies the texts into an AlertDialog and stores the listener. Tapping a
 * row reports true with that item's id, and the optional cancel button or a back-key cancel
 * reports false with -1. Items stay in the list across shows until reset clears them, so items are
 * added before calling show.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/********************************************
 * ToolPopupMenu - ダイアログ版のポップアップメニュー
 *******************************************/
public class ToolPopupMenu {

    /********************************************
     * メニュー選択状態をコールバック用クラス (interface)
     *******************************************/
    /** ポップアップメニュー終了時ListenerInterface */
    static public interface OnCloseListener {
        
        /**
         * @param result true/OK押下 false/CANCEL押下
         * @param selectId リスト選択したアイテムのid ( resultがfalseは使用しない)
         */
        void onClose( boolean result, int selectId );
    }

    /**
     * Inner (non-static) class, so each item belongs to a ToolPopupMenu instance. The text is
     * copied, and a null text stays null.
     */
    public class PupupMenuItem {
        public String mText;
        public int mId;

        public PupupMenuItem( String text, int id ) {
            mText = (text==null)? null: new String(text);
            mId   = id;
        }
    }

    /**
     * Used both to resolve string resources and as the dialog's context; a null activity makes
     * show do nothing.
     */
    private Activity mActivity;
    private List<PupupMenuItem> mPupupMenuItemList;
    /**
     * Set only by show, and read when the dialog reports a click or cancel.
     */
    private OnCloseListener mOnCloseListener; 

    private String mCancelButtonStr;
    private boolean mHasCancelButton;


    /** コンストラクタ */
    public ToolPopupMenu( Activity act ) {
        mActivity = act;
        mPupupMenuItemList = null;

        mOnCloseListener = null;
        // Default label; the button appears only after enableCancelButton(true).
        mCancelButtonStr = "Cancel";
        mHasCancelButton = false;

        mPupupMenuItemList = (List<PupupMenuItem>)new ArrayList();
    }


    /** リセット - 項目ごとクリア*/
    public boolean reset() {
        // Clears only the items; the listener and cancel-button settings are kept.
        if( mPupupMenuItemList != null ) {
            mPupupMenuItemList.clear();
        }
        return true;
    }


    /**
     * メニュー・アイテム追加 (id付き) 
     * @param strId R.string.strs の中のID
     * @param id 選択時に返すID
     * @return 追加したアイテムのリスト上のindex
     */
    public int addItem( int strId, int id ) {
        // Resolves the string resource through Tools.getResString with the activity, then adds it
        // like a text item.
        return addItem( Tools.getResString( strId, mActivity ), id );
    }

    /** 
     * メニュー・アイテム追加
     * @param text 文字列項目
     * @param id 選択時に返すID
     * @return 追加したアイテムのリスト上のindex
     */
    public int addItem( String text, int id ) {
        if( mPupupMenuItemList == null ) {
            return -1;
        }
        if( mPupupMenuItemList.add( new PupupMenuItem(text,id) ) == false ) {
            return -1;
        } else {
            // The returned index equals the row position in the dialog, since show builds the rows
            // in list order.
            return mPupupMenuItemList.size() - 1;
        }
    }


    /**
     * メニュー・アイテム取得
     * @param idx リスト上のindex
     * @return メニューアイテム, エラー時はnullを返す
     */
    public PupupMenuItem getItem( int idx ) {
        // Returns null for an empty list or an index outside 0..size-1.
        int len = 0;
        
        if( mPupupMenuItemList != null ) {
            len = mPupupMenuItemList.size();
            if( (len<=0) || (idx<0) 
              || (idx>=len)  ) {

                return null;
            }
            
            return mPupupMenuItemList.get(idx);
        }
        return null;
    }
    

    /** キャンセルボタンを表示するかどうか
     * @param en true/touroku   false/hyouzi-nasi
     */
    public void enableCancelButton( boolean en ) {
        mHasCancelButton = en;
    }

    /**
     * キャンセルボタンの文字列を設定する
     * @param tagName キャンセルボタンの文字列
     */
    public void setCancelButtonText( String tagName ) {
        // null becomes an empty label rather than the default "Cancel".
        mCancelButtonStr = (tagName==null)? "": new String(tagName);
    }
    

    /**
     * 表示
     * @param title メニューのタイトル
     * @param ocl 内部AlertDialog終了時のコールバック設定
     * @return 常にfalse
     * @description
     *   - 内部は上下スクロールリスト型アラートダイアログ
     */
    public boolean show( String title, OnCloseListener ocl ) {
        // With no activity or no items nothing is shown and the listener is not replaced; the
        // result is false in every case.
        if( mActivity == null ) {
            //error
        } else if( mPupupMenuItemList == null ) {
            //error
        } else {
            int len = mPupupMenuItemList.size();
            if( len > 0 ) {
                mOnCloseListener = ocl;
                // create list string-array
                String[] items = new String[ len ];
                for( int i=0 ; i<len ; i++ ) {
                    PupupMenuItem d = mPupupMenuItemList.get(i);
                    // A null item gives a null row text.
                    items[i] = (d == null)? null: d.mText;
                }

                // create and show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
                if( title != null ) {
                    builder.setTitle( title );
                }

                builder.setItems( items
                                , new DialogInterface.OnClickListener() {
                    // リストから一個選択して処理する / 基本的一覧処理
                    @Override
                    public void onClick(DialogInterface diaface, int which) {
                        // The field is read at click time, so a listener set by a later show
                        // replaces this one. The row index goes through getItem, so clearing or
                        // changing the list while the dialog is open changes which id comes back,
                        // or drops the callback.
                        OnCloseListener ocl = mOnCloseListener;
                        if( ocl != null ) {
                            if( mPupupMenuItemList != null ) {
                                PupupMenuItem item = getItem(which);
                                if( item != null ) {
                                    ocl.onClose( true, item.mId );
                                }
                            }
                        }
                    }
                });


                // show cancel button
                if( mHasCancelButton ) {
                    // Cancel-button taps and back-key cancels both report (false, -1).
                    builder.setNegativeButton( mCancelButtonStr
                                    , new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick( DialogInterface diaface, int swich ) {
                                // B/キャンセルの処理
                                // 新しく作成せずに戻るキャンセル
                                OnCloseListener ocl = mOnCloseListener;
                                if( ocl != null ) {
                                    ocl.onClose( false, -1 );
                                }
                            }
                    });
                }
                

                // バックキー用
                builder.setOnCancelListener( new DialogInterface.OnCancelListener(){
                    // バックキーで抜ける処理
                    @Override
                    public void onCancel( DialogInterface diaface ) 
                    {
                        // B/キャンセルの処理
                        // 新しく作成せずに戻るキャンセル
                        OnCloseListener ocl = mOnCloseListener;
                        if( ocl != null ) {
                            ocl.onClose( false, -1 );
                        }
                    }
                });


               // Builds and shows the dialog at once; show returns without waiting for a choice,
               // which comes only through the listener.
               builder.show();
            }
        }
        return false;
    }
}
