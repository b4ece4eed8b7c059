package jp.gr.java_conf.appdev.tools;

/**
 * バリアント値を扱うためのクラス
 */
public class VariantValue
{
	/**
	 * mType selects which of the four value fields is meaningful. A field keeps its last value
	 * when another set() changes the type, so get_long() and the like can return a value from an
	 * earlier type.
	 */
	public final static int VALUETYPE_UNKNOWN	=	0;
	public final static int VALUETYPE_LONG		=	1;
	public final static int VALUETYPE_INT		=	2;
	public final static int VALUETYPE_FLOAT		=	3;
	public final static int VALUETYPE_DOUBLE	=	4;
	
	private int		mType		= VALUETYPE_UNKNOWN;		//値の型
	private long	mValueLong	= 0;
	private int		mValueInt	= 0;
	private float	mValueFloat	= 0;
	private double	mValueDouble= 0;
	
	/**
	 * コンストラクタ（値なし）
	 */
	public VariantValue()
	{
		mType = VALUETYPE_UNKNOWN;									//値なし
	}
	
	/**
	 * コンストラクタ（long値）
	 * @param value : 設定値
	 */
	public VariantValue(long value)
	{
		set(value);
	}
	
	/**
	 * コンストラクタ（int値）
	 * @param value : 設定値
	 */
	public VariantValue(int value)
	{
		set(value);
	}
	
	/**
	 * コンストラクタ（float値）
	 * @param value : 設定値
	 */
	public VariantValue(float value)
	{
		set(value);
	}
	
	/**
	 * コンストラクタ（double値）
	 * @param value : 設定値
	 */
	public VariantValue(double value)
	{
		set(value);
	}
	
	/**
	 * 値を設定する（バリアントクラス値から）
	 * @param value : バリアントクラス
	 */
	public void set(VariantValue value)
	{
		// All four fields and the type are copied, so this object then gives the same results as
		// the source for every getter.
		if(value != null)
		{
			mType		= value.getType();			//値の型
			mValueLong	= value.get_long();
			mValueInt	= value.get_int();
			mValueFloat	= value.get_float();
			mValueDouble= value.get_double();
			
		}else{
			mType = VALUETYPE_UNKNOWN;										//値の型
		}
	}
	
	/**
	 * 値を設定する（long値）
	 * @param value : 設定値
	 */
	public void set(long value)
	{
		mValueLong	= value;		
		mType		= VALUETYPE_LONG;										//long型
	}
	
	/**
	 * 値を設定する（int値）
	 * @param value : 設定値
	 */
	public void set(int value)
	{
		mValueInt	= value;		
		mType		= VALUETYPE_INT;										//int型
	}
	
	/**
	 * 値を設定する（float値）
	 * @param value : 設定値
	 */
	public void set(float value)
	{
		mValueFloat	= value;		
		mType		= VALUETYPE_FLOAT;										//float型
	}
	
	/**
	 * 値を設定する（double値）
	 * @param value : 設定値
	 */
	public void set(double value)
	{
		mValueDouble= value;		
		mType		= VALUETYPE_DOUBLE;										//double型
	}
	
	/**
	 * 内部の値を返す（long値）
	 */
	public long get_long()
	{
		return mValueLong;
	}
	
	/**
	 * 内部の値を返す（int値）
	 */
	public int get_int()
	{
		return mValueInt;
	}
	
	/**
	 * 内部の値を返す（float値）
	 */
	public float get_float()
	{
		return mValueFloat;
	}
	
	/**
	 * 内部の値を返す（double値）
	 */
	public double get_double()
	{
		return mValueDouble;
	}
	
	/**
	 * 内部の実値を型に応じてdouble値で返す
	 */
	public double get()
	{
		// The value is widened to double. A long above 2^53 can lose precision, e.g. 2^53 + 1
		// comes back as 2^53.
		switch(getType())
		{
		case VALUETYPE_LONG:
			return mValueLong;
		case VALUETYPE_INT:
			return mValueInt;
		case VALUETYPE_FLOAT:
			return mValueFloat;
		case VALUETYPE_DOUBLE:								//double値
			return mValueDouble;							//値を返す
		default:
			return 0;										//未定の場合は、0固定
		}
	}
	
	/**
	 * 内部の値の型を返す
	 */
	public int getType()
	{
		return mType;
	}
	/**
	 * 加算する
	 * @param value : 加算値
	 * @return 成否
	 */
	public boolean add(VariantValue value)
	{
		return diff(value, true);
	}
	/**
	 * 加算する (long値)
	 * @param value : 加算値
	 * @return 成否
	 */
	public boolean add(long value)
	{
		return diff(value, true);
	}
	
	/**
	 * 加算する (int値)
	 * @param value : 加算値
	 * @return 成否
	 */
	public boolean add(int value)
	{
		return diff(value, true);
	}
	
	/**
	 * 加算する (float値)
	 * @param value : 加算値
	 * @return 成否
	 */
	public boolean add(float value)
	{
		return diff(value, true);
	}
	
	/**
	 * 加算する (double値)
	 * @param value : 加算値
	 * @return 成否
	 */
	public boolean add(double value)
	{
		return diff(value, true);
	}
	
	/**
	 * 減算する
	 * @param value : 減算値
	 * @return 成否
	 */
	public boolean dec(VariantValue value)
	{
		return diff(value, false);
	}
	
	/**
	 * 減算する (long値)
	 * @param value : 減算値
	 * @return 成否
	 */
	public boolean dec(long value)
	{
		return diff(value, false);
	}
	
	/**
	 * 減算する（int値）
	 * @param value : 減算値
	 * @return 成否
	 */
	public boolean dec(int value)
	{
		return diff(value, false);
	}
	
