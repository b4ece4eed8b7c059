/*
 * Wraps the Android WifiManager to scan for access points, keep a list of them without repeats,
 * build WifiConfiguration entries from scan capability strings, and connect, disconnect or switch
 * Wi-Fi on and off. The manager comes from a Context, at construction or through updateWifiMgr,
 * and the Wi-Fi operations fetch it with getWifiManager, returning false, null or 0 when it is
 * absent. A static flag shared by all instances marks a connect, scan or status query in progress:
 * those methods return their failure value at once while it is nonzero, set it to 1 while working
 * and set it back to 0 on their normal paths. setWifiConfigValue is the common step: connect uses
 * it to fill the configuration it adds, and updateSSIDList uses its result to decide which scan
 * results enter the list.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-fi設定ツールクラス 
 */
public class WifiSetting
{
	private WifiManager	mWifiManager = null;				//WiFimgr
	private List<WifiAPInfo> mWifiAPInfoList = null;
	/**
	 * Static, so one value guards every WifiSetting instance; 0 means free, any other value means
	 * busy.
	 */
	private static int	mExecuteFlag = 0;					//Wi-Fi接続ツールの実行状態
	
	/**
	 * 検出したAPの情報
	 */
	public class WifiAPInfo
	{
		public final static int WIFICRYPTTYPE_UNKNOWN = 0;
		public final static int WIFICRYPTTYPE_WEP	= 1;
		public final static int WIFICRYPTTYPE_WPA	= 2;
		public final static int WIFICRYPTTYPE_WPA2EAP	= 3;
		public final static int WIFICRYPTTYPE_OPEN	= 4;
		
		public String mSSID = null;
		public String mCapabilities = null;
		public int mType = WIFICRYPTTYPE_UNKNOWN;
		
		public WifiAPInfo(String ssid, String capabilities)
		{
			mSSID = null;
			mCapabilities = null;
			mType = WIFICRYPTTYPE_UNKNOWN;
			
			mSSID = new String(ssid);
			
			// The type defaults to WPA and becomes WEP only when the capability string contains
			// "WEP"; no other constant is assigned here.
			mType = WIFICRYPTTYPE_WPA;
			if(capabilities != null)
			{
				if(capabilities.indexOf("WEP") >= 0)
				{
					mType = WIFICRYPTTYPE_WEP;
				}
			}
			mCapabilities = new String(capabilities);
		}
		
		public void release()
		{
			mSSID = null;
		}
	}
	
	/**
	 * コンストラクタ
	 * @param context : コンテキスト
	 */
	public WifiSetting(Context context)
	{
		mWifiManager = null;
		// Fetched before the list is created; a null context leaves the manager null, and the
		// Wi-Fi methods then report failure instead of throwing.
		updateWifiMgr(context);
		mWifiAPInfoList = new ArrayList<WifiAPInfo>();									//リスト作成
	}
	
