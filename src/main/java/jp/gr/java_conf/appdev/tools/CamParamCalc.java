/*
 * Exposure arithmetic for camera settings. Static tables hold ISO, aperture (F) and shutter time
 * (T, in seconds, longest first) at full, half and third stop spacing, chosen by a STEPTYPE
 * constant. Lookups return 0 for an unknown step type or an out-of-range index, and the getNear
 * methods snap a free value onto a table. calcEV, calcF, calcT and calcISO solve one relation, EV
 * = log2(F*F) - log2(T) - log2(ISO/100), for each term, and createEvList uses it to list the EV
 * range the tables reach.
 */
package jp.gr.java_conf.appdev.tools;

//カメラレンズパラメータ計算のクラス。
public class CamParamCalc
{
	public static final int STEPTYPE_ONE		= 0 ;
	public static final int STEPTYPE_HALF		= 1 ;
	public static final int STEPTYPE_ONETHIRD	= 2 ;
	
	/**
	 * getNumF and getF use these counts instead of the aperture array lengths, so they must equal
	 * the lengths of mFValueList1 to 3 (11, 21 and 31).
	 */
	public static int mNumFValue1 = 11 ;
	public static int mNumFValue2 = 21 ;
	public static int mNumFValue3 = 31 ;
	
	public static int[] mISOList1 =
	{
		3, 6, 12, 25, 50, 100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200
	} ;
	public static int[] mISOList2 =
	{
		3, 4, 6, 8, 12, 17, 25, 35, 50, 70, 100, 140, 200, 280, 400, 570, 800, 1100,
		1600, 2300, 3200, 4500, 6400, 9000, 12800, 18000, 25600, 36000, 51200
	} ;
	public static int[] mISOList3 =
	{
		3, 4, 5, 6, 8, 10, 12, 16, 20, 25, 32, 40, 50, 64, 80, 100, 125, 160,
		200, 250, 320, 400, 500, 640, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000,
		6400, 8000, 10000, 12800, 16000, 20000, 25600, 32000, 40000, 51200
	} ;
	public static double[] mFValueList1 =
	{
		1.0, 1.4, 2.0, 2.8, 4.0, 5.6, 8, 11, 16, 22, 32
	} ;
	public static double[] mFValueList2 =
	{
		1.0, 1.2, 1.4, 1.7, 2.0, 2.4, 2.8, 3.4, 4.0, 4.8, 5.6, 6.7, 8.0,
		9.5, 11.0, 13.0, 16.0, 19.0, 22.0, 27.0, 32.0
	} ;
	public static double[] mFValueList3 =
	{
		1.0, 1.1, 1.3, 1.4, 1.6, 1.8, 2.0, 2.2, 2.5, 2.8, 3.2, 3.6, 4.0, 4.5,
		5.0, 5.6, 6.3, 7.1, 8.0, 9.0, 10.0, 11.0, 13.0, 14.0, 16.0, 18.0,
		20.0, 22.0, 25.0, 29.0, 32.0
	} ;
	/**
	 * Runs from 30 s down to 1/16000 s. getNearT and createEvList rely on index 0 being the
	 * longest time.
	 */
	public static double[] mSSValueList1 =
	{
		30, 15, 8, 4, 2, 1, 1/2.0, 1/4.0, 1/8.0, 1/15.0, 1/30.0, 1/60.0,
		1/125.0, 1/250.0, 1/500.0, 1/1000.0, 1/2000.0, 1/4000.0, 1/8000.0, 1/16000.0
	} ;
	public static double[] mSSValueList2 =
	{
		30, 20, 15, 10, 8, 6, 4, 3, 2, 1.5, 1,
		0.7, 1/2.0, 0.3, 1/4.0, 1/6.0, 1/8.0, 1/10.0, 1/15.0, 1/20.0, 1/30.0, 1/45.0,
		1/60.0, 1/90.0, 1/125.0, 1/180.0, 1/250.0, 1/350.0, 1/500.0, 1/750.0, 1/1000.0, 1/1500.0, 1/2000.0,
		1/3000.0, 1/4000.0, 1/6000.0, 1/8000.0, 1/12000.0, 1/16000.0
	} ;
	public static double[] mSSValueList3 =
	{
		30, 25, 20, 15, 13, 10, 8, 6, 5, 4, 3.2,
		2.5, 2, 1.6, 1.3, 1, 0.8, 0.6, 0.5, 0.4, 0.3,
		1/4.0, 1/5.0, 1/6.0, 1/8.0, 1/10.0, 1/13.0, 1/15.0, 1/20.0, 1/25.0, 1/30.0,
		1/40.0, 1/50.0, 1/60.0, 1/80.0, 1/100.0, 1/125.0, 1/160.0, 1/200.0, 1/250.0, 1/320.0, 1/400.0,
		1/500.0, 1/640.0, 1/800.0, 1/1000.0, 1/1250.0, 1/1600.0, 1/2000.0, 1/2500.0, 1/3200.0, 1/4000.0, 1/5000.0,
		1/6400.0, 1/8000.0, 1/10000.0, 1/12800.0, 1/16000.0
	} ;
	
