/*
 * Reads or writes typed values in a named SharedPreferences file under keys built from a stack of
 * prefixes. Each open creates an RWHandle in read or write mode. Get methods read only in read
 * mode and put methods write only in write mode; otherwise a get returns its default and a put
 * does nothing. in() and out() push and pop prefixes that key() joins in front of each sub key.
 * Writes are saved only when close() commits the editor, and an instance keeps at most one open
 * handle.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * シリアライズクラス
 */
public class Serializer {
	///////////////////////////////////////////////////////////////////////////////////////////////
	//  フィールド
	///////////////////////////////////////////////////////////////////////////////////////////////
	/** 読み書きハンドル */
	private RWHandle mHandle   = null;
	/** コンテキスト */
	private Context mContext  = null;

	///////////////////////////////////////////////////////////////////////////////////////////////
	//  内部クラス
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 読み書きハンドルクラス
	 */
	public static class RWHandle {
		/** 読み書きフラグ(true:読み込み、false:書き込み) */
		public boolean              read        = true;
		/** プリファレンス */
		public SharedPreferences            sp       = null;
		/** プリファレンスエディター(読み込み時は無効) */
		public SharedPreferences.Editor ed       = null;

		/** キーヘッダ */
		public List<String>  mKeyHeader = new ArrayList<String>();

		/**
		 * キー階層追加
		 * @param header    キーヘッダ
		 */
		public void in(String header) {
			// Null headers are not pushed, so in(null) followed by out() removes the header pushed
			// before it.
			if (header != null) {
				mKeyHeader.add(header);
			}
		}

		/**
		 * キー階層終了
		 */
		public void out() {
			// Popping with no headers does nothing.
			if (mKeyHeader.size() > 0) {
				mKeyHeader.remove(mKeyHeader.size()-1);
			}
		}

		/**
		 * キー文字列作成
		 * @param subKey    サブキー
		 * @return  キー
		 */
		public String key(String subKey) {
			// Headers are joined with "_" and the sub key is added directly. Example: after
			// in("player") and in("0"), key("hp") gives "player_0hp"; with no headers it gives
			// "hp". A null sub key gives null.
			String key = null;
			if (subKey != null) {
				key = "";
				for (int i=0; i<mKeyHeader.size(); ++i) {
					if (key.length() > 0) key = key + "_";
					key = key + mKeyHeader.get(i);
				}
				key = key + subKey;
			}
			return key;
		}
	}

	/**
	 * コンストラクタ
	 */
	public Serializer(Context context) {
		mContext = context;
	}

	/**
	 * 読み書き開始
	 * @return  true:読み書き中、false:読み書き終了
	 */
	public boolean isOpen() {
		return (mHandle != null);
	}

	/**
	 * 読み込みか
	 * @return  true:読み込みモード、false:書き込みモード
	 */
	public boolean isRead() {
		if (isOpen()) return mHandle.read;
		return false;
	}

	/**
	 * 読み書き開始
	 * @param bLoad         読み込み時:true、書き込み時:false
	 * @param categoryName     保存先のカテゴリ名
	 * @return  true:成功、false:失敗
	 */
	public boolean open(boolean bLoad, String categoryName) {
		// A second open while one is open fails and keeps the current handle; close() must come
		// first.
		if (isOpen()) return false;
		// The static open returns null on failure, which leaves the instance closed and makes this
		// return false.
		mHandle   = open(mContext, bLoad, categoryName);
		return isOpen();
	}

	/**
	 * 読み書き終了
	 * @return  true:成功、false:失敗
	 */
	public boolean close() {
		boolean bRet;
		if (!isOpen()) {
			bRet   = false;
		} else {
			bRet   = close(mHandle);
			// The handle is dropped even when commit fails, so a later close() returns false.
			mHandle = null;
		}
		return bRet;
	}

	/**
	 * 読み込み・書き込み時に使用するキーの位置階層追加(無い場合は直下に値を読み込み・書き込む)
	 * @param  header    階層に使用するキーヘッダ
	 */
	public void in(String header) {
		if (isOpen()) mHandle.in(header);
	}

	/**
	 * 読み込み・書き込み時に使用するキーの位置階層を１つ戻す。
	 */
	public void out() {
		if (isOpen()) mHandle.out();
	}

	/**
	 * 整数読み込み
	 */
	public int getInt(String key, int defValue) {
		// With no open handle, null is passed and the default comes back; the put methods then
		// write nothing.
		return getInt(mHandle, key, defValue);
	}

	/**
	 * 整数書き込み
	 */
	public void putInt(String key, int value) {
		putInt(mHandle, key, value);
	}

	/**
	 * 長整数読み込み
	 */
	public long getLong(String key, long defValue) {
		return getLong(mHandle, key, defValue);
	}

	/**
	 * 長整数書き込み
	 */
	public void putLong(String key, long value) {
		putLong(mHandle, key, value);
	}

	/**
	 * 浮動小数点読み込み
	 */
	public float getFloat(String key, float defValue) {
		return getFloat(mHandle, key, defValue);
	}

	/**
	 * 浮動小数点書き込み
	 */
	public void putFloat(String key, float value) {
		putFloat(mHandle, key, value);
	}

	/**
	 * ブール型読み込み
	 */
	public boolean getBool(String key, boolean defValue) {
		return getBool(mHandle, key, defValue);
	}

	/**
	 * ブール型書き込み
	 */
	public void putBool(String key, boolean value) {
		putBool(mHandle, key, value);
	}