	/**
	 * WifiManagerを更新する
	 * @return true : 取得成功
	 */
	public boolean updateWifiMgr(Context context)
	{
		if(context != null)
		{
			mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);	//WiFimgrを取得する
		}else{
			mWifiManager = null;
		}
		// True only when the system service was obtained.
		return (mWifiManager != null);
	}
	
	/**
	 * ＷＩＦＩＭＡＮＡＧＥＲを確保する
	 * @return WIFImgr
	 */
	public WifiManager getWifiManager()
	{
		return mWifiManager;		
	}
	
	/**
	 * 排他制御用のフラグを取得する
	 * @return 0=実行可能
	 */
	synchronized public static int getExecuteFlag()
	{
		return mExecuteFlag;
	}
	
	/**
	 * 排他制御のフラグを設定する
	 * @param executeFlag : 0=実行可能
	 */
	synchronized public static void setExecuteFlag(int executeFlag)
	{
		mExecuteFlag = executeFlag;
	}
	
	/**
	 * Wi-Fi接続を行う
	 * @param strSSID	: SSID
	 * @param strKey	: 暗号鍵
	 * @param cryptMode	: 暗号化方式
	 * @param capabilities  : APの暗号化情報
	 * @return true 成功
	 */
	public boolean connect(String strSSID, String strKey, int cryptMode, String capabilities)
	{
		boolean bResult = false;
		// Read before the flag is set, because getCurrentSSID takes the same flag itself and would
		// return null if it were already 1.
		String  currentConnect = getCurrentSSID();				//現在の接続SSIDを取得する
		
		if(getExecuteFlag() != 0)
			return false;
		
		setExecuteFlag(1);										//処理中フラグ ON
		try {
		
			if(strSSID != null && strSSID.length() > 0)				//SSIDが指定されている
			{
				// The SSID reported by the connection info is compared as given, so an
				// already-connected network counts only when the strings are equal.
				if(currentConnect == null || !currentConnect.equals(strSSID))	//接続中のAPとは異なる
				{
					WifiManager wifiManager = getWifiManager();		//Wi-Fiインスタンスを確保する
				
					if(wifiManager != null)
					{
						WifiConfiguration conf = new WifiConfiguration();
						setWifiConfigValue(conf, strSSID, strKey, capabilities);		//AP情報を設定する
	
						// Any saved network with the same quoted SSID is removed first so that the
						// new configuration replaces it rather than sitting beside it.
						WifiConfiguration exconf = findNetworkInExistingConfig(strSSID);//Wi-Fi設定からに同じSSIDのものがないか調べる
						if(exconf != null)											//wap設定が存在する場合
						{
							wifiManager.removeNetwork(exconf.networkId);				//その設定を削除する
							wifiManager.saveConfiguration();					//Wi-Fi設定を更新する
						}
					
						int netId = wifiManager.addNetwork(conf);						//Wi-Fi設定を追加する
						// The result is whatever enableNetwork returns for the new id, with true
						// asking it to disable the other networks.
						bResult = wifiManager.enableNetwork(netId, true);				//その設定で接続する
						wifiManager.saveConfiguration();						//Wi-Fi設定を更新する
					}
				}else{
					bResult =  true;									//接続中
				}
			}
		} finally {
			// Every path clears the flag, an exception too. A null or empty SSID falls through
			// with false.
			setExecuteFlag(0);											//処理中フラグ OFF
		}
		return bResult;
	}
	
	/**
	 * Wi-Fi接続情報を取得する
	 * @return 接続情報コンテキスト情報
	 */
	public WifiInfo getConnectionInfo()
	{
		WifiInfo wifiInfo = null;
		
		WifiManager wifiManager = getWifiManager();					//Wi-Fi情報を取得する
		if(wifiManager == null)
			return null;
		
		wifiInfo = wifiManager.getConnectionInfo();					//接続設定を取得する
		
		return wifiInfo;
	}
	
	/**
	 * 現在のAPに接続されているか
	 * @return true接続済み
	 */
	public boolean isEnableCurrentConnect()
	{
		boolean bResult = false;										//結果

		if(getExecuteFlag() != 0)
			return false;
		
		setExecuteFlag(1);
		
		WifiManager wifiManager = getWifiManager();						//wi　fiインスタンスを取得する
		if(wifiManager == null)																//wi-fi情報を取得できない場合は 接続していないと見なす
		{
			setExecuteFlag(0);
			return false;
		}
		
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();			//Wi-Fi情報を取得する
		if(wifiInfo != null)
		{
			// These three results are discarded; only the SSID and supplicant state decide the
			// answer.
			wifiManager.getWifiState();
			wifiManager.pingSupplicant();
			wifiManager.getDhcpInfo();
			
			// Connected means a non-null SSID and a supplicant state of COMPLETED.
			bResult = (wifiInfo.getSSID()		!= null &&					//SSIDが設定されている
				       wifiInfo.getSupplicantState() == SupplicantState.COMPLETED );	//接続完了済み
		}
		
		setExecuteFlag(0);
		return bResult;
	}
	
	/**
	 * 現在接続されているAPのSSID
	 * @return SSID
	 */
	public String getCurrentSSID()
	{
		String ssid = null;
		
		// While another guarded call runs, this returns null, the same as when no connection info
		// is available.
		if(getExecuteFlag() != 0)
			return ssid;
		
		setExecuteFlag(1);
		
		WifiManager wifiManager = getWifiManager();					//Wi-Fi情報を取得する
		if(wifiManager != null)
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();		//Wi-Fi情報を取得する
			if(wifiInfo != null)
			{
				ssid = wifiInfo.getSSID();								//SSIDを取得
			}
		}
		
		setExecuteFlag(0);
		return ssid;
	}
	
	/**
	 * 検出したリストを解放する
	 */
	public void releaseSSIDList()
	{
		if(mWifiAPInfoList != null)
		{
			int ssidNum = mWifiAPInfoList.size();
			
			for(int i = 0; i < ssidNum; i++)
			{
				WifiAPInfo wifiAPInfo = mWifiAPInfoList.get(i);
				if(wifiAPInfo != null)
				{
					wifiAPInfo.release();
				}
			}
			mWifiAPInfoList.clear();
			mWifiAPInfoList = null;
		}
	}
	
	/**
	 * 指定したSSID、暗号化方式で登録済みSSIDか探す
	 * @param strSSID : SSID
	 * @param capabilities : 暗号化情報
	 * @return 登録済み:リスト位置 未登録:-1
	 */
	public int searchInSSIDList(String strSSID, String capabilities)
	{
		int nIndex = -1;
		
		if(strSSID != null && mWifiAPInfoList != null)
		{
			int ssidNum = mWifiAPInfoList.size();
			
			for(int i = 0; i < ssidNum; i++)
			{
				WifiAPInfo wifiAPInfo = mWifiAPInfoList.get(i);

				if(wifiAPInfo	!= null	&&
				   wifiAPInfo.mSSID		!= null &&
				   wifiAPInfo.mSSID.equals(strSSID))		//SSIDが一致する
				{
					// With no capabilities given, only an entry whose own capabilities are null or
					// empty counts as a match.
					if(capabilities != null && capabilities.length() > 0)
					{
						if(capabilities.indexOf("WPA2") >= 0 && wifiAPInfo.mCapabilities.indexOf("WPA2") >= 0)
						{
							nIndex = i;
							break;
						}
						if(capabilities.indexOf("WPA") >= 0 && wifiAPInfo.mCapabilities.indexOf("WPA") >= 0)
						{
							nIndex = i;
							break;
						}
						if(capabilities.indexOf("WEP") >= 0 && wifiAPInfo.mCapabilities.indexOf("WEP") >= 0)
						{
							nIndex = i;
							break;
						}
						if(capabilities.indexOf("WPS") >= 0 && wifiAPInfo.mCapabilities.indexOf("WPS") >= 0)
						{
							nIndex = i;
							break;
						}
					}else{
						if(wifiAPInfo.mCapabilities == null || wifiAPInfo.mCapabilities.length() <= 0)
						{
							nIndex = i;
							break;
						}
					}
				}
			}
		}
		return nIndex;
	}
	
	/**
	 * SSIDリストを更新する
	 * @param  strSSID : 検索するSSID（nullの場合は全て）
	 * @return リスト数
	 */
	public int updateSSIDList(String strSSID)
	{
		if(getExecuteFlag() != 0)
			return 0;
		
		setExecuteFlag(1);
		
		//以前のリストを解放する
		releaseSSIDList();

		// releaseSSIDList has just set the list to null, so a fresh one is always made here.
		if(mWifiAPInfoList == null)
		{
			mWifiAPInfoList = new ArrayList<WifiAPInfo>();	//リスト作成
		}
		
		if(mWifiAPInfoList == null)
			return 0;
		
		mWifiAPInfoList.clear();							//リスト初期化
		
		//Wi-Fiを起動する
		WifiManager wifiManager = getWifiManager();
		boolean bEnableWifi = true;																//Ｗｉ－Ｆｉ許可
		if(wifiManager == null)																//wi-fiがインスタンスを取得できない
		{
			bEnableWifi = false;
		}else if(!wifiManager.isWifiEnabled())												//wi-fiが無効の場合
		{
			// A disabled radio is switched on before scanning; if that request is refused, no scan
			// is made and the list stays empty.
			if(!wifiManager.setWifiEnabled(true))											//wi-fiを有効にしようとして失敗した場合
			{
				bEnableWifi = false;
			}
		}
		
		if(bEnableWifi)														//wi-fiができる状態
		{
			wifiManager.startScan();										//scan開始
			
			List<ScanResult> resultList = wifiManager.getScanResults();		//スキャン結果を取得する
			
			int ssidNum = resultList == null ? 0 : resultList.size();
			
			boolean bContinue = true;
			// When strSSID is given, the loop stops after the first result with that SSID, so at
			// most one entry is added.
			for(int cnt = 0; cnt < ssidNum && bContinue; cnt++)
			{
				ScanResult result = resultList.get(cnt);
				if(result != null)
				{
					boolean bRegist = true;
					if(strSSID != null)
					{
						bRegist = false;
						if(result.SSID != null)
						{
							if(result.SSID.equals(strSSID))
							{
								bRegist = true;
								bContinue = false;
							}
						}
					}
					if(bRegist)
					{
						WifiConfiguration	conf = new WifiConfiguration();
						// The configuration built here is thrown away; setWifiConfigValue serves
						// as a filter, so a result is kept only when its capabilities contain a
						// WPA2, WPA or WEP token, or name WPS alone, or are empty.
						if(setWifiConfigValue(conf, result.SSID, "DUMMYKEY01", result.capabilities))
						{
							// Skips a result whose SSID and security already appear in the list,
							// such as the same network heard from two access points.
							int nIndex = searchInSSIDList(result.SSID, result.capabilities);
							if(nIndex < 0)
							{
								mWifiAPInfoList.add(new WifiAPInfo(result.SSID, result.capabilities));	//リストに追加する
							}
						}
					}
				}
			}
		}
		
		setExecuteFlag(0);
		// Returns the number of distinct entries now held.
		return (mWifiAPInfoList != null ? mWifiAPInfoList.size() : 0);
	}
	
	/**
	 * Wi-Fiを有効・無効にする
	 * @param mode true:有効 false:無効にする
	 * @return 成功
	 */
	public boolean enableWifi(boolean mode)
	{
		boolean bResult = false;
		
		WifiManager wifiManager = getWifiManager();
		
		try
		{
			if(wifiManager != null)
			{
				// No call is made when Wi-Fi is already in the requested state; that counts as
				// success, and any exception turns the result into false.
				if(wifiManager.isWifiEnabled() != mode)
				{
					bResult = wifiManager.setWifiEnabled(mode);
				}else{
					bResult = true;
				}
			}
		}catch(Exception e)
		{
		}
		return bResult;
	}
	
	/**
	 * 指定したSSIDの設定情報を削除する
	 * @param ssid : SSID
	 * @return true：成功
	 */
	public boolean remove(String ssid)
	{
		boolean bResult = false;
		
		WifiManager wifiManager = getWifiManager();
		
		if(wifiManager != null)
		{
			WifiConfiguration existingConfig = findNetworkInExistingConfig(ssid);			//Wi-Fi接続設定を検索する
			if(existingConfig != null)														//接続設定が存在する
			{
				// The result is false when no saved network has this SSID, since nothing is
				// removed.
				bResult = wifiManager.removeNetwork(existingConfig.networkId);
				wifiManager.saveConfiguration();
			}
		}
		return bResult;
	}
		
	/**
	 * Wi-Fiが有効か
	 * @return true：有効
	 */
	public boolean isEnableWifi()
	{
		WifiManager wifiManager = getWifiManager();
		if(wifiManager == null)
		{
			return false;
		}
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Wi-Fiから切断する
	 * @return true : 成功
	 */
	public boolean disconnect()
	{
		WifiManager wifiManager = getWifiManager();
		if(wifiManager == null)
		{
			return false;
		}
		return wifiManager.disconnect();
	}
	
	/**
	 * Wi-Fiに接続する
	 * @return true : 成功
	 */
	public boolean reassociate()
	{
		WifiManager wifiManager = getWifiManager();
		if(wifiManager == null)
		{
			return false;
		}
		return wifiManager.reassociate();
	}
	
	/**
	 * WiFiの状態を返す
	 * @return WifiManager.WIFI_STATE_*（WifiManagerがない場合はWIFI_STATE_UNKNOWN）
	 */
	public int getWifiState()
	{
		WifiManager wifiManager = getWifiManager();
		if(wifiManager == null)
			return WifiManager.WIFI_STATE_UNKNOWN;
		return wifiManager.getWifiState();
	}
	
	/**
	 * DHCP情報を取得する
	 * @return DHCP情報
	 */
	public DhcpInfo getDhcpInfo()
	{
		WifiManager wifiManager = getWifiManager();
		if(wifiManager == null)
			return null;
		
		return wifiManager.getDhcpInfo();
	}
	
	/**
	 * 検出したAPリスト
	 * @return リスト
	 */
	public List<WifiAPInfo> getWifiAPInfoList()
	{
		return mWifiAPInfoList;
	}
	
	/**
	 * Wi-Fi設定リストから指定したSSIDが存在する場合はこれを返す
	 * @param strSSID : SSID
	 * @return Wi-Fi設定
	 */
	private WifiConfiguration findNetworkInExistingConfig(String strSSID)
	{
		try{
			List<WifiConfiguration> existingConfigs = getWifiManager().getConfiguredNetworks();
				
			for (WifiConfiguration existingConfig : existingConfigs)
			{
				if (existingConfig.SSID.equals("\"" + strSSID + "\"")) return existingConfig;
			}
		}catch(Exception e)
		{
			//設定リストが取得できない場合など
		}
		return null;
	}
	
	/**
	 * Wi-Fi設定情報を生成する
	 * @param wifiConfig: Wi-Fi設定 
	 * @param strSSID	: SSID
	 * @param strPass	: 鍵
	 * @param capabilities	: 暗号化情報
	 * @return 成否
	 */
	public static boolean	setWifiConfigValue(WifiConfiguration wifiConfig, String strSSID, String strPass, String capabilities)
	{
		if(wifiConfig == null )
			return false;
		// No capabilities configure an open network.
		if(capabilities == null)
			capabilities = "";
	
		int mode_wpa2  = capabilities.indexOf("WPA2");				//wpa2を含むか
		int mode_wpa   = capabilities.indexOf("WPA");				//wpaを含むか
		int mode_wep   = capabilities.indexOf("WEP");				//wepを含むか
		int mode_wps   = capabilities.indexOf("WPS");				//wpsを含むか
		
		boolean bWpsOnly = false;
		// A string that names WPS but none of WPA2, WPA or WEP is configured like an open network.
		if(mode_wpa2 < 0 &&
		   mode_wpa  < 0 &&
		   mode_wep  < 0 &&
		   mode_wps >= 0)											//wpsのみの場合
		{
			bWpsOnly = true;
		}
		
		if(capabilities != null && capabilities.length() > 0 && !bWpsOnly)
		{
			List<String> modeNameList = new ArrayList<String>();
			String strWord = new String(capabilities);
			
			while(true)
			{
				int startPos = strWord.indexOf("[");			//開始位置を検索する
				int endPos = strWord.indexOf("]");				//終了位置を検索する
				
				// Incrementing startPos skips the '[' so only the text between brackets is kept;
				// an empty "[]" pair or a ']' before the next '[' ends the parsing.
				if(startPos >= 0 && ++startPos < endPos)			//開始位置・終了位置が見つかった
				{
					modeNameList.add(strWord.substring(startPos, endPos));
					strWord = strWord.substring(endPos + 1, strWord.length() );
				}else{											//検索終了
					break;
				}
			}
			
			int nSize = modeNameList.size();					//行数を取得する
			int nWpa2Index = -1;
			int nWpaIndex  = -1;
			int nWepIndex  = -1;
			int nMaxIndex  = -1;
			// Records the last token index for each family, a token containing WPA2 never also
			// counting as WPA; for "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" the tokens give nWpaIndex
			// 0 and nWpa2Index 1.
			for(int cnt = 0; cnt < nSize; cnt++)
			{
				String modeName = modeNameList.get(cnt);
				if(modeName != null)
				{
					if(modeName.indexOf("WPA2") >= 0)			//wpa2クラスの場合
					{
						nWpa2Index = cnt;						//インデックスを記録
					}
					else if(modeName.indexOf("WPA") >= 0)		//wpaクラスの場合
					{
						nWpaIndex = cnt;						//インデックスを記録
					}
					else if(modeName.indexOf("WEP") >= 0)		//wepクラスの場合
					{
						nWepIndex = cnt;						//インデックスを記録
					}
				}
			}
			
			// Picks the strongest family present, WPA2 before WPA before WEP; in the example above
			// nMaxIndex becomes 1.
			if(nWpa2Index >= 0)									//wpa2インデックスが設定されている
			{
				nMaxIndex = nWpa2Index;
			}else if(nWpaIndex >= 0)							//wpaインデックスが設定されている
			{
				nMaxIndex = nWpaIndex;
			}else if(nWepIndex >= 0)							//wepインデックスが設定されている
			{
				nMaxIndex = nWepIndex;
			}

			// Capabilities that have bracket tokens but none from these families, such as "[ESS]"
			// alone, are rejected and wifiConfig is left as it was.
			if(nMaxIndex < 0)
				return false;
			
			String info = modeNameList.get(nMaxIndex);
			if(info == null)
				return false;
			
			if(nMaxIndex == nWepIndex)					//WEPなら
			{
				wifiConfig.SSID	 			= "\"" + strSSID  + "\"";
				// The key is stored quoted, as a text key, in slot 0, which wepTxKeyIndex then
				// selects.
				wifiConfig.wepKeys[0] 		= "\"" + strPass + "\"";
				wifiConfig.wepTxKeyIndex	= 0;
				wifiConfig.status 			= WifiConfiguration.Status.ENABLED;
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);		//キー管理設定
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			}else{
				// WPA2 maps to the RSN protocol and plain WPA to the WPA protocol; both use a
				// quoted pre-shared key with TKIP and CCMP allowed.
				int nProt = WifiConfiguration.Protocol.RSN;
				if(nMaxIndex == nWpaIndex)					//WPAなら
				{
					nProt = WifiConfiguration.Protocol.WPA;
				}
				wifiConfig.SSID	 			= "\"" + strSSID  + "\"";
				wifiConfig.preSharedKey 	= "\"" + strPass  + "\"";
				wifiConfig.hiddenSSID		= true;
				wifiConfig.status 			= WifiConfiguration.Status.ENABLED;
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);		//キー管理設定
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedProtocols.set(nProt);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			}
		}else{
			wifiConfig.SSID = "\"" + strSSID + "\"";							//SSIDはダブルクォーテーションで囲む
			// With no password, key slot 0 is set to an empty string rather than to a quoted empty
			// string.
			if(strPass != null && strPass.length() > 0)
			{
				wifiConfig.wepKeys[0] = "\"" + strPass + "\"";
			}else{
				wifiConfig.wepKeys[0] = "";
			}
			wifiConfig.wepTxKeyIndex = 0;
			wifiConfig.status = WifiConfiguration.Status.ENABLED;
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);//キー管理設定
		}
		return true;
	}

	/**
	 * Returns false for a null or empty string and true otherwise.
	 */
	public static boolean isEnableKeyName(String strValue)
	{
		boolean bResult = true;
		if(strValue == null ||
		   strValue.length() <= 0 ||
		   strValue.toLowerCase() == null )
		{
			bResult = false;
		}
		
		return bResult;
	}
}
