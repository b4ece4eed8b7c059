/*
 * A vertical list of rows that can be reordered by dragging a handle view, or hidden with a
 * slide-up, without ever changing the child order in the layout. Rows stay where addItem put them.
 * Reordering only shifts each row's translationY and swaps entries in mListItemList, so that list
 * holds the visual order while getListItem returns layout order. In edit mode, a touch on a row's
 * drag mark makes DragInfo snapshot the row and hide it. Move events then swap it with a neighbour
 * one slot at a time, and DragShadowLayout, stacked over the list, draws the snapshot under the
 * finger.
 */
package jp.gr.java_conf.appdev.main.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.tools.Funcs;

public class EditableListLayout extends LinearLayout {
    // private
    private DragShadowLayout mDragShadowLayout = null;
    /**
     * Children stay in insertion order; the code here only appends to it or clears it.
     */
    private ListLayout mListLayout = null;
    private ListItem mListItemDrag = null;
    private DragInfo mDragInfo = new DragInfo();
    /**
     * Rows in on-screen order: drags swap entries and hideItem moves a hidden row to the end, so
     * index i is the i-th visible slot rather than the i-th child.
     */
    private List<ListItem> mListItemList = new ArrayList<ListItem>();
    /**
     * Resource id of the drag handle view inside each row, shared by all rows and set through any
     * ListItem.setIdDragMark; 0 disables dragging and the edit-mode handle toggling.
     */
    private int mIdDragMark = 0;
    private boolean mEditMode = false;

    /**
     * Receives a tap on a row outside edit mode; ListItem calls it only on ACTION_UP inside its
     * bounds, after a press that began in the highlight zone.
     */
    public interface OnLayoutTouchListener {
        void onTouch(View view);
    }

    public EditableListLayout(Context context) {
        super(context);
        initialize();
    }

    /**
     * Stacks the list and a full-size shadow view in one FrameLayout; the shadow is added last so
     * it draws on top of the rows.
     */
    public void initialize() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setLayoutParams(params);
        addView(frame);

        // List
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mListLayout = new ListLayout(getContext());
        mListLayout.setLayoutParams(params);
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        frame.addView(mListLayout);

        // Drag shadow drawn over the list
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mDragShadowLayout = new DragShadowLayout(getContext());
        mDragShadowLayout.setLayoutParams(params);
        frame.addView(mDragShadowLayout);

