/*
 * Tracks device broadcast state for an activity. Callers declare interest with addType, then
 * resume registers one receiver whose filter covers the added types, and the receiver copies each
 * battery broadcast's extras into the matching Status_Battery entry and stamps its update time.
 * pause unregisters that receiver, so resume and pause must be called in pairs, and types must be
 * added before resume to reach the filter. Readers poll getStatus or getStatus_Battery and check
 * isEnable before trusting the values.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

//
// BroadcastReceiver管理クラス
//
public class MgrBroadcastReceiver
{
	/// 親
	private Activity mActivity = null;
	/// ステータスデータ
	public List<Status> mStatusList = new ArrayList<Status>();
	
	
	/**
	 *  コンストラクタ
	 *  @param activity activity
	 */
	public MgrBroadcastReceiver(Activity activity)
	{
		mActivity = activity;
	}
	
	
	/**
	 *  タイプ設定
	 *  @param type type
	 *  @return boolean true/false
	 */
	public boolean addType(String type)
	{
		// Only ACTION_BATTERY_CHANGED is recognized; null or any other string returns false and
		// adds nothing. Each accepted call appends a new entry, so calling twice leaves two
		// battery entries, and only the first of them is ever returned by getStatus or filled by
		// the receiver.
		boolean result = false;
		
		if(type != null)
		{
			// ACTION_BATTERY_CHANGED
			if(type.equals(Intent.ACTION_BATTERY_CHANGED) == true)
			{
				Status_Battery status = new Status_Battery();
				status.mType = Intent.ACTION_BATTERY_CHANGED;
				mStatusList.add(status);
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 *  ステータス取得
	 *  @return Status_Battery
	 */
	public Status_Battery getStatus_Battery()
	{
		// Yields null when no battery type was added, since getStatus returns null and casting
		// null succeeds.
		return (Status_Battery)getStatus(Intent.ACTION_BATTERY_CHANGED);
	}
	/**
	 *  ステータス取得
	 *  @param type type
	 *  @return Status
	 */
	public Status getStatus(String type)
	{
		Status result = null;
		
		if(type != null)
		{
			// Linear scan that stops at the first entry with a matching type; mType is non-null
			// for every entry because addType always sets it.
			int n=mStatusList.size();
			for(int i=0; i<n; i++)
			{
				Status status = mStatusList.get(i);
				if(status.mType.equals(type) == true)
				{
					result = status;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 *  レジューム
	 */
	public void resume()
	{
		if(mActivity != null)
		{
			int n = mStatusList.size();
			if(n > 0)
			{
				// IntentFilterを作成
				IntentFilter filter = new IntentFilter();
				for(int i=0; i<n; i++)
				{
					Status status = mStatusList.get(i);
					
					// The filter gets an action only for types present in the list, so the
					// receiver hears nothing else.
					if(status.mType.equals(Intent.ACTION_BATTERY_CHANGED) == true)
					{
						filter.addAction(Intent.ACTION_BATTERY_CHANGED);
					}
				}
				
				// BroadcastReceiverを登録
				mActivity.registerReceiver(mBroadcastReceiver, filter);
			}
		}
	}
	
	/**
	 *  ポーズ
	 */
	public void pause()
	{
		// resume() registered the receiver only when a type was added.
		if(mActivity != null && mStatusList.size() > 0)
		{
			// 登録されたBroadcastReceiverを解除
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	
	//====================================================================================================
	// BroadcastReceiver
	//====================================================================================================
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			int n=mStatusList.size();
			for(int i=0; i<n; i++)
			{
				Status status = mStatusList.get(i);
				
				// Each field below falls back to 0 or false when the broadcast lacks that extra,
				// so a zero can mean either a missing extra or a real zero reading.
				if( (action.equals(Intent.ACTION_BATTERY_CHANGED) == true)&&
					(status.mType.equals(Intent.ACTION_BATTERY_CHANGED) == true) )
				{
					Status_Battery statusBattery = (Status_Battery)status;
					
					// BATTERY_STATUSを取得
					statusBattery.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
					
					// BATTERY_HEALTHを取得
					statusBattery.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
					
					// BATTERY_PRESENTを取得
					statusBattery.present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
					
					// BATTERY_LEVELを取得
					statusBattery.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					
					// BATTERY_SCALEを取得
					statusBattery.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
					
					// ICON_SMALLを取得
					statusBattery.icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
					
					// BATTERY_PLUGGEDを取得
					statusBattery.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					
					// BATTERY_VOLTAGEを取得
					statusBattery.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
					
					// BATTERY_TEMPERATUREを取得
					statusBattery.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
					
					// BATTERY_TECHNOLOGYを取得
					String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
					// A missing technology extra stays null instead of being copied.
					statusBattery.technology = (technology == null)? null: (new String(technology));
					
					// Status_Battery更新時間取得
					statusBattery.mUpdateTime = Tools.getTickCount();
					
					break;
				}
			}
		}
	};
	
	
	//====================================================================================================
	// class Status
	//====================================================================================================
	/**
	 *  ステータス (親)
	 */
	public class Status
	{
		/// タイプ
		public String mType = null;
		/// 更新時刻
		public long mUpdateTime = 0;
		
		
		/**
		 *  取得されたステータス情報の有効判定
		 *  @return true/false
		 */
		public boolean isEnable()
		{
			// False until the receiver has stored a nonzero update time, so a freshly added entry
			// reports its zeroed fields as not yet valid.
			return !(mUpdateTime == 0);
		}
	}
	
	/**
	 *  ステータス Battery
	 */
	public class Status_Battery extends Status
	{
		/**
		 * Raw extras as delivered; level is relative to scale, e.g. level 45 with scale 100 is 45
		 * percent.
		 */
		public int status;
		public int health;
		public boolean present;
		public int level;
		public int scale;
		public int icon_small;
		public int plugged;
		public int voltage;
		public int temperature;
		public String technology;
		
		
		public Status_Battery()
		{
			technology = null;
		}
	}
}
