/*
 * Horizontal slider view that draws a track and a thumb and turns touches into an integer position
 * from 0 to mRangeMax. ACTION_DOWN starts a drag, moves the thumb straight to the touched point
 * and reports onDrag. Later moves report onDrag again. ACTION_UP reports onEnd, while cancel or
 * outside ends the drag silently. getRect computes both rectangles from the current view size and
 * position, so drawing and hit mapping always use the same geometry.
 */
package jp.gr.java_conf.appdev.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

//------------------------------------------------------------
//  カスタマイズ可能なスライダー
//------------------------------------------------------------

public class CustomSlider extends View{

    /**
     * onDrag is called for the initial touch and for each move during a drag. onEnd is called only
     * when the finger lifts, not on cancel.
     */
    public interface OnSliderListener {
        void onDrag(int pos);
        void onEnd(int pos);
    }

    //--------------------------------------------------------
    private class TouchInfo {
        /**
         * True from an enabled ACTION_DOWN until up, cancel or outside. isDraging exposes it.
         */
        public boolean mTouch;        //タッチ中
        public float mX0;             //X0
        public float mY0;             //Y0

        public TouchInfo(){
            reset();
        }

        public void reset(){
            mTouch = false;
        }
    }

    //--------------------------------------------------------
    private TouchInfo mTouchInfo = new TouchInfo();
    private OnSliderListener mOnSliderListener = null;

    private int mRangeMax = 1000;     //  値の上限
    private int mPos = 0; //位置

    /**
     * Selectors passed to getRect to pick which rectangle to compute.
     */
    private static final int RECT_THUMB = 1;
    private static final int RECT_SLIDER = 2;

    private RectF mRectFThumb = new RectF();
    private RectF mRectFSlider = new RectF();
    private Paint mPaint = new Paint();

    /**
     * The default 0 is a fully transparent colour, so the background shows through until
     * setmColorBack is called.
     */
    private int mColorBack = 0;

    //-------------------------------------------------------------
    public CustomSlider(Context context) {
        super(context);
    }

    //-------------------------------------------------------------
    //  群セッター
    public void setPos(int pos){
        // Only the upper bound is enforced. A value above mRangeMax is clamped to it, and values
        // below zero are stored unchanged.
        mPos = pos;
        if (mPos > mRangeMax)mPos = mRangeMax;
    }

    public int getPos(){
        return mPos;
    }

    /**
     * Does not re-clamp the current position. A later setPos or drag applies the new limit.
     */
    public void setRangeMax(int rangeMax){
        mRangeMax = rangeMax;
    }

    public int getRangeMax(){
        return mRangeMax;
    }

    public boolean isDraging() { return mTouchInfo.mTouch; }

    public  void setOnSliderListener(OnSliderListener listener) {
        mOnSliderListener = listener;
    }

    //-------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        // Rectangles are recomputed on each draw because they depend on the current width, height
        // and position.
        getRect(RECT_SLIDER, mRectFSlider);
        getRect(RECT_THUMB, mRectFThumb);

        int backCul = mColorBack;
        int sliderCul = Color.argb(0xff, 0x37, 0x37, 0x37);       // スライダーの色
        int thumbCul = Color.argb(0xff, 0xff, 0xff, 0xff);        // つまみの色

        mPaint.setColor(backCul);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

        mPaint.setColor(sliderCul);
        canvas.drawRect(mRectFSlider, mPaint);

        mPaint.setColor(thumbCul);
        canvas.drawRect(mRectFThumb, mPaint);
    }


    //-------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event){

        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        boolean handle = true;

        switch (action){
            case MotionEvent.ACTION_MOVE:
                if (mTouchInfo.mTouch){ //ドラッグ中
                    updatePos(x, y);
                    // Moves are ignored unless the drag began with an enabled ACTION_DOWN on this
                    // view.
                    if (mOnSliderListener != null) mOnSliderListener.onDrag(getPos());
                }
                handle = false;
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchInfo.mTouch){
                    // onEnd is sent once per drag, and reset keeps a second ACTION_UP from
                    // repeating it.
                    if (mOnSliderListener != null) mOnSliderListener.onEnd(getPos());
                    mTouchInfo.reset();
                }
                handle = false;
                break;

            case MotionEvent.ACTION_DOWN:
                if (isEnabled()){
                    // The start point is recorded, and the thumb jumps to the touch point at once.
                    mTouchInfo.mTouch = true;
                    mTouchInfo.mX0 = x;
                    mTouchInfo.mY0 = y;
                    updatePos(x, y);
                    if (mOnSliderListener != null) mOnSliderListener.onDrag(getPos());
                }else handle = false;
                break;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag without calling onEnd, so listeners must not rely on onEnd to
                // finish every drag.
                if (mTouchInfo.mTouch){
                    mTouchInfo.reset();
                }
                handle = false;
                break;

            default:
                handle = super.onTouchEvent(event);
                break;
        }

        // Redraws after every touch event so the thumb follows the finger.
        invalidate();
        return handle;
    }

    //-------------------------------------------------
    private void updatePos(float x, float y){
        // x is measured from the track's left edge and clamped to the track. For example, in a 500
        // px wide view the track spans 50..450. A touch at x=250 gives 200/400 of 1000, so the
        // position becomes 500.
        float rectX = x;
        getRect(RECT_SLIDER, mRectFSlider);

        rectX -= mRectFSlider.left;
        if (rectX < 0) rectX = 0;
        if (rectX > mRectFSlider.width()) rectX = mRectFSlider.width();

        setPos((int)((float)getRangeMax() * rectX / mRectFSlider.width()));

    }

    private boolean getRect(int rectCode, RectF rectF){
        boolean ret = true;

        float width = (float)getWidth();
        float height = (float) getHeight();

        // The track covers the middle 80% of the width and is about 10.8% of the height. The thumb
        // is 70% of the height tall and half as wide as it is tall, and both are centred
        // vertically.
        float sliderLeft = width * 0.1f;
        float sliderHeight = height * 0.10777f;
        float thumbHeight = height * 0.7f;
        float thumbWidth = thumbHeight * 0.5f;

        switch (rectCode){
            case RECT_SLIDER:
                rectF.left = sliderLeft;
                rectF.right = width - sliderLeft;
                rectF.top = (height - sliderHeight)/2.0f;
                rectF.bottom = rectF.top + sliderHeight;
                break;

            case RECT_THUMB:
                // rectF is also the output, so it is first filled with the track and the thumb is
                // then offset from the track's left edge. The thumb is centred on the point
                // pos/rangeMax of the way along the track.
                getRect(RECT_SLIDER, rectF);            //ターゲットは置き換えられるので元の座標が必要
                float sliderPos = (rectF.width()*getPos() / getRangeMax());
                rectF.left = rectF.left - thumbWidth / 2.0f + sliderPos;
                rectF.right = rectF.left + thumbWidth;
                rectF.top = height / 2.0f - thumbHeight / 2.0f;
                rectF.bottom = rectF.top + thumbHeight;
                break;

            default:
                ret = false;
                break;
        }
        // Returns false only for an unknown rectCode, in which case rectF is left unchanged.
        return ret;
    }


    public void setmColorBack(int backCul){
        mColorBack = backCul;
    }


}
