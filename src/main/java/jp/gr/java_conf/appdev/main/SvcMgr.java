/*
 * Manages an Android service for an Activity. It starts, stops and binds to the service class held
 * in mServiceClass, and once bound it forwards calls through the ISvc binder interface. Binding
 * hands mSvcConnect to the system; when the connection arrives, it wraps the binder as iSvc and
 * registers iSvcCb so the service can call back. Those callbacks go to OnSvcListener, while
 * connect and disconnect events go to OnSvcMgrListener. The execute helpers return a
 * caller-supplied default until onServiceConnected has set iSvc, so callers must bind and wait
 * before results are real.
 */
package jp.gr.java_conf.appdev.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import jp.gr.java_conf.appdev.dsddec.ISvc;
import jp.gr.java_conf.appdev.dsddec.ISvcCb;
import jp.gr.java_conf.appdev.service.MainService;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class SvcMgr
{
    /**
     * Static, so every SvcMgr instance targets the same service class; start, stop, bind and
     * isRunning all build their Intent or name match from it.
     */
    public static Class<?>  mServiceClass       = MainService.class;
	private Activity		mActivity			= null;
	/**
	 * Binder proxy, set only while connected; it is null before onServiceConnected, after
	 * onServiceDisconnected and after unbind, and every service call checks it first.
	 */
	private ISvc			iSvc                = null;

	/**
	 * True after a successful bindService call and cleared by unbind; it tracks the bind request,
	 * not whether iSvc is connected yet.
	 */
	private boolean			mFlagBind           = false;

	private OnSvcListener	mOnSvcListener      = null;
    private OnSvcMgrListener mOnSvcMgrListener = null;

    private ServiceConnection mSvcConnect       = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            ToolDbg.logout("onServiceConnected : " + name);
            iSvc        = ISvc.Stub.asInterface(service);
            // The callback is registered here because this is the first point where iSvc exists;
            // the setCallback made in bind usually runs before this and finds iSvc null.
            service_setCallback(true);

            if (mOnSvcMgrListener != null) {
                mOnSvcMgrListener.onServiceConnected();
            }
        }

        public void onServiceDisconnected(ComponentName name)
        {
            ToolDbg.logout("onServiceDisconnected : " + name);
            // Android calls this when the service's process is lost; the binding itself remains,
            // so the system may reconnect and call onServiceConnected again, which re-registers
            // the callback.
            iSvc        = null;

            if (mOnSvcMgrListener != null) {
                mOnSvcMgrListener.onServiceDisconnected();
            }
        }
    };

    private ISvcCb.Stub iSvcCb  = new ISvcCb.Stub()
    {
        @Override
        public int callback(int type, int param1, int param2, String s) throws RemoteException
        {
            ToolDbg.logout("callback");
            ToolDbg.logout("type=" + type);
            ToolDbg.logout("param1=" + param1);
            ToolDbg.logout("param2=" + param2);
            ToolDbg.logout("s=" + s);

            if (mOnSvcListener != null) {
                mOnSvcListener.callback(type, param1, param2, s);
            }
            return 0;
        }
    };

    public  interface  OnSvcListener
    {
        int callback(int type, int param1, int param2, String s);    // ISvcCb_Stubで呼び出される
    }

    public  interface  OnSvcMgrListener
    {
        void onServiceConnected();
        void onServiceDisconnected();
    }

    public SvcMgr(Activity activity)
    {
        mActivity = activity;
    }

    public void setOnSvcListener(OnSvcListener listener)
    {
        mOnSvcListener  = listener;
    }

    public void setOnSvcMgrListener(OnSvcMgrListener listener)
    {
        mOnSvcMgrListener  = listener;
    }


    /**
     * Asks ActivityManager for the running services with no practical limit and compares each
     * class name with mServiceClass. It returns false when there is no Activity.
     */
    public boolean isRunning()
    {
        boolean flag_ret    = false;

        if (mActivity !=  null) {
            ToolDbg.logout("target : " + mServiceClass.getCanonicalName());
            ActivityManager am      = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE))
            {
                ToolDbg.logout(">>" + info.service.getClassName());
                if (mServiceClass.getCanonicalName().equals(info.service.getClassName()))
                {
                    flag_ret  = true;
                    break;
                }
            }
        }
        ToolDbg.logout("isRunning -> " + flag_ret);
        return flag_ret;
    }

    public boolean isBinding()
    {
        return mFlagBind;
    }

    public boolean start()
    {
        ToolDbg.logout("start");
        boolean flag_ret    = false;

        if (mActivity !=  null) {
            try
            {
                Intent intent   = new Intent(mActivity, mServiceClass);
                // startService returns null when no matching service can be found, which becomes a
                // false result; exceptions such as a SecurityException are logged and also give
                // false.
                ComponentName name  = mActivity.startService(intent);
                ToolDbg.logout("name=" + name);
                flag_ret	  = (name != null);
            }
            catch (Exception ex)
            {
                ToolDbg.logout("Exception! start Service : " + ex);
            }
        }
        ToolDbg.logout("start -> " + flag_ret);
        return flag_ret;
    }

    public boolean stop()
    {
        ToolDbg.logout("stop");
        boolean flag_ret    = false;

        if (mActivity !=  null) {
            try
            {
                Intent intent   = new Intent(mActivity, mServiceClass);
                flag_ret  = mActivity.stopService(intent);
            }
            catch (Exception ex)
            {
                ToolDbg.logout("Exception! stop Service : " + ex);
            }
        }
        ToolDbg.logout("stop -> " + flag_ret);
        return flag_ret;
    }

    public boolean bind()
    {
        ToolDbg.logout("bind");
        boolean flag_ret    = false;

        if (mActivity !=  null) {
            try
            {
                Intent intent   = new Intent(mActivity, mServiceClass);
                // BIND_AUTO_CREATE creates the service if it is not running. The connection is
                // asynchronous, so iSvc is usually still null on the next line and that
                // setCallback does nothing; onServiceConnected does the real registration.
                flag_ret    = mActivity.bindService(intent, mSvcConnect, Context.BIND_AUTO_CREATE);
                if (flag_ret) {
                    service_setCallback(true);
                    mFlagBind   = true;
                } else {
                    ToolDbg.logout("bindService->false");
                }
            }
            catch (Exception ex)
            {
                ToolDbg.logout("Exception! bind : " + ex);
            }
        }

        return flag_ret;
    }

    public boolean unbind()
    {
        ToolDbg.logout("unbind");
        boolean flag_ret    = false;

        if (mActivity !=  null) {
            try
            {
                // The callback is cleared first, while iSvc can still reach the service, so the
                // service is told to drop iSvcCb before the connection goes away. Calling unbind
                // when not bound makes unbindService throw, which is caught, and the method
                // returns false.
                service_setCallback(false);

                mActivity.unbindService(mSvcConnect);
                iSvc        = null;
                mFlagBind   = false;
                flag_ret    = true;
            }
            catch (Exception ex)
            {
                ToolDbg.logout("Exception! unbind : " + ex);
            }
        }

        return flag_ret;
    }

    /**
     * Synchronous binder call. For example, service_execute(t, 0, 0, null, -1) returns -1 until
     * onServiceConnected has set iSvc, and it also returns -1 if the remote call throws.
     */
    public int service_execute(int type, int param1, int param2, String s, int def)
    {
        ToolDbg.logout("service_execute( " + type + " )");
        if (iSvc != null) {
            ToolDbg.logout("-1");
            try
            {
                return iSvc.execute(type, param1, param2, s);
            }
            catch (Exception ex)
            {
                ToolDbg.logout("Exception! " + ex);
            }
        }
        return def;
    }

    /**
     * Same flow as service_execute, but for the call that returns a string; def comes back when
     * not connected or when the call fails.
     */
    public String service_execute_str(int type, int param1, int param2, String s, String def)
    {
        ToolDbg.logout("service_execute( " + type + " )");
        if (iSvc != null) {
            ToolDbg.logout("-1");
            try
            {
                return iSvc.execute_str(type, param1, param2, s);
            }
            catch (Exception ex)
            {
                ToolDbg.logout("Exception! " + ex);
            }
        }
        return def;
    }

    /**
     * Passes iSvcCb when flag is true, or null when it is false; it does nothing without a
     * connection, and any exception from the remote call is ignored.
     */
    private boolean service_setCallback(boolean flag)
    {
        if (iSvc != null) {
            try
            {
                iSvc.setCallback((flag) ? (iSvcCb) : null);
            }
            catch (Exception ex)
            {
                ;
            }
        }
        return false;
    }
}
