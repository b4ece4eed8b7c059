package jp.gr.java_conf.appdev.tools;

/**
 * Variant型的にvalueを持つクラス
 * 
 */
public class VariantData {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_FLOAT = 2;
	public static final int TYPE_STRING = 3;

	private int mType = TYPE_UNKNOWN;
	private int mValue_int = 0;
	private float mValue_float = 0;
	private String mValue_string = null;
	/**
	 * Digits after the decimal point used by toString() for float values.
	 */
	private int mDecimalPoint = 1;

	/**
	 * コンストラクタ
	 */
	public VariantData() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param fValue
	 */
	public VariantData(float fValue) {
		setValue(fValue);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param iValue
	 */
	public VariantData(int iValue) {
		setValue(iValue);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param sValue
	 */
	public VariantData(String sValue) {
		setValue(sValue);
	}

	/**
	 * 内容クリア
	 */
	public void reset() {
		mType = TYPE_UNKNOWN;
		mValue_int = 0;
		mValue_float = 0;
		mValue_string = null;
		mDecimalPoint = 1;
	}

	/**
	 * コピー
	 * 
	 * @param source
	 *            ソースデータ
	 */
	public void copy(VariantData source) {
		reset();
		if (source != null) {
			mType = source.mType;
			mValue_int = source.mValue_int;
			mValue_float = source.mValue_float;
			// Copies the string into a separate instance so the two objects share no string
			// instance.
			mValue_string = (source.mValue_string == null) ? null : new String(source.mValue_string);
			mDecimalPoint = source.mDecimalPoint;
		}
	}

	/**
	 * 型を取得
	 * 
	 * @return VariantData.TYPE_UNKNOWN etc.
	 */
	public int getType() {
		return mType;
	}

	/**
	 * 型を指定
	 * 
	 * @param type
	 *            VariantData.TYPE_UNKNOWN etc.
	 */
	public void setType(int type) {
		// Changes only the tag, which decides which stored field getValue() and toString() read.
		mType = type;
	}

	/**
	 * int値をセット
	 * 
	 * @param value
	 */
	public void setValue(int value) {
		// Only the type tag changes. Values stored through other setters stay in their fields and
		// survive a type switch.
		mValue_int = value;
		mType = TYPE_INTEGER;
	}

	/**
	 * float値をセット
	 * 
	 * @param value
	 */
	public void setValue(float value) {
		mValue_float = value;
		mType = TYPE_FLOAT;
	}

	/**
	 * String値をセット
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		mValue_string = (value == null) ? value : new String(value);
		mType = TYPE_STRING;
	}

	/**
	 * int値を取得
	 * 
	 * @return int
	 */
	public int getValue_int() {
		return mValue_int;
	}

	/**
	 * float値を取得
	 * 
	 * @return float
	 */
	public float getValue_float() {
		return mValue_float;
	}

	/**
	 * String値を取得
	 * 
	 * @return String
	 */
	public String getValue_string() {
		return mValue_string;
	}

	/**
	 * フォーマットに合わせたfloat値を取得
	 * 
	 * @return float
	 */
	public float getValue() {
		float fResult = 0;

		switch (getType()) {
		case VariantData.TYPE_INTEGER:
			fResult = (float) getValue_int();
			break;
		case VariantData.TYPE_FLOAT:
			fResult = getValue_float();
			break;
		case VariantData.TYPE_STRING:
			String sTemp = getValue_string();
			// Null, empty or unparseable strings give 0.
			if (sTemp != null && sTemp.length() > 0) {
				try {
					fResult = Float.parseFloat(sTemp);
				} catch (Exception e) {
				}
			}
			break;
		}

		return fResult;
	}

	@Override
	public String toString() {

		String sRet;

		switch (getType()) {
		case VariantData.TYPE_INTEGER:
			sRet = "" + getValue_int();
			break;
		case VariantData.TYPE_FLOAT:
			sRet = String.format(getFloatFormat(), getValue_float());
			break;
		case VariantData.TYPE_STRING:
			// May return null when a null string was stored.
			sRet = getValue_string();
			break;
		default:
			sRet = "error";
			break;
		}

		return sRet;
	}

	/**
	 * float型の表示桁数を指定
	 * 
	 * @param iDecimalPoint
	 */
	public void setDecimalPoint(int iDecimalPoint) {
		mDecimalPoint = iDecimalPoint;
		// Negative digit counts are clamped to 0.
		if (mDecimalPoint < 0) {
			mDecimalPoint = 0;
		}
	}

	/**
	 * float型のフォーマット文字列取得
	 * 
	 * @return フォーマット文字列
	 */
	protected String getFloatFormat() {
		// For 2 this builds "%.2f", so 1.5f prints as "1.50", and 0 gives "%.0f". The doubled %%
		// produces a literal percent sign.
		if (mDecimalPoint > 0) {
			// ２回表記しないとだめのようで・・・
			return String.format("%%.%df", mDecimalPoint);
		}
		return "%.0f";
	}
}
