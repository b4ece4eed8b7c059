package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Android系 汎用ツール群<br>
 * 
 */
public class Tools {

	public static Random mRandom;

	/**
	 * ブラウザを呼び出しアクセス
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean openURL(Context context, String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);

		return true;
	}

	/**
	 * 疑似乱数を取得
	 * 
	 * @param range
	 *            0～(range - 1)を取得
	 * @return 0～(range - 1)の乱数
	 */
	public static int getRandomInt(int range) {
		if (mRandom == null) {
			mRandom = new Random();
		}
		// nextInt throws IllegalArgumentException when range is 0 or negative.
		return mRandom.nextInt(range);
	}

	/**
	 * 乱数でプラス、マイナスを取得
	 * 
	 * @return -1 or 1 取得
	 */
	public static int getPlusOrMinus() {
		int iResult = 1;
		if (Tools.getRandomInt(2) == 0) {
			iResult = -1;
		}
		return iResult;
	}

	/**
	 * long型の時間DATE/TIME日時を取得
	 * 
	 * @param year
	 * @param month
	 * @param mDay
	 * @param mHour
	 * @param mMinute
	 * @param mSecond
	 * @return long型時間
	 */
	public static long getLongTime(int year, int month, int mDay, int mHour,
			int mMinute, int mSecond) {

		// The Date constructor takes years counted from 1900 and zero-based months, so month 1
		// becomes 0. The result uses the default time zone.
		java.util.Date subuDate = new Date(year - 1900, month - 1, mDay, mHour,
				mMinute, mSecond);

		return subuDate.getTime();
	}

	/**
	 * 現在のミリ秒
	 * 
	 * @return ミリ秒
	 */
	public static long getTickCount() {
		java.util.Date subuDate = new Date();
		return subuDate.getTime();
	}

	/**
	 * 現在の年を取得(西暦で取得する)
	 * 
	 * @return 年
	 */
	public static int getYear() {
		java.util.Date subuDate = new Date();
		return subuDate.getYear() + 1900;
	}

	/**
	 * 現在の月を取得(1月からすると1ずらして1～12で取得)
	 * 
	 * @return 月
	 */
	public static int getMonth() {
		java.util.Date subuDate = new Date();
		return subuDate.getMonth() + 1;
	}

	/**
	 * 現在の日を取得
	 * 
	 * @return 日
	 */
	public static int getDate() {
		java.util.Date subuDate = new Date();
		return subuDate.getDate();
	}

	/**
	 * 現在のDATE/TIME日時の文字列を取得
	 * 
	 * @return yyyyMMddhhmmss
	 */
	public static String getTimeString() {
		return Tools.getTimeString(true, true, true, true, true, true);
	}

	/**
	 * 現在のDATE/TIME日時の文字列を取得(項目別に指定)
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @return 文字列
	 */
	public static String getTimeString(boolean year, boolean month,
			boolean day, boolean hour, boolean minute, boolean second) {

		String sResult = "";
		java.util.Date subuDate = new Date();

		if (year == true) {
			sResult += (subuDate.getYear() + 1900);
		}
		if (month == true) {
			sResult += String.format("%02d", subuDate.getMonth() + 1);
		}
		if (day == true) {
			sResult += String.format("%02d", subuDate.getDate());
		}
		if (hour == true) {
			sResult += String.format("%02d", subuDate.getHours());
		}
		if (minute == true) {
			sResult += String.format("%02d", subuDate.getMinutes());
		}
		if (second == true) {
			sResult += String.format("%02d", subuDate.getSeconds());
		}

		return sResult;
	}

	/**
	 * long型の時間を"yyyyMMddhhmmss"文字列に変換
	 * 
	 * @param longTime
	 * @return "yyyyMMddhhmmss"
	 */
	public static String getTimeString(long longTime) {

		java.util.Date subuDate = new Date(longTime);
		String sResult;

		sResult = String.format("%04d%02d%02d%02d%02d%02d",
				subuDate.getYear() + 1900, subuDate.getMonth() + 1,
				subuDate.getDate(), subuDate.getHours(),
				subuDate.getMinutes(), subuDate.getSeconds());

		return sResult;
	}

