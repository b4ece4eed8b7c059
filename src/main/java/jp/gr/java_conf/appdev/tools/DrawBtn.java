/*
 * Draws a custom Android button view whose look follows its pushed, enabled and selected state.
 * onTouchEvent sets a pushed flag on press and clears it on release or cancel, then invalidates so
 * onDraw repaints. onDraw dispatches on mType to one of three background painters: a stretched
 * bitmap chosen from mBackImageList, or a flat face with bevelled edges. It then draws the centred
 * label. When picking an image or colour set, disabled takes precedence over pushed, and pushed
 * over selected. Once mBackImageList is non-null, the image painters read fixed indices from it,
 * so it must hold at least three entries, or four for the checked image.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawBtn extends View {

    /**
     * Callback that receives every touch event the button sees; the button never reads its boolean
     * result.
     */
    public abstract static class OnTouchListener {
        public abstract boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Drawing modes chosen in onDraw, with values 0, 1, 3 and 5; NORMAL and IMAGE_TEXT are drawn
     * the same way.
     */
    public static final int DRAWBTN_TYPE_NORMAL = 0;
    public static final int DRAWBTN_TYPE_IMAGE_TEXT = DRAWBTN_TYPE_NORMAL + 1;
    public static final int DRAWBTN_TYPE_DRAW_COLOR = DRAWBTN_TYPE_IMAGE_TEXT + 2;
    public static final int DRAWBTN_TYPE_IMAGE2_TEXT = DRAWBTN_TYPE_DRAW_COLOR + 2;

    /**
     * Current drawing mode; only the four-bitmap setBackImage changes it, so DRAW_COLOR must be
     * assigned directly.
     */
    public int mType = DRAWBTN_TYPE_NORMAL;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; every painter and the text read it
     * to pick the pushed look.
     */
    private boolean mPushed = false;

    /**
     * Own selection flag, separate from View's built-in selected state, used only to pick the
     * checked image in IMAGE2_TEXT mode.
     */
    private boolean mSelected = false;

    /**
     * Alpha from 0 to 255 applied to the paint that draws the background bitmap.
     */
    public int mBackImageAlpha = 255;
    /**
     * Background bitmaps by index: 0 normal, 1 pushed, 2 disabled, 3 checked; a null entry falls
     * back to index 0 when drawn. Setters append, so only the first set added is ever read.
     */
    private List<Bitmap> mBackImageList = null;

    public String mText = null;

    /**
     * Label colours per state, opaque white by default.
     */
    public int mTextColor_normal = 0xffffffff;
    public int mTextColor_pushed = 0xffffffff;
    public int mTextColor_disable = 0xffffffff;

    /**
     * Colours for DRAW_COLOR mode: the face defaults to 0 (fully transparent), and the
     * semi-transparent grey edges swap light and dark when pushed to give a pressed-in look.
     */
    public int mButtonColor_face_normal = 0;
    public int mButtonColor_face_push = 0;
    public int mButtonColor_face_disable = 0;
    public int mButtonColor_light_normal = Color.argb(170, 200, 200, 200);
    public int mButtonColor_light_push = Color.argb(170, 130, 130, 130);
    public int mButtonColor_light_disable = Color.argb(170, 100, 100, 100);
    public int mButtonColor_shadow_normal = Color.argb(170, 130, 130, 130);
    public int mButtonColor_shadow_push = Color.argb(170, 200, 200, 200);
    public int mButtonColor_shadow_disable = Color.argb(170, 100, 100, 100);

    private OnTouchListener mOnTouchListener = null;

    /**
     * Focusable and clickable so the view receives presses and super.onTouchEvent can turn them
     * into clicks.
     */
    public DrawBtn(Context context) {
        super(context);
        setFocusable(true);
        setClickable(true);
    }

    public void setButtonTouchListener(OnTouchListener touch_lis) {
        mOnTouchListener = touch_lis;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * Decodes three drawable resources into the normal, pushed and disabled slots; an id of 0
     * stores null so that state falls back to the normal image. mType is left unchanged, so NORMAL
     * or IMAGE_TEXT mode draws these.
     */
    public void setBackImage(Context context, int normal_resid, int pushed_resid, int disable_resid) {
        if (mBackImageList == null) {
            mBackImageList = new ArrayList<Bitmap>();
        }

        if (mBackImageList != null) {
            Bitmap b;
            Resources res = context.getResources();
            b = normal_resid == 0 ? null : BitmapFactory.decodeResource(res, normal_resid);
            mBackImageList.add(b);
            b = pushed_resid == 0 ? null : BitmapFactory.decodeResource(res, pushed_resid);
            mBackImageList.add(b);
            b = disable_resid == 0 ? null : BitmapFactory.decodeResource(res, disable_resid);
            mBackImageList.add(b);
        }
    }

    /**
     * Appends four bitmaps including a checked image and switches to IMAGE2_TEXT, the only mode
     * that reads index 3.
     */
    public void setBackImage(Bitmap normal, Bitmap pressed, Bitmap disable, Bitmap checked) {
        if (mBackImageList == null) {
            mBackImageList = new ArrayList<Bitmap>();
        }

        if (mBackImageList != null) {
            mBackImageList.add(normal);
            mBackImageList.add(pressed);
            mBackImageList.add(disable);
            mBackImageList.add(checked);
            mType = DRAWBTN_TYPE_IMAGE2_TEXT;
        }
    }

    public void setBackImageAlpha(int alpha) {
        mBackImageAlpha = alpha;
    }

    /**
     * Invalidates so the checked image appears or disappears at once.
     */
    public void setSelect(boolean select) {
        mSelected = select;
        invalidate();
    }

    /**
     * Overrides View.isSelected to report this class's own flag rather than the framework's
     * selected state.
     */
    @Override
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Unlike setText, stores a new copy of the string; null clears the label so drawBtnText draws
     * nothing.
     */
    public void setBtnText(final String text) {
        if (text == null) {
            mText = null;
        } else {
            mText = new String(text);
        }
    }

    public void setBtnTextColor(int normal, int pushed, int disable) {
        mTextColor_normal = normal;
        mTextColor_pushed = pushed;
        mTextColor_disable = disable;
    }

    /**
     * Updates the pushed state, forwards the event to the listener, then lets View process it; the
     * returned value comes from View, not the listener. Move and other actions leave the pushed
     * flag unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPushed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mPushed = false;
                invalidate();
                break;
            default:
                break;
        }

        if (mOnTouchListener != null) {
            mOnTouchListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * One fresh Paint per frame is shared by the background painter and drawBtnText, which sets
     * its own colour, size and alignment. An unknown mType draws nothing.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        Paint paint = new Paint();

        switch (mType) {
            case DRAWBTN_TYPE_NORMAL:
            case DRAWBTN_TYPE_IMAGE_TEXT:
                drawbackImage(canvas, paint);
                drawBtnText(canvas, paint);
                break;

            case DRAWBTN_TYPE_DRAW_COLOR:
                drawbackColor(canvas, paint);
                drawBtnText(canvas, paint);
                break;

            case DRAWBTN_TYPE_IMAGE2_TEXT:
                drawbackImage2(canvas, paint);
                drawBtnText(canvas, paint);
                break;

            default:
                break;
        }
    }

    /**
     * Picks the slot for the state (disabled 2, else pushed 1, else normal 0), falls back to slot
     * 0 if that entry is null, and stretches the whole bitmap over the view without keeping its
     * aspect ratio.
     */
    private void drawbackImage(final Canvas canvas, Paint paint) {
        if (mBackImageList != null) {
            int image_num = 0;

            if (!isEnabled()) {
                image_num = 2;
            } else if (mPushed) {
                image_num = 1;
            }
            Bitmap bmp = mBackImageList.get(image_num);
            if (bmp == null) {
                bmp = mBackImageList.get(0);
            }
            if (bmp != null) {
                int view_w = getWidth();
                int view_h = getHeight();

                Rect bmp_src_rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                RectF bmp_dst_rect = new RectF(0, 0, view_w, view_h);

                paint.setAlpha(mBackImageAlpha);

                canvas.drawBitmap(bmp, bmp_src_rect, bmp_dst_rect, paint);
            }
        }
    }

    /**
     * Works like drawbackImage, except that an enabled, released, selected button uses the checked
     * bitmap at index 3.
     */
    private void drawbackImage2(final Canvas canvas, Paint paint) {
        if (mBackImageList != null) {
            int image_num = 0;

            if (!isEnabled()) {
                image_num = 2;
            } else {
                if (mPushed) {
                    image_num = 1;
                } else {
                    if (isSelected()) {
                        image_num = 3;
                    }
                }
            }
            Bitmap bmp = mBackImageList.get(image_num);
            if (bmp == null) {
                bmp = mBackImageList.get(0);
            }
            if (bmp != null) {
                int view_w = getWidth();
                int view_h = getHeight();

                Rect bmp_src_rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                RectF bmp_dst_rect = new RectF(0, 0, view_w, view_h);

                paint.setAlpha(mBackImageAlpha);

                canvas.drawBitmap(bmp, bmp_src_rect, bmp_dst_rect, paint);
            }
        }
    }

    private void drawbackColor(final Canvas canvas, Paint paint) {
        int view_w = getWidth();
        int view_h = getHeight();
        int face = mButtonColor_face_normal;
        int light = mButtonColor_light_normal;
        int shadow = mButtonColor_shadow_normal;

        if (!isEnabled()) {
            face = mButtonColor_face_disable;
            light = mButtonColor_light_disable;
            shadow = mButtonColor_shadow_disable;
        } else if (mPushed) {
            face = mButtonColor_face_push;
            light = mButtonColor_light_push;
            shadow = mButtonColor_shadow_push;
        }

        // Edge width is one seventeenth of the height by integer division, at least 1: a 50 px
        // tall button gets 50/17 = 2, and a 10 px one gets 0, raised to 1.
        RectF edge = new RectF(0, 0, view_w, view_h);
        float edge_w = view_h / 17;
        edge_w = edge_w < 1 ? 1 : edge_w;
        drawEdge(canvas, edge, edge_w, face, light, shadow);
    }

    /**
     * Text size is 40% of the view height, and pushed text shifts right and down by a tenth of
     * that size; for example, 100 px tall gives size 40 and a 4 px shift.
     */
    private void drawBtnText(final Canvas canvas, Paint paint) {
        if (mText != null) {
            int color = mTextColor_normal;
            int view_w = getWidth();
            int view_h = getHeight();
            float text_size = view_h * 0.4f;
            int off = 0;

            if (!isEnabled()) {
                color = mTextColor_disable;
            } else if (mPushed) {
                color = mTextColor_pushed;
                off = (int) (text_size / 10.0f);
            }

            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setTextSize(text_size);
            paint.setTextAlign(Paint.Align.CENTER);

            float ascent = paint.ascent();
            float descent = paint.descent();
            float h = descent - ascent;
            // The baseline sits at the view's vertical middle plus h/2 - descent, which centres
            // the ascent-to-descent box; CENTER alignment centres the text horizontally on x.
            float x = view_w / 2;
            float y = h / 2 - descent;
            canvas.drawText(mText, x + off, (view_h / 2 + off) + y, paint);
        }
    }

    public boolean isPushed() {
        return mPushed;
    }

    /**
     * Fills faceRect, then, if penw > 0, paints the left and top strips in edge_color1 and the
     * bottom and right strips in edge_color2. The second pair is drawn last, so the two corners
     * the pairs share take edge_color2.
     */
    private void drawEdge(Canvas canvas, RectF faceRect, float penw, int face_color, int edge_color1, int edge_color2) {
        if ((canvas == null) || (faceRect == null)) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(face_color);
        canvas.drawRect(faceRect, paint);

        if (penw > 0) {
            RectF r = new RectF();

            paint.setColor(edge_color1);
            r.left = faceRect.left;
            r.top = faceRect.top;
            r.right = faceRect.left + penw;
            r.bottom = faceRect.bottom;
            canvas.drawRect(r, paint);

            r.left = faceRect.left;
            r.top = faceRect.top;
            r.right = faceRect.right;
            r.bottom = faceRect.top + penw;
            canvas.drawRect(r, paint);

            paint.setColor(edge_color2);
            r.left = faceRect.left;
            r.top = faceRect.bottom - penw;
            r.right = faceRect.right;
            r.bottom = faceRect.bottom;
            canvas.drawRect(r, paint);

            r.left = faceRect.right - penw;
            r.top = faceRect.top;
            r.right = faceRect.right;
            r.bottom = faceRect.bottom;
            canvas.drawRect(r, paint);
        }
    }
}
