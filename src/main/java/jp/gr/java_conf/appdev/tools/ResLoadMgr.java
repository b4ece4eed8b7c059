/*
 * Loads named resources of a given package at run time, as a bitmap, a string, or an integer
 * parsed from a string resource. ResLoadMgr holds the activity, and each ResData it creates is an
 * inner instance that reaches that activity through getActivity() when it loads. load(packageName,
 * idName, type) builds a ResData and maps its type to a resource type name with getDefType. It
 * then resolves the name with getIdentifier in a context made for that package and fills the field
 * that matches the type. loadStr and loadInt do the same for the activity's own package and return
 * only the value, while unload() recycles a held bitmap and load() calls it first.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * リソースアクセスクラス
 */
public class ResLoadMgr {
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  定数
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * リソースタイプ用の固定値
     */
    /** リソースタイプ(未定義) */
    public static final int RESTYPE_UNKNOWN    = 0;
    /** リソースタイプ(画像) */
    public static final int RESTYPE_IMAGE      = 100;
    /** リソースタイプ(文字列) */
    public static final int RESTYPE_STRING     = 110;
    /** リソースタイプ(値) */
    public static final int RESTYPE_VALUE      = 130;

    /**
     * デフォルトのリソースタイプ用文字列
     */
    /** デフォルトタイプ(未定義) */
    public static final String DEFTYPE_UNKOWN    = "";
    /**
     * Resource type name passed to getIdentifier for RESTYPE_IMAGE.
     */
    public static final String DEFTYPE_IMAGE     = "drawable";
    /**
     * Resource type name used by both RESTYPE_STRING and RESTYPE_VALUE, so integer values live in
     * string resources and are parsed when loaded.
     */
    public static final String DEFTYPE_STRING    = "string";

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  フィールド
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /** アクティビティ */
    private Activity mActivity = null;

    /**
     * リソースデータクラス
     */
    public class ResData {
        /** リソースタイプ */
        public int mType     = RESTYPE_UNKNOWN;
        /** リソース名 */
        public String mIdName   = null;

        /** 文字列 */
        public String mString   = null;

        /** 画像 */
        public Bitmap mBitmap   = null;

        /** 値 */
        public int    mValue    = 0;

        /**
         * コンストラクタ
         */
        public ResData() {
        }

        /**
         * コンストラクタ
         * @param type      リソースタイプ
         * @param idname    リソースＩＤ名
         */
        public ResData(int type, String idname) {
            // Only sets the fields; nothing is read until load() is called.
            setType(type);
            setIdName(idname);
        }

        /**
         * リソースタイプ設定
         * @param type      リソースタイプ
         */
        public void setType(int type) {
            mType = type;
        }

        /**
         * リソースＩＤ設定
         * @param idname    リソースＩＤ名
         */
        public void setIdName(String idname) {
            // The name is the key later used by load() and getParam(); a null name stays null,
            // which makes load() fail before any lookup.
            mIdName   = (idname   != null) ? new String(idname)   : null;
        }

        /**
         * 文字列設定
         * @param str    文字列
         */
        public void setString(String str) {
            mString = (str != null) ? new String(str) : null;
        }

        /**
         * 数値設定
         * @param value    数値
         */
        public void setValue(int value) {
            mValue = value;
        }

