/*
 * Custom-drawn button view that paints an optional image and an optional caption, and does its own
 * press tracking. onTouchEvent sets mPushed on ACTION_DOWN and clears it on up, cancel or outside.
 * It calls invalidate on each event so that onDraw can add or remove the pressed overlay. The
 * click listener is kept in a private field, not passed to View, so clicks are delivered only from
 * onTouchEvent on ACTION_UP. Bitmaps passed to setBmp can be recycled by this view when it
 * replaces them or is detached from its window.
 */
package jp.gr.java_conf.appdev.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

//------------------------------------------------------------
//  カスタマイズ可能なボタン
//------------------------------------------------------------

public class CustomButton extends View{

    private int mTextColor = Color.LTGRAY;

    /**
     * Translucent overlay painted over the whole face while the button is held down.
     */
    private int mColorFacePushed = Color.argb(100, 0, 0, 0);
    private String mText = null;        //  表示テキスト

    private Paint mPaint = new Paint();
    private Bitmap mBmp = null;         // 表示
    private Bitmap mBmpChecked = null;      // 選択状態のとき表示

    /**
     * Decides whether releaseBmp recycles the bitmaps or only drops the references.
     */
    private boolean mBmpRecycle = true;

    private Rect mRectSrc = new Rect();
    private RectF mRectFDst = new RectF();

    private boolean mPushed = false;

    private View.OnClickListener mOnClickListener = null;

    //--------------------------------------
    public CustomButton(Context context){
        super(context);
    }

    //--------------------------------------
    @Override
    protected void onDraw(Canvas canvas){
        final boolean ENABLED = this.isEnabled();
        final boolean PUSHED = this.mPushed;
        final boolean SELECTED = this.isSelected();

        Bitmap bmp = mBmp;

        if (PUSHED){      //  ボタンが押されている場合
            mPaint.setColor(mColorFacePushed);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }

        // The checked image is used only when the view is selected and a checked bitmap was set;
        // otherwise the normal image is drawn.
        if (SELECTED && mBmpChecked != null){
            bmp = mBmpChecked;
        }

        if (bmp != null){

            // The paint is reset because it may still carry the pushed-overlay colour. Disabled
            // buttons draw the image at alpha 100 out of 255.
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            if (!ENABLED){
                mPaint.setAlpha(100);
            }

            //上詰めで画像を描く

            if (mText == null){ //テキストがないならば上下真ん中詰め
                // Without text the image fills a square as tall as the view, centred horizontally.
                // For example, a 200x80 view draws it in x 60..140, y 0..80.
                mRectFDst.left = getWidth() / 2 - getHeight() / 2;
                mRectFDst.right = getWidth() / 2 + getHeight() / 2;
                mRectFDst.top = 0;
                mRectFDst.bottom = getHeight();
            }else{ //あるとき
                // With text the image is a square of 70% of the height at the top, leaving the
                // bottom 30% for the caption. For example, a height of 100 gives a 70x70 image.
                float side = getHeight() * 0.7f;        //透明部分があっても気にしない
                mRectFDst.left = getWidth() / 2 - side / 2;
                mRectFDst.right = getWidth() / 2 + side / 2;
                mRectFDst.top = 0;
                mRectFDst.bottom = side;
            }

            // The whole of the bitmap drawn, normal or checked, fills mRectFDst.
            mRectSrc.set(0, 0, bmp.getWidth(), bmp.getHeight());
            canvas.drawBitmap(bmp, mRectSrc, mRectFDst, mPaint);

        }



        if (mText != null){
            float areaH = (float)getHeight() * 0.3f;        //テキスト部分の高さ
            // The size depends on mBmp only, not on the checked image. Without an image the text
            // is 25% of the height; with one it is 70% of the text band. For example, a height of
            // 100 gives a band of 30 and a size of 21.
            float textSize = (mBmp == null) ? getHeight() * 0.25f : areaH * 0.7f;

            mPaint.reset();
            mPaint.setTextSize(textSize);
            mPaint.setColor(mTextColor);
            mPaint.setTextAlign(Paint.Align.CENTER);    // テキストを中央揃えにする
            mPaint.setAntiAlias(true);          // アンチエイリアスをかける

            if (!ENABLED) mPaint.setAlpha(100);

            float textX = getWidth() / 2;
            // ascent is negative, so subtracting (ascent+descent)/2 centres the glyphs vertically
            // on the middle of the bottom band. Without an image, the next line centres them on
            // the whole view.
            float textY = getHeight() - areaH / 2.0f - (mPaint.ascent() + mPaint.descent()) / 2.0f;
            if (mBmp == null) textY = getHeight() / 2 - (mPaint.ascent() + mPaint.descent()) / 2.0f;   // テキストのy座標を決める

            canvas.drawText(mText, textX, textY, mPaint);   // Canvasにテキストを描画
        }
    }

