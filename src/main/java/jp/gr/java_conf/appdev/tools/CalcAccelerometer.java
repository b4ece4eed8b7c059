/*
 * Separates shaking from gravity in accelerometer samples. Each sample updates a low-pass estimate
 * of the steady component, and the remainder is kept as current motion. getValue sums that
 * motion's absolute axis values into one shake magnitude.
 */
package jp.gr.java_conf.appdev.tools;

//加速度センサーの値から、振動_の値を算出するクラス
public class CalcAccelerometer
{
	private float[] mSensorValue_Accele = null ;
	private float[] mSensorValue_CurrentAccele = null ;
	private float[] mSensorValue_CurrentOrient = null ;
	
	public CalcAccelerometer()
	{
		mSensorValue_Accele = new float[3] ;
		mSensorValue_CurrentAccele = new float[3] ;
		mSensorValue_CurrentOrient = new float[3] ;
		
		for (int i = 0 ; i < 3 ; i ++)
		{
			mSensorValue_Accele[i] = 0.0f ;
			mSensorValue_CurrentAccele[i] = 0.0f ;
			mSensorValue_CurrentOrient[i] = 0.0f ;
		}
	}
	public void setSensor_AcceleValue(float x , float y , float z)
	{
		if (mSensorValue_Accele == null || mSensorValue_CurrentOrient == null)	return ;
		
		mSensorValue_Accele[0] = x ;
		mSensorValue_Accele[1] = y ;
		mSensorValue_Accele[2] = z ;
		
		// Exponential smoothing with weight 0.1. After a reset, a steady z of 9.8 gives an
		// estimate of 0.98 on the first sample and 1.862 on the second, so the motion part goes
		// 8.82 then 7.938 and decays as the estimate converges.
		for (int i = 0 ; i < 3 ; i ++)
		{
			// 算出済みのステータスに10%のフィルタをかけ、更新
			mSensorValue_CurrentOrient[i] =
					(mSensorValue_CurrentOrient[i] * 0.9f) + (mSensorValue_Accele[i] * 0.1f) ;
		}
		// Must follow the smoothing loop, because the motion part subtracts an estimate that
		// already includes this sample.
		for (int i = 0 ; i < 3 ; i ++)
		{
			mSensorValue_CurrentAccele[i] = mSensorValue_Accele[i] - mSensorValue_CurrentOrient[i] ;
		}
	}
	/**
	 * Zeroing the estimate makes the next samples read as large motion until it settles again, as
	 * traced above.
	 */
	public void setSensor_Reset()
	{
		for (int i = 0 ; i < 3 ; i ++)
		{
			if (mSensorValue_Accele != null)			mSensorValue_Accele[i] = 0.0f ;
			if (mSensorValue_CurrentAccele != null)		mSensorValue_CurrentAccele[i] = 0.0f ;
			if (mSensorValue_CurrentOrient != null)		mSensorValue_CurrentOrient[i] = 0.0f ;
		}
	}
	public float getSensor_AcceleValue(int _AxisType)
	{
		// x = 0 y = 1 z = 2
		float value = 0.0f ;
		if (mSensorValue_Accele != null)
		{
			if (_AxisType >= 0 && _AxisType < 3)
			{
				value = mSensorValue_Accele[_AxisType] ;
			}
		}
		return value ;
	}
	public float getSensorValue_CurrentAccele(int _AxisType)
	{
		// x = 0 y = 1 z = 2
		float value = 0.0f ;
		if (mSensorValue_CurrentAccele != null)
		{
			if (_AxisType >= 0 && _AxisType < 3)
			{
				value = mSensorValue_CurrentAccele[_AxisType] ;
			}
		}
		return value ;
	}
	/**
	 * A sum of absolute values, not the vector length: motion (3, -4, 0) gives 7, not 5.
	 */
	public float getValue()
	{
		float value = 0.0f ;
		if (mSensorValue_CurrentAccele != null)
		{
			value = Math.abs(mSensorValue_CurrentAccele[0]) +
					Math.abs(mSensorValue_CurrentAccele[1]) +
					Math.abs(mSensorValue_CurrentAccele[2]) ;
		}
		return value ;
	}
}
