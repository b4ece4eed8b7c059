/*
 * Draws a string as seven-segment style characters on a Canvas, sized from the height of a target
 * rectangle. drawDigitalNumber lays the characters out left to right in fixed-width slots,
 * shifting the start for centre or right alignment, and hands each one-character slot to
 * drawDigitalOneNumber. That method builds filled polygon paths for seven segments, a dot or a
 * slash, colouring each segment with color_on or color_off as getNumbePartOnOf decides. The
 * scratch RectF and Path are reused on every call, and the caller's Paint is left with FILL style
 * and the last colour drawn.
 */
package jp.gr.java_conf.appdev.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class DrawDigitalNumber {

    /**
     * Horizontal alignment values for drawDigitalNumber; any other value lays out like ALIGN_LEFT.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = ALIGN_LEFT + 1;
    public static final int ALIGN_RIGHT = ALIGN_CENTER + 1;

    /**
     * Scratch objects reused by every call to avoid allocation while drawing; their contents are
     * overwritten each time.
     */
    private RectF mRectTmp = new RectF();
    private Path mPathTmp = new Path();

    //数字一文字の幅の割合
    private float mGainW_Normal = 0.407f;
    //ピリオドの幅の割合
    private float mGainW_Dot = 0.17f;
    //文字間隔の割合
    private float mGainW_D = 0.07f;
    //セグメントの太さの割合
    private float mGainW_Text = 0.11f;

    /**
     * Sets segment thickness as a fraction of the character height; the default is 0.11.
     */
    public void setGainW_Text(float gain) {
        mGainW_Text = gain;
    }

    /**
     * targetRect の高さを基準に、7セグメント風の数字列を描画する
     *
     * @param align      ※ALIGN_(LEFT/CENTER/RIGHT)
     */
    public void drawDigitalNumber(Canvas canvas, Paint p, String str, RectF targetRect, int align, int color_on, int color_off) {
        // str must not be null; the slot's top and bottom come from targetRect, and only left and
        // right move.
        int len = str.length();
        RectF tmpRect = mRectTmp;
        tmpRect.set(targetRect);

        // Widths scale with height, each gain multiplied by 1.4: a 100 px rect gives a 56.98 px
        // digit, a 23.8 px dot and a 9.8 px gap, and dot and gap never go below 2 px.
        float normalW = tmpRect.height() * mGainW_Normal * 1.4f;
        float dotW = tmpRect.height() * mGainW_Dot * 1.4f;
        float dW = tmpRect.height() * mGainW_D * 1.4f;

        dotW = dotW < 2 ? 2 : dotW;
        dW = dW < 2 ? 2 : dW;

        switch (align) {
            case ALIGN_RIGHT:
            case ALIGN_CENTER:
                // Counts '.' characters, since they take a narrower slot than every other
                // character.
                int dotCount = 0;
                for (int i = 0; i < len; i++) {
                    String tmpStr = str.substring(i, i + 1);
                    if (tmpStr.equals(".")) {
                        dotCount++;
                    }
                }
                int normalCount = len - dotCount;

                // Total width counts a gap after every character, including the last; for example,
                // "12.5" at 100 px height is 3×56.98 + 23.8 + 4×9.8 = 233.94.
                float allWidth = (normalCount * normalW) + (dotCount * dotW) + (len * dW);
                // Centre splits the spare width evenly; right alignment ends the run, trailing gap
                // included, at targetRect.right.
                if (align == ALIGN_CENTER) tmpRect.left = (targetRect.left + targetRect.right - allWidth) / 2;
                else tmpRect.left = targetRect.right - allWidth;
                break;
        }

        for (int i = 0; i < len; i++) {
            String tmpStr = str.substring(i, i + 1);
            if (tmpStr.equals(".")) {
                tmpRect.right = tmpRect.left + dotW;
            } else {
                tmpRect.right = tmpRect.left + normalW;
            }
            drawDigitalOneNumber(canvas, tmpStr, tmpRect, color_on, color_off, p);
            // The next slot starts after this one plus one gap.
            tmpRect.left = tmpRect.right + dW;
        }
    }


    /**
     * Draws nothing unless str has exactly one character, which drawDigitalNumber always passes.
     * Characters other than '/', '.', digits and '-' draw all seven segments in color_off.
     */
    private void drawDigitalOneNumber(Canvas canvas, String str, RectF targetRect, int color_on, int color_off, Paint p) {
        if (str.length() != 1) {
            return;
        }

        float tw = targetRect.width();
        float th = targetRect.height();

        // th2 is the segment thickness, mc the gap keeping segment tips apart (at least 1 px), and
        // mbreadth half the thickness, used as the length of each pointed tip; for th 100 and tw
        // 56.98 these are 11, 1.1 and 5.5.
        float th2 = th * mGainW_Text;
        float mc = th2 * 0.1f;      //セグメント間のオフセット値
        mc = mc < 1 ? 1 : mc;
        float mbreadth = th2 * 0.5f;

        // bodyLength is a horizontal segment's length between the two vertical columns and their
        // gaps; lineH is each vertical segment's length, with three horizontal thicknesses stacked
        // in the height. In the same example these are 32.78 and 33.5.
        float bodyLength = tw - (th2 * 2) - (mc * 2);
        float lineH = (th - (th2 * 3)) / 2;

        Path pwk = mPathTmp;
        p.setStyle(Paint.Style.FILL);

        // A slash is two parallel diagonal bars, one from the top-right corner to the centre and
        // one from the centre to the bottom-left. penw2 = th2 / (2·sin 45°) = th2/√2, about 7.78
        // for th2 11, is the bar's width measured along each axis.
        if (str.equals("/")) {
            p.setStyle(Paint.Style.FILL);
            p.setColor(color_on);

            float penw2 = (float) (th2 / (2 * Math.sin(Math.toRadians(45))));

            for (int i = 0; i < 2; i++) {
                float x1 = 0;
                float y1 = 0;
                switch (i) {
                    case 0:
                        x1 = tw;
                        y1 = 0;
                        break;
                    case 1:
                        // Starts the lower bar one pixel right of and below the point where the
                        // upper bar ends.
                        x1 = (tw / 2) + 1;
                        y1 = (th / 2) + 1;
                        break;
                }

                x1 += targetRect.left;
                y1 += targetRect.top;

                pwk.reset();
                pwk.moveTo(x1, y1);
                pwk.lineTo(x1 - penw2, y1);        // a
                pwk.lineTo(x1 - tw / 2, y1 + th / 2 - penw2);      // b
                pwk.lineTo(x1 - tw / 2, y1 + th / 2);        // c
                pwk.lineTo(x1 - tw / 2 + penw2, y1 + th / 2);        // d
                pwk.lineTo(x1, y1 + penw2);        // e
                pwk.lineTo(x1, y1);        // f
                pwk.close();

                canvas.drawPath(pwk, p);
            }
        } else if (str.equals(".")) {
            // The dot radius is 3.77% of the height, and its centre sits two radii above the
            // bottom, so its lower edge is one radius above the bottom.
            float dotH = th * 0.0377f;
            p.setStyle(Paint.Style.FILL);
            p.setColor(color_on);
            canvas.drawCircle((targetRect.left + targetRect.right) / 2, targetRect.bottom - dotH * 2, dotH, p);
        } else {
            // Segments 0–3 are verticals (upper-left, lower-left, upper-right, lower-right) and
            // 4–6 are horizontals (top, middle, bottom), matching the numbering in
            // getNumbePartOnOf.
            float penW = mbreadth;
            for (int i = 0; i < 7; i++) {
                float x1 = 0;
                float y1 = 0;

                boolean b_is_line_v;
                if (i <= 3) {
                    b_is_line_v = true;
                } else {
                    b_is_line_v = false;
                }

                p.setColor(getNumbePartOnOf(i, str) ? color_on : color_off);
                switch (i) {
                    case 0:
                        x1 = 0;
                        y1 = th2;
                        break;
                    case 1:
                        x1 = 0;
                        y1 = th2 + lineH + th2;
                        break;
                    case 2:
                        x1 = tw - th2;
                        y1 = th2;
                        break;
                    case 3:
                        x1 = tw - th2;
                        y1 = th2 + lineH + th2;
                        break;
                    case 4:
                        x1 = th2 + mc;
                        y1 = 0;
                        break;
                    case 5:
                        x1 = th2 + mc;
                        y1 = th2 + lineH;
                        break;
                    case 6:
                        x1 = th2 + mc;
                        y1 = th - th2;
                        break;
                }
                x1 += targetRect.left;
                y1 += targetRect.top;

                pwk.reset();
                pwk.moveTo(x1, y1);        // a

                // A vertical segment is a strip th2 wide and lineH long with pointed ends reaching
                // penW beyond both ends; horizontal segments have the same shape turned sideways,
                // bodyLength long.
                if (b_is_line_v) {
                    pwk.lineTo(x1, y1 + lineH);        // b
                    pwk.lineTo(x1 + penW, y1 + lineH + penW);        // c
                    pwk.lineTo(x1 + th2, y1 + lineH);        // d
                    pwk.lineTo(x1 + th2, y1);        // e
                    pwk.lineTo(x1 + penW, y1 - penW);        // f
                } else {
                    pwk.lineTo(x1 + bodyLength, y1);        // b
                    pwk.lineTo(x1 + bodyLength + penW, y1 + penW);        // c
                    pwk.lineTo(x1 + bodyLength, y1 + th2);        // d
                    pwk.lineTo(x1, y1 + th2);        // e
                    pwk.lineTo(x1 - penW, y1 + penW);        // f
                }
                pwk.lineTo(x1, y1);        // a

                canvas.drawPath(pwk, p);
            }
        }
    }

    /**
     * セグメントの表示・非表示を判断
     */
    private boolean getNumbePartOnOf(int part, String str) {
        // Parses the single character; a non-digit leaves num at -1, so only '-' lights a segment
        // (the middle one) and every other segment stays off.
        int num = -1;
        try {
            num = Integer.parseInt(str);
        } catch (Exception e) {
        }

        // Each digit lists either its lit segments or the ones left dark; for example, 4 leaves 1,
        // 4 and 6 off, lighting the upper-left, both right verticals and the middle bar.
        switch (num) {
            case 0:
                switch (part) {
                    case 5:
                        break;
                    default:
                        return true;
                }
                break;

            case 1:
                switch (part) {
                    case 2:
                    case 3:
                        return true;
                }
                break;

            case 2:
                switch (part) {
                    case 0:
                    case 3:
                        break;
                    default:
                        return true;
                }
                break;

            case 3:
                switch (part) {
                    case 0:
                    case 1:
                        break;
                    default:
                        return true;
                }
                break;

            case 4:
                switch (part) {
                    case 1:
                    case 4:
                    case 6:
                        break;
                    default:
                        return true;
                }
                break;

            case 5:
                switch (part) {
                    case 1:
                    case 2:
                        break;
                    default:
                        return true;
                }
                break;

            case 6:
                switch (part) {
                    case 2:
                        break;
                    default:
                        return true;
                }
                break;

            case 7:
                switch (part) {
                    case 2:
                    case 3:
                    case 4:
                        return true;
                }
                break;

            case 8:
                return true;

            case 9:
                switch (part) {
                    case 1:
                        break;
                    default:
                        return true;
                }
                break;

            default:
                if (str.equals("-")) {
                    if (part == 5) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }
}