	//EV値のリストを作成する。
	public static double[] createEvList(int _StepType, int _ISO)
	{
		// Walks the table edge: first every F at the longest time, then the largest F with each
		// shorter time, skipping index 0, so full stops give 11 + 20 - 1 = 30 values. At ISO 100,
		// before rounding, the first is log2(1) - log2(30), about -4.91, and the last is
		// log2(1024) - log2(1/16000), about 23.97.
		int numF = getNumF(_StepType) ;
		int numSS = getNumT(_StepType) ;
		int total = numF + numSS - 1 ;
		double[] array = new double[total] ;
		
		for (int i = 0 ; i < total ; i ++)
		{
			double F, SS ;
			if (i < numF)
			{
				F = getF(i, _StepType) ;
				SS = getT(0, _StepType) ;
			}
			else
			{
				F = getF(numF - 1, _StepType) ;
				SS = getT(i-numF + 1, _StepType) ;
			}
			
			double value = calcEV(F, SS, _ISO) ;
			
			//それっぽく丸める。
			switch (_StepType)
			{
			case STEPTYPE_ONE:		value = Tools.getNearValue(value, 0) ;		break ;
			case STEPTYPE_HALF:		value = Tools.getNearValue(value, -1) ;		break ;
			case STEPTYPE_ONETHIRD:	value = Tools.getNearValue(value, -1) ;		break ;
			}
			
			array[i] = fixEvValue(value) ;
		}
		return array ;
	}
	/**
	 * Values within 0.2 of an integer snap onto it: 4.18 becomes 4, 4.85 becomes 5, and 4.5 is
	 * left as is.
	 */
	private static double fixEvValue(double _Value)
	{
		//4.1799998664856 とか　-1.1799998664856 とか　の数字にならないようにする。
		double value = _Value ;
		
		//整数に近ければ整数にする。
		if (_Value - Math.floor(_Value) < 0.2)		value = Math.floor(_Value) ;
		else if (Math.ceil(_Value) - _Value < 0.2)	value = Math.ceil(_Value) ;	
		
		return value ;
	}
	
