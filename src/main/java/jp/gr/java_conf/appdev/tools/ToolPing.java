/*
 * Holds a response listener, ping phase constants and an options type for running ping. _test_ping
 * runs the system "ping" command through Runtime.exec, waits for it to finish, logs each output
 * line through ToolDbg and reports whether it exited with status 0.
 */
package jp.gr.java_conf.appdev.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/********************************************
 * ping 実行ツール
 *******************************************/
public class ToolPing {

    /********************************************
     * Interface
     *******************************************/
    static public interface OnResponseListener {
        int onResponse( int level, String data, int status );
    }

    /**
     * Phase codes; none of the code shown here reads or sets them.
     */
    static public final int PHASE_UNKNOWN = 0;
    static public final int PHASE_EXECUTEING = 100;
    static public final int PHASE_END = 110;

    /********************************************
     * ping 実行時のオプション管理用クラス
     ********************************************/
    static public class PingOption {
        public boolean mEnable;
        public String mOption;
        public VariantData mParam;
        
        public PingOption() {
            mEnable = false;
            mOption = null;
            mParam  = null;
        }
    }
    
    // Member 
    private OnResponseListener mOnResponseListener;

    public ToolPing() {
        mOnResponseListener = null;
    }

    /** set Listener */
    public void setListener( OnResponseListener listener ) {
        mOnResponseListener = listener;
    }


    // debug
    static public boolean _test_ping() {
       // Returns false when exec throws, since process then stays null. Otherwise the result is
       // whether the exit status was 0.
       Runtime runtime = Runtime.getRuntime();
       Process process = null; 
       try {
           // -c 5 makes ping stop after five requests, so waitFor returns.
           process = runtime.exec( "ping -c 5 www.google.com");
           process.waitFor();

           BufferedReader reader = new BufferedReader(
                   new InputStreamReader( process.getInputStream() ) );

           String line;
            ToolDbg.logout("--------" );
           // The output is read only after the process has ended, then logged line by line between
           // dashed markers.
           while( (line = reader.readLine()) != null ) {
                ToolDbg.logout(line );
           }
           reader.close();
            ToolDbg.logout("--------" );

       } catch (Exception e) {
            ToolDbg.logout("Exception " + e );
       }

       return( process != null && process.exitValue() ==0 );
    }

    
}