	/**
	 * 減算する（float値）
	 * @param value : 減算値
	 * @return 成否
	 */
	public boolean dec(float value)
	{
		return diff(value, false);
	}
	
	/**
	 * 減算する（double値）
	 * @param value : 減算値
	 * @return 成否
	 */
	public boolean dec(double value)
	{
		return diff(value, false);
	}
	
	/**
	 * 加算・減算する（クラス値）
	 * @param value : 値
	 * @param bAdd : 加算フラグ
	 * @return 成否
	 */
	public boolean diff(VariantValue value, boolean bAdd)
	{
		// Both operands must already have the same known type. An int value plus a long value
		// returns false and leaves this value unchanged.
		if(getType() != value.getType() ||				//種類が異なっているか
		   getType() == VALUETYPE_UNKNOWN)				//型の設定がされていない
			return false;
		
		switch(getType())
		{
		case VALUETYPE_LONG:
			// Integer sums wrap on overflow in Java, e.g. Integer.MAX_VALUE + 1 becomes
			// Integer.MIN_VALUE.
			mValueLong	+= (bAdd ? 1 : -1) * value.get_long();
			break;
		case VALUETYPE_INT:
			mValueInt	+= (bAdd ? 1 : -1) * value.get_int();
			break;
		case VALUETYPE_FLOAT:
			mValueFloat	+= (bAdd ? 1 : -1) * value.get_float();
			break;
		case VALUETYPE_DOUBLE:
			mValueDouble+= (bAdd ? 1 : -1) * value.get_double();
			break;
		}
		return true;
	}
	/**
	 * 加算・減算する（long値）
	 * @param value : 値
	 * @param bAdd : 加算フラグ
	 * @return 成否
	 */
	public boolean diff(long value, boolean bAdd)
	{
		// As with a VariantValue, the types must match: each typed overload returns false and
		// changes nothing unless this value holds its own parameter type.
		if(getType() != VALUETYPE_LONG)
			return false;
		mValueLong	+= (bAdd ? 1 : -1) * value;
		return true;
	}
	
	/**
	 * 加算・減算する（int値）
	 * @param value : 値
	 * @param bAdd : 加算フラグ
	 * @return 成否
	 */
	public boolean diff(int value, boolean bAdd)
	{
		if(getType() != VALUETYPE_INT)
			return false;
		mValueInt	+= (bAdd ? 1 : -1) * value;
		return true;
	}
	
	/**
	 * 加算・減算する（float値）
	 * @param value : 値
	 * @param bAdd : 加算フラグ
	 * @return 成否
	 */
	public boolean diff(float value, boolean bAdd)
	{
		if(getType() != VALUETYPE_FLOAT)
			return false;
		mValueFloat	+= (bAdd ? 1 : -1) * value;
		return true;
	}
	
	/**
	 * 加算・減算する（double値）
	 * @param value : 値
	 * @param bAdd : 加算フラグ
	 * @return 成否
	 */
	public boolean diff(double value, boolean bAdd)
	{
		if(getType() != VALUETYPE_DOUBLE)
			return false;
		mValueDouble+= (bAdd ? 1 : -1) * value;
		return true;
	}
	
	/**
	 * 掛け算
	 * @param value : 値
	 * @return 成否
	 */
	public boolean multiple(VariantValue value)
	{
		if(value != null)							//値指定あり
		{
			// The argument's value is read through get(), so its type does not matter. An argument
			// of unknown type contributes 0 and turns this value into 0.
			return multiple(value.get());			//実値を取得する
		}
		return false;
	}
	
	/**
	 * 掛け算
	 * @param value : 値
	 * @return 成否
	 */
	public boolean multiple(double value)
	{
		if(getType() == VALUETYPE_UNKNOWN)			//型の設定がされていない
			return false;
		
		switch(getType())							//種類で分岐
		{
		case VALUETYPE_LONG:
			// The product is computed in double and then truncated toward zero: 7 * 0.5 = 3.5
			// becomes 3, and -7 * 0.5 becomes -3.
			mValueLong	 = (long)(mValueLong  * value);
			break;
		case VALUETYPE_INT:
			mValueInt	 = (int)(mValueInt   * value);
			break;
		case VALUETYPE_FLOAT:
			mValueFloat  = (float)(mValueFloat * value);
			break;
		case VALUETYPE_DOUBLE:
			mValueDouble *= value;
			break;
		}
		return true;
	}
	
	/**
	 * 割り算
	 * @param value : 値
	 * @return 成否
	 */
	public boolean divide(VariantValue value)
	{
		if(value != null)							//値指定あり
		{
			return divide(value.get());				//実値を取得する
		}
		return false;
	}
	
	/**
	 * 割り算
	 * @param value : 値
	 * @return 成否
	 */
	public boolean divide(double value)
	{
		// A zero divisor is rejected. Otherwise double division would give Infinity or NaN, which
		// the casts below turn into MAX_VALUE/MIN_VALUE or 0.
		if(getType() == VALUETYPE_UNKNOWN ||		//型の設定がされていない
		   value == 0)
			return false;
		
		switch(getType())							//種類で分岐
		{
		case VALUETYPE_LONG:
			// The quotient is truncated toward zero: 7 / 2.0 = 3.5 becomes 3.
			mValueLong	= (long)(mValueLong  / value);
			break;
		case VALUETYPE_INT:
			mValueInt	= (int)(mValueInt   / value);
			break;
		case VALUETYPE_FLOAT:
			mValueFloat  = (float)(mValueFloat / value);
			break;
		case VALUETYPE_DOUBLE:
			mValueDouble /= value;
			break;
		}
		return true;
	}
}