	//ISO 取得
	public static int getISO(int _ISO_Index, int _StepType)
	{
		int ret = 0 ;
		
		if (_ISO_Index >= 0 && _ISO_Index < getNumISO(_StepType))
		{
			switch (_StepType)
			{
			case STEPTYPE_ONE:		ret = mISOList1[ _ISO_Index ] ;	break ;
			case STEPTYPE_HALF:		ret = mISOList2[ _ISO_Index ] ;	break ;
			case STEPTYPE_ONETHIRD:	ret = mISOList3[ _ISO_Index ] ;	break ;
			}
		}
		
		return ret ;
	}
	//ISO 個数
	public static int getNumISO(int _StepType)
	{
		int ret = 0 ;
		switch (_StepType)
		{
		case STEPTYPE_ONE:		ret = mISOList1.length ;	break ;
		case STEPTYPE_HALF:		ret = mISOList2.length ;	break ;
		case STEPTYPE_ONETHIRD:	ret = mISOList3.length ;	break ;
		}
		return ret ;
	}
	//ISOに近い数値を算出する
	public static int getNearISO(int _ISO, int _StepType)
	{
		// Values outside the table range, and any value when the step type is unknown, come back
		// unchanged.
		int ret = _ISO ;
		int numISO = getNumISO(_StepType) ;
		if (numISO > 0)
		{
			int lastIndex = numISO - 1 ; if (lastIndex < 0)	lastIndex = 0 ;
			int minISOValue = getISO(0,    _StepType) ;
			int maxISOValue = getISO(lastIndex, _StepType) ;
			
			//リスト範囲外なら現在のまま
			if (!(_ISO < minISOValue || _ISO > maxISOValue))
			{
				for (int i = 0 ; i < lastIndex ; i ++)
				{
					int ISO0 = getISO(i, _StepType) ;
					int ISO1 = getISO(i + 1, _StepType) ;
					
					if (ISO0 <= _ISO && _ISO <= ISO1)
					{
						// Integer third of the gap. For 150 between 100 and 200 the third is 33,
						// and 150 is not below 133, so 200 is returned, while 120 gives 100.
						int dist = (ISO1 - ISO0) / 3 ;
						
						//33%以下の区間なら内側の値を返す。
						if (_ISO < ISO0 + dist)		ret = ISO0 ;
						else						ret = ISO1 ;
						
						break ;
					}
				}
			}
		}
		return ret ;
	}
	
	//近くのF値を取得する
	public static double getNearF(double _F, int _StepType)
	{
		double ret = _F ;
		int numF = getNumF(_StepType) ;
		if (numF > 0)
		{
			double min = getF(0,	   _StepType) ;
			double max = getF(numF - 1, _StepType) ;
			
			//リスト範囲外なら現在のまま
			if (!(_F < min || _F > max + 1.0))
			{
				// Accepts values up to 1.0 above the largest F, then picks the smallest absolute
				// difference, and the strict < keeps the earlier entry on a tie. For 3.0 at full
				// stops, 2.8 (0.2 away) wins over 4.0.
				double minDist = 99999.0 ;
				
				for (int i = 0 ; i < numF ; i ++)
				{
					double currentF = getF(i, _StepType) ;
					double dist = Math.abs(currentF - _F) ;
					if (dist < minDist) { minDist = dist ; ret = currentF ; }
				}
			}
		}
		return ret ;
	}
	//F値
	public static double getF(int _FIndex, int _StepType)
	{
		double ret = 0 ;
		
		if (_FIndex >= 0)
		{
			switch (_StepType)
			{
			case STEPTYPE_ONE:		if (_FIndex < mNumFValue1)	ret = mFValueList1[ _FIndex ] ;	break ;
			case STEPTYPE_HALF:		if (_FIndex < mNumFValue2)	ret = mFValueList2[ _FIndex ] ;	break ;
			case STEPTYPE_ONETHIRD:	if (_FIndex < mNumFValue3)	ret = mFValueList3[ _FIndex ] ;	break ;
			}
		}
		
		return ret ;
	}
	//F個数取得
	public static int getNumF(int _StepType)
	{
		int ret = 0 ;
		
		switch (_StepType)
		{
		case STEPTYPE_ONE:		ret = mNumFValue1 ;	break ;
		case STEPTYPE_HALF:		ret = mNumFValue2 ;	break ;
		case STEPTYPE_ONETHIRD:	ret = mNumFValue3 ;	break ;
		}
		
		return ret ;
	}
	//近くのT値を取得する
	public static double getNearT(double _T, int _StepType)
	{
		double ret = _T ;
		int numT = getNumT(_StepType) ;
		if (numT > 0)
		{
			// The index order is reversed because the table runs from longest to shortest time.
			// Values down to half the shortest time are still snapped.
			double min = getT(numT - 1, _StepType) ;
			double max = getT(0,	   _StepType) ;
			
			//リスト範囲外なら現在のまま
			if (!(_T < min/2.0 || _T > max))
			{
				double minDist = 99999.0 ;
				
				for (int i = 0 ; i < numT ; i ++)
				{
					double currentT = getT(i, _StepType) ;
					// Distance is measured in seconds, so at full stops 1/100 s snaps to 1/125
					// (0.002 away) rather than 1/60 (about 0.0067 away).
					double dist = Math.abs(currentT - _T) ;
					if (dist < minDist) { minDist = dist ; ret = currentT ; }
				}
			}
		}
		return ret ;
	}
	//T値
	public static double getT(int _TIndex, int _StepType)
	{
		double ret = 0 ;
		
		if (_TIndex >= 0)
		{
			switch (_StepType)
			{
			case STEPTYPE_ONE:		if (_TIndex < mSSValueList1.length)		ret = mSSValueList1[ _TIndex ] ;		break ;
			case STEPTYPE_HALF:		if (_TIndex < mSSValueList2.length)		ret = mSSValueList2[ _TIndex ] ;		break ;
			case STEPTYPE_ONETHIRD:	if (_TIndex < mSSValueList3.length)		ret = mSSValueList3[ _TIndex ] ;		break ;
			}
		}
		return ret ;
	}
	//T個数取得
	public static int getNumT(int _StepType)
	{
		int ret = 0 ;
		switch (_StepType)
		{
		case STEPTYPE_ONE:		ret = mSSValueList1.length ;	break ;
		case STEPTYPE_HALF:		ret = mSSValueList2.length ;	break ;
		case STEPTYPE_ONETHIRD:	ret = mSSValueList3.length ;	break ;
		}
		return ret ;
	}
	
