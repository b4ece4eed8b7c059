/*
 * An Android service that hands the client an ISvc binder. Its execute and execute_str calls are
 * forwarded to AppData, and the client registers an ISvcCb through setCallback for the calls made
 * by executecallback. AppData is created and started in onCreate, marked bound or unbound in
 * onBind and onUnbind, and ended in onDestroy. onStartCommand returns START_NOT_STICKY, so the
 * system does not recreate the service on its own after killing it.
 */
package jp.gr.java_conf.appdev.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import jp.gr.java_conf.appdev.dsddec.ISvc;
import jp.gr.java_conf.appdev.dsddec.ISvcCb;
import jp.gr.java_conf.appdev.tools.ToolDbg;

//==================================================
// サービス
//==================================================
public class MainService extends Service {

	private AppData mAppData;

	/**
	 * Null until the client calls setCallback, and cleared only when null is passed to it.
	 */
	private ISvcCb iSvcCb = null;

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		logout("onBind");
		if( mAppData != null ) {
			mAppData.bind();
		}
		return iSvc; 
	}

	@Override
	public void onCreate() {
		logout("onCreate");
		logout("> mAppData = " + mAppData);
		super.onCreate();
		if( mAppData == null ) {
			mAppData = new AppData(this);
			mAppData.start();
		}
	}

	@Override
	public void onDestroy() {
		logout("onDestroy");
		if( mAppData != null ) {
			mAppData.end();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logout("onStartCommand");
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		logout("onUnbind");
		if( mAppData != null ) {
			mAppData.unbind();
		}
		return super.onUnbind(intent);
	}

	public void stop() {
		logout("->stopSelf");
		stopSelf();
	}

	/**
	 * Returns defRet when no callback is registered or the call throws, for example with a
	 * RemoteException after the client process died; otherwise returns the client's result.
	 */
	public int executecallback(final int type, final int param1, final int param2, String s, int defRet) {
		int ret = defRet;
		if( iSvcCb == null ) {
			logout("e1");
		} else {
			try {
				logout("Service -> Activity");
				logout("callback");
				logout("type=" + type);
				logout("param1=" + param1);
				logout("param2=" + param2);
				logout("s=" + s);
				ret = iSvcCb.callback(type, param1, param2, s);
			} catch(Exception e) {
				logout("Exception! iSvcCb.callback : " + e); 
			}
		}
		return ret;
	}

	/**
	 * setCallback replaces any earlier callback, so only the latest registration receives calls.
	 * execute returns 0, and execute_str returns null, while AppData does not exist.
	 */
	private ISvc.Stub iSvc = new ISvc.Stub() {
		@Override
		public void setCallback(ISvcCb callback) throws RemoteException {
			iSvcCb = callback;
		}
		@Override
		public int execute(final int type, final int param1, final int param2, String s) throws RemoteException {
			logout("Activity -> Service");
			logout("execute");
			logout("type=" + type);
			logout("param1=" + param1);
			logout("param2=" + param2);
			logout("s=" + s);
			if( mAppData != null ) {
				return mAppData.onexecute(type, param1, param2, s);
			}
			return 0;
		}
		@Override
		public String execute_str(int type, int param1, int param2, String s) throws RemoteException {
			logout("Activity -> Service");
			logout("execute");
			logout("type=" + type);
			logout("param1=" + param1);
			logout("param2=" + param2);
			logout("s=" + s);
			if( mAppData != null ) {
				return mAppData.onexecute_str(type, param1, param2, s);
			}
			return null;
		}
	};

	public static void logout(String str) {
		ToolDbg.logout("(service)" + str);
	}

}
