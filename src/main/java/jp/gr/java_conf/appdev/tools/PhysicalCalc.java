package jp.gr.java_conf.appdev.tools;

//
// 物理計算 (簡易的な物理計算の式を提供)
//
public class PhysicalCalc
{
	/**
	 * The float literal is widened to double, so the value is 9.800000190734863, not exactly 9.8.
	 */
	public static final double GRAVITY = 9.8f;
	
	// Val add(Val, Val), Val multiple(Val, double)用 Valインスタンス (1つ)
	private static Val mValTmp1 = new Val();
	// Val calcV(Val, Val, double), Val calcPos(Val, double, Val, Val)用 Valインスタンス (1つ)
	private static Val mValTmp2 = new Val();
	
	
	//====================================================================================================
	// Val
	//====================================================================================================
	/**
	 *  VAL (X,Y)
	 */
	public static class Val
	{
		public double mX;
		public double mY;
		
		/**
		 *  コンストラクタ
		 */
		public Val()
		{
			mX = 0.0f;
			mY = 0.0f;
		}
		
		/**
		 *  コンストラクタ
		 *  @param x x
		 *  @param y y
		 */
		public Val(double x, double y)
		{
			mX = x;
			mY = y;
		}
		
		@Override
		public String toString()
		{
			return "x="+mX+"   y="+mY;
		}
		
		/**
		 *  値設定
		 *  @param x x
		 *  @param y y
		 *  @return return
		 */
		public Val set(double x, double y)
		{
			mX = x;
			mY = y;
	
			return this;
		}
		/**
		 *  値設定
		 *  @param val val
		 *  @return return
		 */
		public Val set(Val val)
		{
			if(val != null)
			{
				mX = val.mX;
				mY = val.mY;
			}
	
			return this;
		}
		/**
		 *  値加算
		 *  @param val val
		 *  @return return
		 */
		public Val add(Val val)
		{
			if(val != null)
			{
				mX += val.mX;
				mY += val.mY;
			}
	
			return this;
		}
		/**
		 *  値乗算
		 *  @param n n
		 *  @return return
		 */
		public Val multiple(double n)
		{
			mX *= n;
			mY *= n;
	
			return this;
		}
		/**
		 *  絶対値
		 *  @return return
		 */
		public double abs()
		{
			// Vector length, for example (3, 4) gives 5.
			return Math.sqrt((mX * mX) + (mY * mY));
		}
	}
	
	//====================================================================================================
	// 計算
	//====================================================================================================
	/**
	 *  v1 + v2
	 *  @param v1 v1
	 *  @param v2 v2
	 *  @return Val
	 */
	public static Val add(Val v1, Val v2)
	{
		if(v1 == null) return null;
		if(v2 == null) return null;

		// Returns a shared static instance that the next add() or multiple() call overwrites. Copy
		// it with set() before keeping it.
		mValTmp1.set(v1.mX + v2.mX, v1.mY + v2.mY);

		return mValTmp1;
	}
	
	/**
	 *  v * d
	 *  @param v v
	 *  @param d d
	 *  @return Val
	 */
	public static Val multiple(Val v, double d)
	{
		if(v == null) return null;
		
		mValTmp1.set(v.mX * d, v.mY * d);
		
		return mValTmp1;
	}
	
	/**
	 *  v3 = v1 + (v2 * t)
	 *  @param v1 v1 速度[m/s] (初速)
	 *  @param v2 v2 加速度[m/s^2]
	 *  @param t  t 時間 (秒)
	 *  @return v3
	 */
	public static Val calcV(Val v1, Val v2, double t)
	{
		// calcV and calcPos both return this one shared instance, so a result from one is
		// overwritten by the next call to either.
		Val valResult = mValTmp2;
		
		if (v1 != null)
		{
			valResult.set(v1);
		}
		else
		{
			valResult.set(0.0f, 0.0f);
		}
		if (v2 != null)
		{
			// multiple() writes the other temporary, so adding it here doesn't clobber the result.
			// Example: v1 (1, 0), v2 (0, -9.8), t 2 gives (1, -19.6).
			valResult.add(PhysicalCalc.multiple(v2, t));
		}
		return valResult;
	}
	
	/**
	 *  v1 * t + (v2 * t) * t/2.0 + offset
	 *  @param v1 v1 速度[m/s] (初速)
	 *  @param t  t 時間 (秒)
	 *  @param v2 v2 加速度[m/s^2]
	 *  @param offset offset
	 *  @return Val
	 */
	public static Val calcPos(Val v1, double t, Val v2, Val offset)
	{
		Val valResult = mValTmp2;
		
		if (v1 != null)
		{
			// set() copies the product out before the next multiple() reuses the same temporary.
			valResult.set(multiple(v1, t));
		}
		else
		{
			valResult.set(0.0f, 0.0f);
		}
		if (v2 != null)
		{
			// Uses t*t/2: with v1 (3, 0), v2 (0, -9.8), t 2 and a zero offset, the result is (6,
			// -19.6).
			valResult.add(multiple(v2, ((t * t) / 2f)));
		}
		if (offset != null)
		{
			valResult.add(offset);
		}
		return valResult;
	}
}