	//EV,ISO,SSから、F値を算出する
	public static double calcF(double _EV, double _SS, int _ISO)
	{
		// With EV 4, T 1 s and ISO 100 this gives 2^(4/2), so F is 4.
		return Math.pow(2.0, (_EV + log(2.0, _SS) + log(2.0, (_ISO / 100.0))) / 2.0);
	}
	//EV,F-ISOから、SS値を算出する
	public static double calcT(double _EV, double _F, int _ISO)
	{
		// With EV 4, F 4 and ISO 100 this gives 2^(4 - 0 - 4), so T is 1 s.
		return Math.pow(2.0, log(2.0, _F * _F) - (log(2.0, (_ISO / 100.0))) - _EV) ;
	}
	//EV,F,SSから、ISO値を算出する
	public static double calcISO(double _EV, double _F, double _SS)
	{
		// The result is left unrounded; EV 4, F 4 and T 1 s give 100.
		return 100.0 * Math.pow(2.0, (log(2.0, _F) * 2.0) - _EV - log(2.0, _SS));
	}
	//F,SS,ISOから、EV値を算出する
	public static double calcEV(double _F, double _SS, int _ISO)
	{
		// log returns 0 for non-positive input, so ISO 0 is treated like ISO 100.
		return log(2.0, _F * _F) - log(2.0, _SS) - log(2.0, (_ISO / 100.0));
	}
	
	//EV(ISO=100)から、LUX値に変換する。
	public static double evToLux(double _EV,  int _ISO)
	{
		// EV 0 at ISO 100 is 2.5 lux and each EV step doubles it. ISO 200 halves the lux for the
		// same EV.
		return 2.5 * Math.pow(2.0, _EV - log(2.0, (_ISO / 100.0))) ;
	}
	//LUX値から、EV(ISO=100)に変換する。
	public static double luxToEv(double _Lux,  int _ISO)
	{
		double ret = 0 ;
		// Inverse of evToLux. A lux of zero or below returns 0.
		if (_Lux > 0.0)
			ret = log(2.0, _Lux / 2.5) + log(2.0, (_ISO / 100.0)) ;
		return ret ;
	}
	
	//対数を算出する
	public static double log(double _Base, double _Logminand)
	{
		double result = 0 ;
		
		// Change of base through natural logs. A non-positive base or argument, or a base of 1,
		// returns 0.
		if (_Base > 0.0 && _Logminand > 0.0)
		{
			try {
				double log1 = Math.log(_Logminand) ;
				double log2 = Math.log(_Base) ;
				if (log2 != 0)
					result = log1 / log2 ;
			} catch (Exception e) {}
		}
		return result ;
	}
}