        mListItemList.clear();
    }

    /**
     * Appends the row to both the layout and the order list, so the two match until a drag or
     * hideItem changes the order.
     */
    public void addItem(ListItem item) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mListLayout.addView(item);
        mListItemList.add(item);
    }

    /**
     * Every row after the hidden one in mListItemList animates up by its height, then the hidden
     * row jumps, unanimated, down past them so slot order still matches the list. Example: rows
     * A,B,C,D of height 50; hiding B moves C and D up 50 (count 2) and B down 100, giving order
     * A,C,D,B. The row remains a child of the layout, and mDeleted keeps it out of drags and
     * swaps.
     */
    public void hideItem(ListItem item) {
        float height = item.getHeight();
        int count = 0;
        boolean found = false;
        // Shift the items below the hidden one up by its height
        for (int i = 0; i < mListItemList.size(); i++) {
            ListItem listItem = mListItemList.get(i);
            if (listItem == item) {
                found = true;
            } else if (found) {
                listItem.movePosY(-height, true);
                count++;
            }
        }
        // Move the hidden item to the end of the list
        item.movePosY(height * count, false);
        item.mDeleted = true;
        item.setVisibility(View.INVISIBLE);
        mListItemList.remove(item);
        mListItemList.add(item);
    }

    public void deleteAllItem() {
        mListLayout.removeAllViews();
        mListItemList.clear();
    }

    /**
     * Counts layout children, so hidden rows are included.
     */
    public int getNumListItem() {
        return mListLayout.getChildCount();
    }

    /**
     * Index is in layout (insertion) order, not dragged order; getListItemIndexChanged gives the
     * visual order.
     */
    public ListItem getListItem(int index) {
        return (ListItem)mListLayout.getChildAt(index);
    }

    /**
     * Returns the row at a visual slot, or null outside 0..size-1; hidden rows sit at the end.
     */
    public ListItem getListItemIndexChanged(int index) {
        if (0 <= index && index < mListItemList.size()) {
            return mListItemList.get(index);
        }
        return null;
    }

    public ListItem createListItem(Context context) {
        return new ListItem(context);
    }

    /**
     * Stores the mode and shows or hides each row's drag handle; touch handling starts a drag only
     * while the mode is on.
     */
    public void changeEditMode(boolean editMode) {
        mEditMode = editMode;
        int num = getNumListItem();
        for (int i = 0; i < num; i++) {
            ListItem listItem = getListItem(i);
            if (listItem != null) {
                listItem.setEditMode(mEditMode);
            }
        }
    }

    public boolean isEditMode() { return mEditMode; }

    /**
     * State of the single drag in progress, shared by every row through mDragInfo. Coordinates are
     * raw screen positions. mRectList and mItemRect are captured when the drag starts, and the
     * dragged row's height is used as the height of every slot.
     */
    public class DragInfo {
        // public
        public boolean mDragFlag = false;
        public float mX0 = 0;
        public float mY0 = 0;
        public float mX1 = 0;
        public float mY1 = 0;

        public Bitmap mBmp = null;

        public ListItem mListItem0 =null;

        public RectF mRectList = new RectF();
        public RectF mItemRect = new RectF();

        /**
         * Visual slot the dragged row currently occupies, as an index into mListItemList.
         */
        public int mCurrentIndexPos = -1;
        public int mNumItems = 0;

        // private
        private int[] mPosValue = new int[2];
        private RectF mRectF0 = new RectF();
        private RectF mRectF1 = new RectF();

        public boolean isDrag() { return mDragFlag; }
        /**
         * Starts a drag only when (x0,y0) falls inside the row's drag-mark view; otherwise it
         * returns false so the caller can treat the touch as a tap. On success it snapshots the
         * row, records the list and row rectangles in screen coordinates, finds the starting slot
         * from the touch y, and hides the row.
         */
        public boolean startDrag(ListItem listItem, float x0, float y0) {
            boolean ret = false;
            if (listItem.mDeleted == true) return false;
            View view = null;
            if (mIdDragMark != 0) {
                view = listItem.findViewById(mIdDragMark);
                if (view != null) {
                    getViewRect(view, mRectF0);
                    if (Funcs.isInRect(mRectF0, x0, y0)) {
                        ret = true;
                    }
                }
            }

            if (ret == false) return false;

            mDragFlag = true;
            this.mListItem0 = listItem;
            // The shadow view draws this bitmap in place of the row hidden below.
            updateBmp(mListItem0);

            mX0 = x0;
            mY0 = y0;

            mListLayout.getLocationOnScreen(mPosValue);
            mRectList.left = mPosValue[0];
            mRectList.top = mPosValue[1];
            mRectList.right = mRectList.left + mListLayout.getWidth();
            mRectList.bottom = mRectList.top + mListLayout.getHeight();

            listItem.getLocationOnScreen(mPosValue);
            mItemRect.left = mPosValue[0];
            mItemRect.top = mPosValue[1];
            mItemRect.right = mItemRect.left + listItem.getWidth();
            mItemRect.bottom = mItemRect.top + listItem.getHeight();

            mNumItems = mListLayout.getChildCount();
            // The starting slot comes from the touch point, not from the row's entry in
            // mListItemList.
            mCurrentIndexPos = pos2itemindex(mY0);
            mListItem0.setVisibility(View.INVISIBLE);

            return isDrag();
        }

        /**
         * Makes the row visible again at the translation moveDrag left it; the bitmap is kept
         * until the next updateBmp releases it.
         */
        public void endDrag(float x, float y) {
            if (mDragFlag == false) return;
            mDragFlag = false;
            mListItem0.setVisibility(View.VISIBLE);
            mListItem0.invalidate();
        }

        /**
         * Moves the dragged row at most one slot per event toward the finger: if y maps three
         * slots down, only the next slot down is swapped this time. The dragged row jumps one row
         * height without animation while the neighbour animates the opposite way, then both
         * entries swap in mListItemList. A hidden neighbour blocks the swap, so a row cannot pass
         * the hidden rows at the end.
         */
        public void moveDrag(float x1, float y1) {
            if (mDragFlag == false) return;

            mX1 = x1;
            mY1 = y1;

            int index = pos2itemindex(mY1);
            if (mCurrentIndexPos == index) return;

            if (index > mCurrentIndexPos) {
                index = mCurrentIndexPos + 1;
            } else if (index < mCurrentIndexPos) {
                index = mCurrentIndexPos - 1;
            }

            // 実体変更
            ListItem item0 = mListItemList.get(mCurrentIndexPos);
            ListItem item1 = mListItemList.get(index);
            if (item0 != null && item1 != null && item1.mDeleted == false) {
                // Example with 60px rows, moving from slot 2 to slot 1: dy is -60, so the dragged
                // row moves up 60 and the neighbour moves down 60.
                float dy = mCurrentIndexPos > index ? -mItemRect.height() : mItemRect.height();
                item0.movePosY(dy, false);
                item1.movePosY(-dy, true);

                mListItemList.set(mCurrentIndexPos, item1);
                mListItemList.set(index, item0);

                mCurrentIndexPos = index;
            }
        }

        private int getViewPosY(View view) {
            view.getLocationOnScreen(mPosValue);
            return mPosValue[1];
        }

        /**
         * Fills rect with the view's screen bounds, matching the raw touch coordinates it is
         * compared against.
         */
        private void getViewRect(View view, RectF rect) {
            view.getLocationOnScreen(mPosValue);
            rect.left = mPosValue[0];
            rect.top = mPosValue[1];
            rect.right = rect.left + view.getWidth();
            rect.bottom = rect.top + view.getHeight();
        }

        /**
         * Renders the row at its measured size into a new ARGB_8888 bitmap, recycling any previous
         * one first.
         */
        public void updateBmp(ListItem listItem) {
            releaseBmp();
            mBmp = Bitmap.createBitmap(listItem.getMeasuredWidth(), listItem.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBmp);
            listItem.draw(canvas);
        }
        public void releaseBmp() {
            if (mBmp != null) {
                try {
                    mBmp.recycle();
                } catch (Exception e) {}
                mBmp = null;
            }
        }

        /**
         * Maps a screen y to a slot by dividing its offset from the list top by the row height,
         * truncated and clamped to 0..mNumItems-1. Example: list top 200, row height 50: y 340
         * gives 140/50, i.e. 2; y 150 gives -1, clamped to 0.
         */
        public int pos2itemindex(float y) {
            int index = (int)((y - mRectList.top) / mItemRect.height());
            if (index > mNumItems - 1) index = mNumItems - 1;
            if (index < 0) index = 0;
            return index;
        }

    }

    public class ListLayout extends LinearLayout {
        public ListLayout(Context context) {
            super(context);
        }
    }

    /**
     * Row wrapper holding one content layout, an optional payload object and its own translation
     * offsets. A touch either starts a drag through DragInfo or shows a press highlight and
     * reports a tap.
     */
    public class ListItem extends LinearLayout {
        private static final float mTextSizeDp = 13F;

        // ID
        private int mItemId = -1;
        /**
         * Accumulated translation in pixels; each move adds to it, so calling movePosY(50) twice
         * leaves translationY at 100.
         */
        private float mTransX = 0;
        private float mTransY = 0;

        // Object Item
        private Object mObject = null;

        /**
         * Set by hideItem; such rows refuse to start a drag and block swaps.
         */
        private boolean mDeleted = false;

        private boolean mTouched = false;
        private OnLayoutTouchListener mOnLayoutTouchListener = null;
        /**
         * Transparent resting background; mColorPush is the press highlight.
         */
        private int mColorNormal = Color.argb(0, 0, 0, 0);
        private int mColorPush = Color.argb(70, 70, 170, 250);

        private Paint mPaint = new Paint();

        public ListItem(Context context) {
            super(context);
            setBackgroundColor(mColorNormal);
        }

        /**
         * Writes the outer list's shared field, so setting it on one row changes the handle id for
         * every row.
         */
        public void setIdDragMark(int id) {
            mIdDragMark = id;
        }

        /**
         * Replaces any earlier content with layout, which getLayout later returns as child 0.
         */
        public void setLayout(LinearLayout layout, OnLayoutTouchListener listener) {
            removeAllViews();
            addView(layout);

            mOnLayoutTouchListener = listener;
        }

        public LinearLayout getLayout() {
            if (getChildCount() > 0) {
                return (LinearLayout)getChildAt(0);
            }
            return null;
        }

        /**
         * Width of this row's drag handle, or 0 when no id is set or the view is not found.
         */
        private float getDragMarkWidth() {
            float width = 0;
            View view = null;
            if (mIdDragMark != 0) {
                view = findViewById(mIdDragMark);
            }
            if (view != null) {
                width = view.getWidth();
            }
            return width;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            float x2 = event.getX();    // for Layout Rect
            float y2 = event.getY();    // for Layout Rect

            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (EditableListLayout.this.isEnabled() == true) {
                        if (mDragInfo.isDrag() == false && isEditMode() == true && mDragInfo.startDrag(ListItem.this, x, y) == true) {
                            // Stops ancestor views from intercepting the following move events
                            // while the drag lasts.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        } else {
                            // Touch Color
                            if (isEditMode() == false && mTouched == false) {
                                // The press highlight starts only when the row's own x is above
                                // the row height and below the row width minus the drag mark width.
                                if (getWidth() - getDragMarkWidth() > x2 && x2 > getHeight() * 1) {
                                    // Example: a row 400px wide and 60px high with a 48px handle
                                    // highlights only for 60 < x2 < 352.
                                    mTouched = true;
                                    setBackgroundColor(mColorPush);
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDragInfo.isDrag() == true) {
                        // The shadow is redrawn on every move so it follows the finger even when
                        // no swap happens.
                        mDragInfo.moveDrag(x, y);
                        mDragShadowLayout.invalidate();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap is reported only on ACTION_UP still inside the row; cancel, outside,
                    // or a release off the row just clears the highlight.
                    if (mTouched == true) {
                        setBackgroundColor(mColorNormal);
                        mTouched = false;

                        //---- Check by Layout Area
                        if (0.0f <= x2 && x2 < getWidth() && 0.0f <= y2 && y2 < getHeight()) {
                            if (mOnLayoutTouchListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                                mOnLayoutTouchListener.onTouch(ListItem.this);
                            }
                        }
                    }

                    // Ending the drag lets ancestors intercept again and redraws the shadow, which
                    // draws nothing once the flag is cleared.
                    if (mDragInfo.isDrag() == true) {
                        mDragInfo.endDrag(x, y);
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mDragShadowLayout.invalidate();
                        return true;
                    }
                    break;
            }

            return super.onTouchEvent(event);
        }

        public void setEditMode(boolean editMode) {
            View view = null;
            if (mIdDragMark != 0) {
                view = findViewById(mIdDragMark);
            }
            if (view != null) {
                view.setVisibility(editMode ? View.VISIBLE : View.GONE);
            }
        }

        public float getTransX() {
            return mTransX;
        }

        public float getTransY() {
            return mTransY;
        }

        public void movePosX(float dx, boolean animation) {
            if (animation) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationX", new float[]{mTransX, mTransX + dx});
                anim.setDuration(200);
                anim.start();
            }
            mTransX += dx;
            setTranslationX(mTransX);
        }
        /**
         * Adds dy to the stored offset and applies it; with animation an animator also runs
         * translationY from the old value to the new one over 200 ms.
         */
        public void movePosY(float dy, boolean animation) {
            if (animation) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", new float[]{mTransY, mTransY + dy});
                anim.setDuration(200);
                anim.start();
            }
            mTransY += dy;
            setTranslationY(mTransY);
        }

        public int getItemId() {
            return mItemId;
        }
        public void setItemId(int id) { mItemId = id; }

        public Object getObject() { return mObject; }
        public void setObject(Object object) { mObject = object; }

        public boolean isDeleted() { return mDeleted; }
    }

    /**
     * Overlay that draws the dragged row at alpha 100, shifted vertically by the finger's travel
     * since the drag began. It and the list both start at the top of the same FrameLayout, so
     * subtracting the list's screen top turns screen y into overlay y.
     */
    public class DragShadowLayout extends View {
        private Paint mPaint = new Paint();
        private Rect mRect = new Rect();
        private RectF mRectF = new RectF();
        public DragShadowLayout(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (mDragInfo.isDrag() == true) {
                // Example: row top at screen 300, list top 200, finger moved from 320 to 380: dy
                // is 60 and the shadow top is 300+60-200=160.
                float dy = mDragInfo.mY1 - mDragInfo.mY0;

                float left = mDragInfo.mItemRect.left;
                float right = mDragInfo.mItemRect.right;
                float top = mDragInfo.mItemRect.top + dy - mDragInfo.mRectList.top;
                float bottom = mDragInfo.mItemRect.bottom + dy - mDragInfo.mRectList.top;
                if (mDragInfo.mBmp != null) {
                    mRect.set(0, 0, mDragInfo.mBmp.getWidth(), mDragInfo.mBmp.getHeight());
                    mRectF.set(left, top, right, bottom);
                    mPaint.setAlpha(100);
                    canvas.drawBitmap(mDragInfo.mBmp, mRect, mRectF, mPaint);
                } else {
                    mPaint.reset();
                    mPaint.setColor(Color.argb(100, 200, 0, 0));
                    canvas.drawRect(left, top, right, bottom, mPaint);
                }
            }
        }
    }
}