	/**
	 * ディスク空き容量を取得(内部ストレージ)<br>
	 * アプリ毎にフォルダーが作成されるフォルダがあるディスクの空き容量
	 * 
	 * @return 空き容量(使用可能？？ 未使用領域？？)
	 */
	public static long getDiskFreeArea() {

		File sdcard = Environment.getDataDirectory();
		StatFs stat = new StatFs(sdcard.getPath());

		// The cast to long comes before the multiply so it cannot overflow int, e.g. 1,000,000
		// blocks x 4096 bytes = 4,096,000,000.
		long iResult = (long) stat.getAvailableBlocks() * stat.getBlockSize();

		return iResult;
	}

	/**
	 * ディスク空き容量を取得(内部ストレージ)
	 * 
	 * @return 空き容量(使用可能？？ 未使用領域？？)
	 */
	public static float getDiskFreeAreaF() {

		File sdcard = Environment.getDataDirectory();
		ToolDbg.logout("path=" + sdcard);
		StatFs stat = new StatFs(sdcard.getPath());
		ToolDbg.logout("stat=" + stat);

		// A float keeps only about 7 significant digits, so large sizes are approximate.
		float iResult = (float) stat.getAvailableBlocks() * stat.getBlockSize();

		return iResult;
	}

	/**
	 * ディスク空き容量を取得(SDカード)
	 * 
	 * @return 空き容量(使用可能？？ 未使用領域？？)
	 */
	public static long getDiskFreeAreaSD() {

		long iResult = 0;

		// StatFs is built from this path without checking that the storage is mounted.
		String sDir = getSdcardPath();
		if (sDir == null) {
		} else {
			File sdcard = new File(sDir);
			StatFs stat = new StatFs(sdcard.getPath());

			iResult = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}

		return iResult;
	}

	/**
	 * ディスク空き容量を取得(SDカード)
	 * 
	 * @return 空き容量(使用可能？？ 未使用領域？？)
	 */
	public static float getDiskFreeAreaSDF() {

		float iResult = 0;

		String sDir = getSdcardPath();
		if (sDir == null) {
		} else {
			File sdcard = new File(sDir);
			StatFs stat = new StatFs(sdcard.getPath());

			iResult = (float) stat.getAvailableBlocks() * stat.getBlockSize();
		}

		return iResult;
	}

	/**
	 * ディスクサイズを文字列で取得(KB,MB等を付けた形で)
	 * 
	 * @param diskSize
	 *            ディスクサイズ
	 * @return 文字列
	 */
	public static String getDiskSizeString(float diskSize) {

		String[] strArr = { "B", "KB", "MB" };

		int i = 0;
		float dTmp = diskSize;
		// Divides by 1024 until below 1024 or the unit reaches MB, so 1536 gives "1.50 KB" and 2
		// GiB gives "2048.00 MB".
		while (dTmp / 1024.0f >= 1.0f && i < strArr.length - 1) {
			dTmp = dTmp / 1024.0f;
			i += 1;
		}

		return String.format("%.2f %s", dTmp, strArr[i]);
	}

	/**
	 * SDカードのパスを取得
	 * 
	 * @return SDカードパス
	 */
	public static String getSdcardPath() {
		String sResult = null;

		File path = Environment.getExternalStorageDirectory();
		sResult = path.getPath();

		return sResult;
	}