	/**
	 * 文字列読み込み
	 */
	public String getStr(String key, String defValue) {
		return getStr(mHandle, key, defValue);
	}

	/**
	 * 文字列書き込み
	 */
	public void putStr(String key, String value) {
		putStr(mHandle, key, value);
	}

	/**
	 * 倍精度浮動小数点読み込み(文字列として保存)
	 */
	public double getDouble(String key, double defValue) {
		// A missing key gives null and parseDouble(null) throws; the catch turns that and any bad
		// text into defValue.
		String  str = getStr(mHandle, key, null);
		double  res = defValue;
		try {
			res = Double.parseDouble(str);
		} catch (Exception e) {

		}
		return res;
	}

	/**
	 * 倍精度浮動小数点書き込み(文字列として保存)
	 */
	public void putDouble(String key, double value) {
		// Double text read back by parseDouble gives the same double, so nothing is lost to float
		// precision.
		String str = String.valueOf(value);
		putStr(mHandle, key, str);
	}

	/**
	 * 読み込み・書き込み開始
	 * @param context   コンテキスト
	 * @param bLoad     読み込み時：true、書き込み時：false
	 * @param categoryName     保存先のカテゴリ名
	 */
	public static RWHandle open(Context context, boolean bLoad, String categoryName) {
		// 初期化
		RWHandle                    handle     = null;
		SharedPreferences           pref  = null;
		SharedPreferences.Editor    editor  = null;

		// プリファレンス取得
		if (context != null && categoryName != null) {
			// categoryName names the preferences file, and MODE_PRIVATE limits it to the calling
			// app.
			pref = context.getSharedPreferences(categoryName, Context.MODE_PRIVATE);
			if (pref != null) {
				// プリファレンスエディタ取得
				if (!bLoad) {
					// Only write handles get an editor; a read handle keeps ed null.
					editor = pref.edit();
					// With no editor, null is returned.
					if (editor == null) return handle;
				}

				// データ返却
				handle = new RWHandle();
				handle.read = bLoad;
				handle.sp   = pref;
				handle.ed   = editor;
			}
		}

		// データ返却
		return handle;
	}

	/**
	 * プリファレンス保存終了
	 * @param handle    書き込み時のハンドル
	 * @return  true:成功、false:失敗
	 */
	public static boolean close(RWHandle handle) {
		// 初期化
		boolean bRet = false;

		// 保存
		if (handle == null) {
			bRet   = false;
		} else {
			// commit writes synchronously, and its result is returned; a read handle gives true.
			bRet      = true;
			if (handle.ed != null) {
				// 更新
				bRet = handle.ed.commit();
			}
			// The references are cleared so the closed handle no longer reaches the preferences.
			handle.ed = null;
			handle.sp = null;
		}

		return bRet;
	}

	/**
	 * 整数読み込み
	 */
	public static int getInt(RWHandle handle, String key, int defValue) {
		// Reads run only for a non-null handle and key in read mode; otherwise defValue returns,
		// just as for a missing key.
		if (handle != null && key != null && handle.read == true) {
			return handle.sp.getInt(handle.key(key), defValue);
		}

		// データ無し
		return defValue;
	}

	/**
	 * 整数書き込み
	 */
	public static void putInt(RWHandle handle, String key, int value) {
		// Writes are staged in the editor and reach storage only when close() commits them.
		if (handle != null && key != null && handle.read == false) {
			handle.ed.putInt(handle.key(key), value);
		}
	}

	/**
	 * 長整数読み込み
	 */
	public static long getLong(RWHandle handle, String key, long defValue) {
		if (handle != null && key != null && handle.read == true) {
			return handle.sp.getLong(handle.key(key), defValue);
		}

		// データ無し
		return defValue;
	}

	/**
	 * 長整数書き込み
	 */
	public static void putLong(RWHandle handle, String key, long value) {
		if (handle != null && key != null && handle.read == false) {
			handle.ed.putLong(handle.key(key), value);
		}
	}

	/**
	 * 浮動小数点読み込み
	 */
	public static float getFloat(RWHandle handle, String key, float defValue) {
		if (handle != null && key != null && handle.read == true) {
			return handle.sp.getFloat(handle.key(key), defValue);
		}

		// データ無し
		return defValue;
	}

	/**
	 * 浮動小数点書き込み
	 */
	public static void putFloat(RWHandle handle, String key, float value) {
		if (handle != null && key != null && handle.read == false) {
			handle.ed.putFloat(handle.key(key), value);
		}
	}

	/**
	 * ブール型読み込み
	 */
	public static boolean getBool(RWHandle handle, String key, boolean defValue) {
		if (handle != null && key != null && handle.read == true) {
			return handle.sp.getBoolean(handle.key(key), defValue);
		}

		// データ無し
		return defValue;
	}

	/**
	 * ブール型書き込み
	 */
	public static void putBool(RWHandle handle, String key, boolean value) {
		if (handle != null && key != null && handle.read == false) {
			handle.ed.putBoolean(handle.key(key), value);
		}
	}

	/**
	 * 文字列読み込み
	 */
	public static String getStr(RWHandle handle, String key, String defValue) {
		if (handle != null && key != null && handle.read == true) {
			// getString returns defValue when the key is absent.
			return handle.sp.getString(handle.key(key), defValue);
		}

		// データ無し
		return defValue;
	}

	/**
	 * 文字列書き込み
	 */
	public static void putStr(RWHandle handle, String key, String value) {
		if (handle != null && key != null && handle.read == false) {
			handle.ed.putString(handle.key(key), value);
		}
	}
}