        /**
         * リソース読み込み
         * @param packageName   パッケージ名
         * @return true:成功, false:失敗
         */
        public boolean load(String packageName) {
            // リソースアンロード
            unload();

            // 初期化
            Activity  act  = getActivity();
            Resources res  = null;
            String    defType;
            int       resId;
            // ret starts true and every failing branch below clears it, so only a complete success
            // returns true.
            boolean   ret     = true;

            // リソース読み込み
            if (act != null && packageName != null && mIdName != null && mIdName.length() > 0) {
                // getDefType returns null for any type other than image, string or value, and such
                // a type fails without a lookup.
                defType = getDefType(mType);
                if (defType != null) {
                    // 検索
                    resId   = 0;
                    try {
                        // createPackageContext lets the name be resolved in the given package
                        // rather than only in this app; any exception, such as an unknown package,
                        // is logged and treated as id 0.
                        Context context = getActivity().createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
                        res     = context.getResources();
                        // getIdentifier returns 0 when no resource of this name and type exists,
                        // the same value the catch uses for failure.
                        resId   = res.getIdentifier(mIdName, defType, packageName);
                    } catch (Exception e) {
                        ToolDbg.logout("Exception! getIdentifier " + e);
                        resId   = 0;
                    }

                    // データ設定
                    if (resId != 0) {
                        switch (mType) {
                        // ---------------------------------------------------------------------------
                        // 画像
                        // ---------------------------------------------------------------------------
                        case RESTYPE_IMAGE:
                            try {
                                // decodeResource returns null when the data cannot be decoded; on
                                // success the break skips the failure assignment below.
                                mBitmap = BitmapFactory.decodeResource(res, resId);
                                if (mBitmap != null) {
                                    break;
                                }
                            } catch (Exception e) {
                                ToolDbg.logout("Exception! decodeResource  " + e);
                            }
                            // Reached after a null bitmap or a caught exception.
                            ret = false;
                            break;
                        // ---------------------------------------------------------------------------
                        // 文字列
                        // 値
                        // ---------------------------------------------------------------------------
                        case RESTYPE_STRING:
                        // Both types read the string resource and differ only in how the text is
                        // stored.
                        case RESTYPE_VALUE:
                            String strValue;
                            try {
                                strValue = res.getString(resId);
                            } catch (Exception e) {
                                ToolDbg.logout("Exception! getString  " + e);
                                strValue  = null;
                            }
                            if (strValue != null) {
                                if (mType == RESTYPE_STRING) {
                                    // 文字列
                                    mString = strValue;
                                } else if (mType == RESTYPE_VALUE) {
                                    // 値
                                    try {
                                        // Integer.decode accepts decimal, hex with 0x, 0X or #,
                                        // and octal with a leading 0, with an optional sign:
                                        // "0x1F" gives 31, "017" gives 15, "-8" gives -8. On a
                                        // parse error mValue keeps its previous value.
                                        mValue = Integer.decode(strValue);
                                    } catch (Exception e) {
                                        ToolDbg.logout("Exception RESTYPE_VALUE " + e);
                                        ret = false;
                                    }
                                }
                            } else {
                                // The string lookup failed or threw.
                                ret = false;
                            }
                            break;
                        default:
                            ret = false;
                            break;
                        }
                    } else {
                        ret = false;
                    }
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }

            // エラー時
            if (ret == false && mType != RESTYPE_UNKNOWN) {
                // Failure details are logged for every type except RESTYPE_UNKNOWN, including
                // failures caused by a null activity, package or name.
                ToolDbg.logout("error load");
                ToolDbg.logout("\t- mType="       + mType);
                ToolDbg.logout("\t- mPakageName=" + packageName);
                ToolDbg.logout("\t- mIdName="     + mIdName);
            }

            // The loaded value is left in the field for its type; the other fields are not
            // touched.
            return ret;
        }

        /**
         * リソースアンロード
         * @return true:成功, false:失敗
         */
        public boolean unload() {
            // Always returns true; the result exists only to match the form of load().
            boolean ret = true;

            // ビットマップのリソース解放
            if (mBitmap != null) {
                try {
                    // recycle frees the pixel memory, after which the bitmap must not be drawn;
                    // exceptions are ignored so the field is still cleared below.
                    mBitmap.recycle();
                } catch (Exception e) {
                }
                mBitmap = null;
            }

            return ret;
        }

        /**
         * リソース名からカスタムパラメータ値を取得
         * @param param     パラメータの位置(1～)
         * @param defValue     既定値
         * @return  リソース名から取得したパラメータ値
         */
        public int getParam(int param, int defValue) {
            // defValue comes back when the name is null, the marker is missing, no "_" follows it,
            // the text between is empty, or it does not parse.
            int value = defValue;

            if (mIdName != null) {
                int nPos;

                // パラメータ直前の"_"を検索
                String str = String.format("_param%d", param);
                nPos      = mIdName.indexOf(str);
                if (nPos >= 0) {
                    // パラメータ直後の"_"を検索
                    int nPos2nd;
                    // The search starts one past the marker's own leading "_"; -1 means nothing
                    // follows, which fails the check below.
                    nPos2nd   = mIdName.indexOf("_", nPos+1);
                    if (nPos2nd >= nPos) {
                        // 数値取り出し
                        String valueStr = mIdName.substring(nPos + str.length(), nPos2nd);
                        if (valueStr != null && valueStr.length() > 0) {
                            try {
                                value = Integer.parseInt(valueStr);
                            } catch (Exception e) {
                                ToolDbg.logout("Exception! " + e);
                            }
                        }
                    }
                }
            }

            return value;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  コンストラクタ・メソッド
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * リソースローダ設定
     * @param activity  アクティビティ
     */
    public ResLoadMgr(Activity activity) {
        // Every load through this manager and its ResData objects uses this activity; a null
        // activity makes each load fail.
        mActivity = activity;
    }

    /**
     * リソースローダのアクティビティ取得
     * @return  アクティビティ
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * リソースロード
     * @param packageName   パッケージ名
     * @param idName        リソースＩＤ名
     * @param type          リソースタイプ
     * @return  リソースデータ
     */
    public ResData load(String packageName, String idName, int type) {
        ResData data = null;

        // リソースロード・設定
        data = new ResData(type, idName);
        // A failed load returns null rather than a partly filled ResData, so callers test for
        // null.
        if (data.load(packageName) == false) data = null;

        return data;
    }

    /**
     * リソースロード(文字列→文字列)
     * @param idName    リソースＩＤ名
     * @return  文字列
     */
    public String loadStr(String idName) {
        ResData data;
        String  str;

        // リソースロード・設定
        str = null;
        if (getActivity() != null) {
            // Always resolves against this activity's own package.
            data = load(getActivity().getPackageName(), idName, ResLoadMgr.RESTYPE_STRING);
            if (data != null) {
                str = data.mString;
            }
        }

        return str;
    }

    /**
     * リソースロード(文字列→値)
     * @param idName    リソースＩＤ名
     * @return  値
     */
    public int loadInt(String idName) {
        ResData data;
        int     value;

        // リソースロード・設定
        value = 0;
        if (getActivity() != null) {
            // Failure returns 0, which cannot be told apart from a resource whose value is 0.
            data = load(getActivity().getPackageName(), idName, ResLoadMgr.RESTYPE_VALUE);
            if (data != null) {
                value = data.mValue;
            }
        }

        return value;
    }

    /**
     * リソースタイプからデフォルトのリソースタイプ取得
     * @param type    リソースタイプ
     * @return  リソースのデフォルト文字列
     */
    public static String getDefType(int type) {
        // RESTYPE_VALUE shares "string" with RESTYPE_STRING because its value is parsed from text;
        // RESTYPE_UNKNOWN and any other number give null.
        switch (type) {
        case RESTYPE_IMAGE:
            return DEFTYPE_IMAGE;
        case RESTYPE_STRING:
            return DEFTYPE_STRING;
        case RESTYPE_VALUE:
            return DEFTYPE_STRING;
        }
        return null;    // 不明なタイプ
    }
}
