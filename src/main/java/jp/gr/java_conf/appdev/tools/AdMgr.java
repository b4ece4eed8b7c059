/*
 * Wraps a Google Mobile Ads banner. The constructor initializes the SDK and stores the ad type,
 * unit id and testing flag. create() then adds a banner AdView to a layout, and update() builds an
 * AdRequest and loads it, either at once or after a delay when a Handler is available. The host
 * activity forwards its pause, resume and destroy calls so the banner follows the activity
 * lifecycle.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class AdMgr
{
	/**
	 * Ad type codes. Only ADTYPE_ADMOB gets a banner in create and a load in execute_update, while
	 * createAdReq also builds a request for ADTYPE_ADMOB_INTERSTITIAL.
	 */
	public static final int	ADTYPE_UNKNOWN				= 0 ;
	public static final int	ADTYPE_ADMOB				= 10 ;
	public static final int	ADTYPE_ADMOB_INTERSTITIAL	= 30 ;
	public static final int	ADTYPE_NEND_BANNER			= 50 ;
	public static final int	ADTYPE_NEND_INTERSTITIAL	= 70 ;
	
	private int					mAdType = ADTYPE_UNKNOWN ;
	private Handler				mHandler = null ;
	private Activity			mActivity = null ;
	private AdView				mAdView = null ;
	private List<String>		mListTestDevice = new ArrayList<String>() ;
	private long				mReqUpdateTime = 0 ;
	private OnResultListener	mOnResultListener = null ;
	/**
	 * Read each time a request is built, so a change through setPersonalize applies from the next
	 * update onward.
	 */
	private boolean				mPersonalize = true ;
	
	public AdMgr(Activity _Activity , int _AdType , String _PublisherCode , boolean _IsTest)
	{
		MobileAds.initialize(_Activity.getApplicationContext(), _PublisherCode);
		
		mActivity = _Activity ;
		mAdType = _AdType ;
		mPubCode = _PublisherCode ;
		mTesting = _IsTest ;
		
		// updateTestDevice clears the list before filling it and runs only here, so ids added
		// later through AddTestDevice are kept.
		updateTestDevice() ;
	}
	
	// true: パーソナライズ広告, false: non-パーソナライズ広告
	public void setPersonalize(boolean is)
	{
		mPersonalize = is ;
	}
	public boolean isPersonalize()
	{
		return mPersonalize ;
	}
	
	private void updateTestDevice()
	{
		mListTestDevice.clear() ;
		
		// テストモード用デバイスIDの登録
		mListTestDevice.add("B4935B8404D655ED38C5AC3569F2271B") ;
		mListTestDevice.add("E9EB04B96EAEAEC8F0A510135E04CF0B") ;
		mListTestDevice.add("340A04763EF9E8F3E6894154D2EB92A2") ;
		mListTestDevice.add("BC690DCF30E3B6BE496EECA99F486906") ;
		mListTestDevice.add("8941E18E58CBA3B88A4E1675346C5E1D") ;
		mListTestDevice.add("455F225DCFAF0CC2BC2129FD8CB04A23") ;
	}
	
	/**
	 * Returns true only for ADTYPE_ADMOB, after appending a BANNER-size AdView with the stored
	 * unit id to the layout, which must then be non-null. Nothing is loaded here, so update must
	 * follow.
	 */
	public boolean create(Activity _Activity, LinearLayout _LinearLayout)
	{
		boolean ret = false ;
		if (_Activity != null)
		{
			mActivity = _Activity ;
			
			if (mAdType == ADTYPE_ADMOB)
			{
				// Admob
				AdView _AdView = new AdView(mActivity) ;
				
				_AdView.setAdUnitId(mPubCode);
				_AdView.setAdSize(AdSize.BANNER);
				
				_LinearLayout.addView(_AdView) ;
				_LinearLayout.requestLayout();
				
				mAdView = _AdView ;
				ret = true ;
			}
			else if (mAdType == ADTYPE_ADMOB_INTERSTITIAL)
			{
				// Admob インターステシャル広告
			}
		}
		return ret ;
	}
	public boolean update()
	{
		return update(1000) ;
	}
	public boolean update(long _DelayTime)
	{
		mReqUpdateTime = System.currentTimeMillis();
		
		boolean ret = false ;
		
		// With a handler and a positive delay, the load is posted and true comes back at once,
		// which reflects only the scheduling. Otherwise the load runs synchronously and its own
		// result is returned.
		if (mHandler != null && _DelayTime > 0)
		{
			//スケジュール管理で、数秒後に処理を行わせる
			mHandler.postDelayed(new Runnable(){
				public void run(){
					execute_update() ;
				}
			}, _DelayTime);
			
			ret = true ;
		}
		else
		{
			ret = execute_update() ;
		}
		return ret ;
	}
	private boolean execute_update()
	{
		ToolDbg.logout( "execute_update  : " + mAdType ) ;
		
		boolean ret = false ;
		
		// Loads only when the type is ADTYPE_ADMOB and create has built the view. A null request
		// or any exception yields false.
		if(mAdType == ADTYPE_ADMOB && mAdView != null)
		{
			try{
				AdRequest adReq = createAdReq() ;
				if(adReq != null)
				{
					mAdView.loadAd(adReq);
					ret = true ;
				}
			} catch(Exception e) {
				ToolDbg.logout( "Exception! (execute_update) : " + e ) ;
			}
		}
		return ret ;
	}
	private AdRequest createAdReq()
	{
		AdRequest ret = null ;
		
		if (mAdType == ADTYPE_ADMOB				||
			mAdType == ADTYPE_ADMOB_INTERSTITIAL)
		{
			try {
				AdRequest.Builder builder = new AdRequest.Builder() ;
				
				// The "npa" = "1" network extra asks AdMob for non-personalized ads. With
				// personalization on, no extra is added.
				if ( false == mPersonalize ) {
					Bundle extras = new Bundle() ;
					extras.putString("npa", "1") ;
					builder.addNetworkExtrasBundle(AdMobAdapter.class, extras) ;
				}
				ToolDbg.logout(">>>>>>>>>>>>>>>>>>>>> mPersonalize = " + mPersonalize);
				// The emulator is registered as a test device even when the testing flag is off.
				builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR) ;
				
				if (mTesting)
				{
					if (mListTestDevice != null)
					{
						for (int i = 0 ; i < mListTestDevice.size() ; i ++)
						{
							String deviceID = mListTestDevice.get(i) ;
							if (deviceID != null)	builder.addTestDevice(deviceID) ;
						}
					}
				}
				ret = builder.build() ;
			} catch(Exception e) {
				ToolDbg.logout("Exception! createAdReq  " + e);	
			}
		}
		return ret ;
	}
	/**
	 * The list is read only when a request is built, so ids must be added before update. Null
	 * names are ignored.
	 */
	public void AddTestDevice(String _TestDeviceName)
	{
		if (mListTestDevice != null)
			if (_TestDeviceName != null)	mListTestDevice.add(_TestDeviceName) ;
	}
	/**
	 * Each lifecycle forwarder is a no-op until create has built the banner.
	 */
	public void onPause()
	{
		if (mAdView != null)	mAdView.pause() ;
	}
	public void onResume()
	{
		if (mAdView != null)	mAdView.resume() ;
	}
	public void onDestroy()
	{
		if (mAdView != null)	mAdView.destroy() ;
	}
	
	//Interface
	public  interface OnResultListener
	{
		public void onResult(boolean _IsAdOk) ;
	}
	
	/**
	 * These fields are static and shared by every AdMgr, so constructing another instance
	 * overwrites the unit id and testing flag that earlier instances use.
	 */
	private static int mSpotId ;
	private static String mPubCode ;
	private static boolean mTesting ;
	
	//広告の大きさ
	public int getAdHeight()
	{
		// Fixed at 50, the dp height of the AdSize.BANNER format used in create.
		return 50 ;
	}
}
