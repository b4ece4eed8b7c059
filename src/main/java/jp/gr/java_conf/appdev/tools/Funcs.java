/*
 * Static helpers for string checks, formatting a millisecond count as a clock string, extracting a
 * file name from a path, testing and scaling rectangles, looking up colours across API levels, and
 * reading and writing preferences under one fixed name.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;

import java.io.File;

public class Funcs {

    /**
     * Name given to every PrefValue these helpers create, so they all read and write under the
     * same preference name.
     */
    public static final String PREFNAME = "dsddecvalue";

    public static boolean checkStr(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * Returns false if either side is null, even when both are.
     */
    public static boolean isEqual(String a, String v) {
        if (a == null) return false;
        if (v == null) return false;
        return a.equals(v);
    }

    /**
     * Splits millis into hours, minutes, seconds and milliseconds; 3725250 gives "1:02:05.250"
     * with is_percise. Under an hour the hour field is dropped, so 125000 gives "02:05".
     */
    public static String getTimeStr(long millis, boolean is_percise) {
        long msec = millis % 1000;
        long sec = (millis - msec) % (60 * 1000);
        long min = ((millis - msec) - sec) % (60 * 60 * 1000);
        long hour = (((millis - msec) - sec) - min) / (60 * 60 * 1000);
        sec /= 1000;
        min /= (60 * 1000);

        String ret;
        ret = hour > 0 ? "" + hour + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + (is_percise ? "." + msec : "") : String.format("%02d", min) + ":" + String.format("%02d", sec) + (is_percise ? "." + msec : "");
        return ret;
    }

    public static String getFname(String path) {
        return getFname(path, true);
    }

    /**
     * Takes the text after the last separator and, if is_ignore_ext, cuts at the last '.' only
     * when that dot comes after the separator: "/a/b.txt" gives "b", and "a.b/c" gives "c".
     */
    public static String getFname(String path, boolean is_ignore_ext) {
        String ret = null;

        if (path == null) {
            return null;
        }

        int apos_ext = path.lastIndexOf(".");
        int apos = path.lastIndexOf(File.separator);
        if (apos >= 0) {
            if (is_ignore_ext && (apos_ext > apos)) {
                ret = path.substring(apos + 1, apos_ext);
            } else {
                ret = path.substring(apos + 1, path.length());
            }
        } else {
            if (is_ignore_ext && (apos_ext >= 0)) {
                ret = path.substring(0, apos_ext);
            } else {
                ret = path;
            }
        }

        return ret;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Points on the edges count as inside.
     */
    public static boolean isInRect(RectF rect, float x, float y) {
        return (rect.left <= x && x <= rect.right) && (rect.top <= y && y <= rect.bottom);
    }

    /**
     * Scales width and height about the rectangle's centre, and a gain of 1 leaves that axis
     * alone; a width running 0–100 with gainW 0.5 becomes 25–75.
     */
    public static void adjustRect(RectF r, float gainW, float gainH) {
        if (gainW != 1f) {
            float tw = r.width();
            tw *= gainW;

            float cx = (r.left + r.right) / 2;
            r.left = cx - tw / 2;
            r.right = r.left + tw;
        }

        if (gainH != 1f) {
            float th = r.height();
            th *= gainH;

            float cy = (r.top + r.bottom) / 2;
            r.top = cy - th / 2;
            r.bottom = r.top + th;
        }
    }

    /**
     * API 23 以降は Theme 指定版の getColor を使用
     */
    public static final int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, null);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Each preference helper builds a new PrefValue per call, so nothing is kept here between
     * calls.
     */
    private static final PrefValue createPrefValue(Context context) {
        PrefValue prefV = new PrefValue(context);
        prefV.setPrefName(PREFNAME);
        return prefV;
    }

    public static final void setPrefValue(Context context, String key, String value) {
        PrefValue prefV = createPrefValue(context);
        prefV.setString(key, value);
    }

    public static final String getPrefValueStr(Context context, String key, String defaultV) {
        PrefValue prefV = createPrefValue(context);
        return prefV.getString(key, defaultV);
    }

    public static final void setPrefValue(Context context, String key, int value) {
        PrefValue prefV = createPrefValue(context);
        prefV.setInt(key, value);
    }

    public static final int getPrefValueInt(Context context, String key, int defaultV) {
        PrefValue prefV = createPrefValue(context);
        return prefV.getInt(key, defaultV);
    }

    /**
     * Any exception from Thread.sleep, an interrupt included, is swallowed, so this may return
     * before msec have passed.
     */
    public static void sleep(long msec) {
        try {
            Thread.sleep(msec);
        } catch (Exception e) {
        }
    }
}