    //-------------------------------------------------
    @Override
    public void setOnClickListener(@Nullable OnClickListener l){
        // Kept locally and not passed to super, so View never marks itself clickable or fires its
        // own performClick; onTouchEvent is the only caller.
        mOnClickListener = l;
    }

    //-------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event){

        int action = event.getAction();

        boolean handle = true;

        switch (action){
            case MotionEvent.ACTION_UP:
                if (mOnClickListener != null){
                    // The listener is called on every ACTION_UP, even one that ends outside the
                    // view, before the pressed state is cleared.
                    mOnClickListener.onClick(this);
                }
                mPushed = false;
                handle = false;
                break;

            case MotionEvent.ACTION_DOWN:
                // Returning true for ACTION_DOWN is what makes Android send the rest of the
                // gesture here. A disabled button returns false and gets no further events for
                // that touch.
                if (isEnabled()){
                    mPushed = true;
                }else handle = false;
                break;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                mPushed = false;
                handle = false;
                break;

            default:
                handle = super.onTouchEvent(event);
                break;
        }

        // Redraws after every touch event so the pressed overlay appears or disappears at once.
        invalidate();

        return handle;
    }


    //-------------------------------------------------
    //  ビットマップの解放

    @Override
    protected void onDetachedFromWindow(){
        // Bitmaps are released on detach, so a button that is attached again shows no image until
        // setBmp is called again.
        releaseBmp();
        super.onDetachedFromWindow();
    }

    //-------------------------------------------------
    public void setText(String text) { mText = text; }


    //-------------------------------------------------
    //  ビットマップを設定する
    public void setBmp(Bitmap bmp, Bitmap bmpChecked, boolean recycle){
        // The old bitmaps are released under the old recycle flag before the new flag is stored.
        releaseBmp();

        mBmp = bmp;
        mBmpChecked = bmpChecked;
        mBmpRecycle = recycle;

        if (mBmp != null) mRectSrc.set(0, 0, mBmp.getWidth(), mBmp.getHeight());
    }

    //-------------------------------------------------
    public void releaseBmp(){
        // Recycling happens only when the owner allowed it, and exceptions from it are ignored.
        // The references are cleared in both cases, so calling this twice is harmless.
        if (mBmp != null) {

            if (mBmpRecycle) {
                try {
                    if (!mBmp.isRecycled()) {
                        mBmp.recycle();
                    }
                }catch (Exception e){}
            }

            mBmp = null;
        }

        if (mBmpChecked != null) {

            if (mBmpRecycle) {
                try {
                    if (!mBmpChecked.isRecycled()) {
                        mBmpChecked.recycle();
                    }
                }catch (Exception e){}
            }
            mBmpChecked = null;
        }
    }



    //----------------------------------------------------------

    public void setTextColor(int color){
        mTextColor = color;
    }

    public void setColorFacePushed(int color){
        mColorFacePushed = color;
    }

}