	/**
	 * 画面縦横固定／固定解除
	 * 
	 * @param act
	 *            Activity
	 * @param bFixed
	 *            固定する場合true
	 */
	public static void fixOrientation(Activity act, boolean bFixed) {
		// Locks to the current orientation. Anything not reported as landscape, such as square or
		// undefined, is locked to portrait.
		if (bFixed == true) {
			if (act.getResources().getConfiguration().orientation 
                    == Configuration.ORIENTATION_LANDSCAPE) {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {

			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * 画面サイズ取得
	 * 
	 * @param act
	 *            画面サイズを取得するActivity
	 * @return 画面サイズ
	 */
	public static Point getScreenSize(Activity act) {

		Point ptRet = null;

		if (act != null) {
			WindowManager wm = (WindowManager) act
					.getSystemService(Activity.WINDOW_SERVICE);
			if (wm != null) {
				Display display = wm.getDefaultDisplay();
				if (display != null) {
					int iWidth = display.getWidth();
					int iHeight = display.getHeight();
					// Returns null instead of a point with a zero or negative side.
					if (iWidth > 0 && iHeight > 0) {
						ptRet = new Point();
						ptRet.x = iWidth;
						ptRet.y = iHeight;
					}
				}
			}
		}

		return ptRet;
	}

	/**
	 * 画面の回転向きを取得
	 * 
	 * @param act
	 *            画面サイズを取得するActivity
	 * @return Surface.ROTATION_0(正常)～Surface.ROTATION_270(反時計回りに270度回転)のいずれか<br>
	 *         エラーの場合0取得
	 */
	public static int getDisplayOrientation(Activity act) {
		int iRet = 0;

		if (act != null) {
			iRet = act.getWindowManager().getDefaultDisplay().getOrientation();
		}

		return iRet;
	}

	/**
	 * InputStreamにあるデータを読み取りファイルに保存します。
	 * 
	 * @param sfPath
	 *            ファイル保存パス
	 * @param in
	 *            読み取り入力ストリーム
	 * @return 成否
	 */
	public static boolean inputStreamToFile(String sfPath, InputStream in) {

		ToolDbg.logout("inputStreamToFile");
		boolean bRet = false;

		// The do/while(false) block lets each failure use break to reach the final System.gc() and
		// return.
		do {

			if (sfPath == null || in == null) {
				break;
			}

			// 戻り値 初期化
			int iRetWriteFileSize = -100;
			// バッファサイズ
			final int BUFFER_SIZE = 1024;
			// バッファ
			byte[] buffer = new byte[BUFFER_SIZE];
			// The caller keeps ownership of `in`, which is not closed here.
			int iReadSize;

			// ファイル出力
			FileOutputStream output;
			ToolDbg.logout("FileOutputStream ->");
			try {
				output = new FileOutputStream(sfPath.toString());
			} catch (FileNotFoundException e) {
				ToolDbg.logout("Except! FileOutputStream");
				System.gc();
				break;
			} catch (Exception e) {
				ToolDbg.logout("Except! FileOutputStream");
				System.gc();
				break;
			}
			ToolDbg.logout("---");
			// inputstream => file stream
			int iSumLen = 0;
			ToolDbg.logout("read -----------------------> ");
			try {
				do {
					iReadSize = in.read(buffer);
					if (iReadSize > 0) {
						output.write(buffer, 0, iReadSize);
						iSumLen += iReadSize;
					}
				} while (iReadSize > 0);
			} catch (Exception e) {
				ToolDbg.logout("Except! in.read");
				// A read or write failure forces the size negative so the result is false. The
				// file is still closed below, leaving whatever was written.
				iSumLen = -100;
			}
			ToolDbg.logout("close----------------------");
			try {
				output.close();
			} catch (Exception e) {
				ToolDbg.logout("Except! close");
				System.gc();
				break;
			}

			iRetWriteFileSize = iSumLen;
			ToolDbg.logout("writefilesize = " + iRetWriteFileSize);

			// An empty stream writes a zero-length file but returns false.
			if (iRetWriteFileSize > 0) {
				bRet = true;
			}

		} while (false);

		System.gc();

		return bRet;
	}

	/**
	 * sdファイルへデータを書き込む
	 * 
	 * @param data
	 *            データ
	 * @param sfPath
	 *            保存ファイルパス
	 * @throws Exception
	 *             Exception
	 */
	public static void dataToFile(byte[] data, String sfPath) throws Exception {

		do {

			// Null or empty data returns without creating or truncating the file.
			if (sfPath == null || data == null) {
				break;
			}

			if (data.length <= 0) {
				break;
			}

			FileOutputStream subuFOS = null;

			try {
				subuFOS = new FileOutputStream(sfPath);
				subuFOS.write(data);
				subuFOS.close();

			} catch (Exception e) {

				// The stream is closed before the original exception is rethrown to the caller.
				if (subuFOS != null) {
					subuFOS.close();
				}
				throw e;
			}

		} while (false);
	}

	/**
	 * ファイルがあるかを判断します。
	 * 
	 * @param sfName
	 *            ファイル名
	 * @return true:ファイルあり
	 */
	public static boolean isExistFile(String sfName) {

		boolean bResult = false;

		do {

			if (sfName == null) {
				break;
			}

			bResult = new File(sfName).exists();

		} while (false);

		return bResult;
	}

	/**
	 * 指定したアプリのωフォルダーパスを取得
	 * 
	 * @param context
	 *            コンテキスト
	 * @param sAppFoldorName
	 *            アプリ固有のはず 取得パス=Context.getFileDir() + "/" + sAppFoldorName
	 * @return
	 */
	public static String getAppPath(Context context, String sAppFoldorName) {

		String sResult = null;

		do {
			if (context != null) {

				// 内部ストレージに与えられたファイルの絶対パスを取得します。
				sResult = context.getFilesDir().getAbsolutePath();
				// With a null folder name, the app's own files directory is returned.
				if (sAppFoldorName != null) {
					sResult += "/" + sAppFoldorName;
				}
			}

		} while (false);

		return sResult;
	}

	/**
	 * Toast表示(メッセージは長さ制限があるようなので注意のこと)
	 * 
	 * @param sMsg
	 *            メッセージ
	 * @param context
	 *            Context
	 */
	public static void showToast(String sMsg, Context context) {

		if (sMsg != null) {

			int iPeriod = Toast.LENGTH_SHORT;
			Toast.makeText(context, sMsg, iPeriod).show();
		}
	}

	/**
	 * Toast表示(メッセージは長さ制限があるようなので注意のこと)
	 * 
	 * @param iMsgResID
	 *            メッセージID
	 * @param context
	 *            Context
	 */
	public static void showToast(int iMsgResID, Context context) {

		String sMsg = Tools.getResString(iMsgResID, context);
		Tools.showToast(sMsg, context);
	}

	/**
	 * 文字列リストコピー。<br>
	 * [注意：事前にdest生成済みのこと]
	 * 
	 * @param dest
	 *            コピー先
	 * @param src
	 *            ソース
	 * @return true:コピー完了
	 */
	public static boolean copyStringList(List<String> dest, List<String> src) {

		boolean bResult = false;
		int listsize;
		String str;

		do {

			if (dest == null || src == null) {
				break;
			}

			// dest is cleared first. Null elements of src are skipped, so dest can end up shorter
			// than src.
			dest.clear();
			listsize = src.size();
			for (int i = 0; i < listsize; i++) {
				str = src.get(i);
				if (str == null) {
					continue;
				}
				dest.add(new String(str));
			}
			bResult = true;
		} while (false);

		return bResult;
	}

	/**
	 * アドレスにPingコマンドを送る<br>
	 * <b>[注意：この戻り値はアドレスだけの検査を行っているもので、 実際にこのアドレスと通信できるかどうかまでは不明]<br>
	 * <b>ホスト名がエラーありの場合は即戻って来る( Except出て即戻って来る)<br>
	 * 数字による有効アドレスだと、通信でエラー(相手と繋がらない)場合、 ぴったり指定した秒数がかかるっぽい
	 * 
	 * @param ping
	 *            対象となる PINGコマンドでお馴染みのアドレスが入っている変数
	 *            方法は「000.000.000.000」もしくは「HOST名」
	 * @param timeout
	 *            タイムアウト値(ミリ秒)
	 * @return true:呼び出し元に指定したアドレスは有効
	 */
	public static boolean ping(String ping, int timeout) {

		boolean bResult = false;

		do {

			if (ping == null) {
				break;
			}

			try {

				// A host name is resolved first, so an unknown name throws at once and yields
				// false. isReachable itself waits up to timeout ms.
				bResult = InetAddress.getByName(ping).isReachable(timeout);

			} catch (Exception e) {

				if (e != null) {
					break;
				}

			}

		} while (false);

		return bResult;
	}

	/**
	 * strings.xmlから文字列を取得
	 * 
	 * @param iResID
	 *            R.string.ab_nameなど
	 * @param context
	 *            コンテキスト
	 * @return 文字列
	 */
	public static String getResString(int iResID, Context context) {

		String sResult = null;

		do {
			if (context == null) {
				break;
			}

			try {
				Resources subuRes = context.getResources();
				if (subuRes == null) {
					break;
				}

				// A missing resource ID throws inside getString and yields null.
				sResult = subuRes.getString(iResID);

			} catch (Exception e) {
			}

		} while (false);

		return sResult;
	}

	/**
	 * APIレベル取得
	 * 
	 * @return APIレベル
	 */
	public static int getAPILevel() {

		int apiLevel = Build.VERSION.SDK_INT;
		return apiLevel;
	}

	/**
	 * 値が小数かを判断
	 * 
	 * @param dValue
	 * @return true:小数
	 */
	public static boolean isDecimalValue(double dValue) {
		boolean bRet = false;
		if ((int) dValue != dValue) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * とびとび表示(表示桁数を自分で指定バージョン)
	 * 
	 * @param dValue
	 * @param iPer
	 *            表示桁数 -1 => 0.1刻み -2 => 0.01刻み
	 * @return 表示文字列
	 */
	public static String getValueStr(double dValue, int iPer) {

		/** @return 表示文字列 */
		String sRet = null;

		if (iPer < 0) {
			// Truncates toward zero rather than rounding, e.g. 1.29 with -1 becomes 12.9 -> 12 ->
			// "1.2". iPer > 0 returns null.
			double par = Math.pow(10.0d, -iPer);// 0.1刻みなら*10.0
			par = ((int) (dValue * par)) / par;
			sRet = "" + par;
			sRet = new String(sRet);
		} else if (iPer == 0) {
			// 整数
			sRet = "" + (int) (dValue);
			sRet = new String(sRet);
		} else {
			// 何にも処理しない
		}

		return sRet;
	}

	/**
	 * とびとび表示(自動処理)<br>
	 * [注意]げたを履かせること。<br>
	 * 例）2.000000000001ではなく2.000という表示にするなど…
	 * 
	 * @param dValue
	 * @return 表示文字列
	 */
	public static String getValueStr(double dValue) {

		/** @return 表示文字列 */
		String sRet = null;

		if (isDecimalValue(dValue) == true) {
			sRet = getValueStr(dValue, -1);
		} else {
			sRet = "" + (int) dValue;
		}

		return sRet;
	}

	/**
	 * 指定した桁数でまるめる(整数以下で)
	 * 
	 * @param dValue
	 *            対象の数値
	 * @param Par
	 *            0(整数)or-1(0.1単位)など、0以下で指定
	 * @return
	 */
	public static float getNearValue(float dValue, int Par) {

		double dwPar;

		// 0.1単位に切り上げるなど
		if (Par <= 0) {
			dwPar = Math.pow(10.0d, -Par);
			// Rounds half up at the given digit, e.g. 1.26f with -1: round(12.6) = 13 -> 1.3. Par
			// > 0 returns the value unchanged.
			dValue = (float) (((float) Math.round((float) (dValue * dwPar))) / dwPar);
		}

		return dValue;
	}

	/**
	 * floor(切り捨て＋バイアス)とceil(切り上げ＋バイアス)の近い方の値を取得
	 * 
	 * @param dTar
	 *            対象の値
	 * @param dZoomDeg
	 *            整数＝0 0.1単位＝-1 0.01単位＝-2
	 * @return
	 */
	public static double getNearValue(double dTar, int dZoomDeg) {

		double dCalc = Math.pow(10.0d, -dZoomDeg);// 0.1刻みなら*10.0
		if (dCalc != 0) {

			// 近い方に
			double dFloorVal; // 切り捨て(x以下の最大整数(0.1とか1.0にする))
			double dCeilVal; // 切り上げ(x以上の最小整数(0.1とか1.0にする))

			dFloorVal = Math.floor(dTar * dCalc) / dCalc;
			dCeilVal = Math.ceil(dTar * dCalc) / dCalc;

			// Picks the nearer of the two; on a tie the ceiling wins. Example: 1.24 with -1 gives
			// floor 1.2 and ceil 1.3, so 1.2 is returned.
			if (Math.abs(dFloorVal - dTar) < Math.abs(dCeilVal - dTar)) {
				dTar = dFloorVal; // 指定桁にする
			} else {
				dTar = dCeilVal; // 指定桁にする
			}

			// Since -0.0 == 0.0 in Java, every zero result becomes positive 0. This removes the
			// sign of, say, -0.04 rounded with -1.
			if (dTar == -0.0d) {
				// 計算精度だからとりあえずおまじない
				dTar = 0;
			}
		}

		return dTar;
	}

	/**
	 * 四捨五入を行う(int)
	 * 
	 * @param dTar
	 * @return 四捨五入値
	 */
	public static int getNearInt(float dTar) {

		// Starts from truncation toward zero and then moves one step away from zero when the
		// fraction is a half or more: 2.5 gives 3.
		int iRet = (int) dTar; // ※floatで演算

		// 四捨五入の処理
		float dCalcCache = dTar - (int) dTar;
		if (dCalcCache != 0) {
			if (dTar > 0) {
				if (dCalcCache >= 0.5f) {
					iRet += 1;
				}

			} else {
				if (dCalcCache * -1 >= 0.5f) {
					iRet -= 1;
				}
			}
		}

		return iRet;
	}

	/**
	 * アンチCOLOR値取得
	 * 
	 * @param iColor
	 * @return アンチCOLOR値
	 */
	public static int getAntiColor(int iColor) {

		int iAlpha = Color.alpha(iColor);
		// Alpha is kept; only RGB is inverted, e.g. 0xFF102030 -> 0xFFEFDFCF.
		int iRed = 255 - Color.red(iColor);
		int iGreen = 255 - Color.green(iColor);
		int iBlue = 255 - Color.blue(iColor);
		iColor = Color.argb(iAlpha, iRed, iGreen, iBlue);

		return iColor;
	}

	/**
	 * COLOR値から明るさ(0～255)を取得
	 * 
	 * @param iColor
	 *            COLOR値
	 * @return 明るさ(0～255)
	 */
	public static int getColorLight(int iColor) {
		int iRet = 0;
		int iRed = Color.red(iColor);
		int iGreen = Color.green(iColor);
		int iBlue = Color.blue(iColor);

		// 最大値を取得
		iRet = iRed;
		iRet = (iGreen >= iRet) ? iGreen : iRet;
		iRet = (iBlue >= iRet) ? iBlue : iRet;

		return iRet;
	}

	/**
	 * COLOR値から2値化COLOR値を求める
	 * 
	 * @param iColor
	 *            COLOR値
	 * @param iTh
	 *            2値化のしきい値(0～255)
	 * @return COLOR値(Color.BLACK or Color.WHITE)
	 */
	public static int get2Color(int iColor, int iTh) {

		int iRet = Color.BLACK;

		int iLight = getColorLight(iColor);
		// Strictly greater: a brightness equal to iTh gives black.
		if (iLight > iTh) {
			iRet = Color.WHITE;
		}

		return iRet;
	}

	/**
	 * 影色値取得
	 * 
	 * @param iColor
	 * @return 影色値
	 */
	public static int getShadowColor(int iColor) {

		// 半透明のアンチCOLOR
		int iRet = Tools.getAntiColor(iColor);
		int iAlpha = Color.alpha(iRet);
		int iRed = Color.red(iRet);
		int iGreen = Color.green(iRet);
		int iBlue = Color.blue(iRet);
		// Integer halving of alpha, so an opaque 255 becomes 127.
		iRet = Color.argb(iAlpha / 2, iRed, iGreen, iBlue);

		return iRet;
	}

	/**
	 * EditTextの文字列を取得
	 * 
	 * @param editText
	 *            EditTextインスタンス
	 * @return 文字列 or null
	 */
	public static String getEditTextString(EditText editText) {
		String sRet = null;
		SpannableStringBuilder subuSp = null;

		if (editText != null) {
			try {
				subuSp = (SpannableStringBuilder) editText.getText();
				sRet = new String(subuSp.toString());
			} catch (Exception e) {
			}
		}

		return sRet;
	}

	/**
	 * ソフトキーボードをViewから消滅させる
	 * 
	 * @param act
	 *            Activity
	 * @param vmBase
	 *            基準User Interface object
	 * @return true:実行完了
	 */
	public static boolean hideSoftKeybord(Activity act, View vmBase) {

		boolean bResult = false;

		do {

			if (act == null || vmBase == null) {
				break;
			}

			try {

				InputMethodManager imeManager = (InputMethodManager) act
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				bResult = imeManager.hideSoftInputFromWindow(
						vmBase.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			} catch (Exception e) {
			}

		} while (false);

		return bResult;
	}

	/**
	 * AndroidManifest.xmlの設定を元に、バージョンネーム取得
	 * 
	 * @param context
	 *            コンテキスト
	 * @return バージョン文字列
	 */
	public static String getVersionText(Context context) {

		String sRet = null;

		do {

			if (context == null) {
				break;
			}

			String strTargetPacage = null;
			PackageInfo packageInfo = null;

			try {
				strTargetPacage = context.getPackageName();
				packageInfo = context.getPackageManager().getPackageInfo(
						strTargetPacage, PackageManager.GET_META_DATA);
			} catch (Exception e1) {
			}

			if (packageInfo == null) {
				break;
			}
			sRet = packageInfo.versionName;

		} while (false);

		return sRet;
	}

	/**
	 * 文字列コピー
	 * 
	 * @param sSrc
	 *            ソース
	 * @return インスタンス or null
	 */
	public static String copyStr(String sSrc) {
		String sRet = null;

		if (sSrc != null) {
			sRet = new String(sSrc);
		}
		return sRet;
	}

	/**
	 * 文字列が無効かを判断
	 * 
	 * @param sInput 文字列
	 * @return true:無効
	 */
	public static boolean isVoidStr(String sInput) {
		if (sInput == null || sInput.length() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 数字の文字列をint型にする
	 * 
	 * @param sInput 入力文字列
	 * @param iErrReturn エラー時の返す値
	 * @return int結果
	 */
	public static int strToInt(String sInput, int iErrReturn) {
		
		int iRet = iErrReturn;
		
		try {
			// Null or non-numeric input (including out-of-range values) returns iErrReturn.
			iRet = Integer.parseInt(sInput);
		} catch (Exception e) {
		}
		
		return iRet;
	}

	/**
	 * 指定フォルダーのファイルリスト取得(常にnullを返す)
	 * 
	 * @return null
	 */
	public static File[] getDirFileList() {
		return null;
	}
}
