/*
 * Wraps a native DSD decoder from the "native-lib" library, where open returns a long handle that
 * the other native methods take and close releases. textFunc looks for a fixed .dsf path under
 * external storage. If the file exists, it opens the file, reads its DSD sample rate through the
 * handle, closes the handle and returns the results as text.
 */
package jp.gr.java_conf.appdev.audiolib;

import android.os.Environment;

import java.io.File;

public class DsdDecMgr {

    /**
     * Holds the handle from the latest open in textFunc and is 0 until then; it keeps that value
     * after close.
     */
    private long mHandle = 0;

    public String textFunc() {
        // TODO : JNI テスト用
        String lText = "--";
        // This relative path is resolved against the external storage directory.
        String lFile = "tmp/dsd/test1.dsf";

        // lib_DsdDec のテスト仮実装
        File file = new File(Environment.getExternalStorageDirectory(), lFile);
        // When the file is absent, no native call is made and the text is just "--".
        if (file.exists()) {
            mHandle = open(file.getAbsolutePath(), 0x20);
            lText = "--" + "mHandle=" + mHandle + "\n";
            lText += "samplerate(dsd)=" + getDsdSampleRate(mHandle);
            lText += "\n";
            // Close is called in the same branch as open, so each handle opened here is closed
            // before the method returns.
            int lRet = close(mHandle);
            lText += "ret=" + lRet + "\n";
        }

        return ( lText );
    }

    // Load the 'native-lib' library when this class is initialized.
    static {
        // Runs once, when the class is initialized, so the library is in place before any native
        // method here is called; loadLibrary throws UnsatisfiedLinkError if the library cannot be
        // found.
        System.loadLibrary("native-lib");
    }

    public native String stringFromJNI(String argStr);

    // DsdDec interface

    public native long open(String argPath, int argBit);

    public native int close(long argHandle);

    public native int getDsdFileFormat(long argHandle);

    public native int getDsdSampleRate(long argHandle);

    public native int getPcmSampleRate(long argHandle);

    public native int getPcmChannels(long argHandle);

    public native int getPcmBit(long argHandle);

    public native long getPcmTotalSamples(long argHandle);

    public native long getPcmCurrentSamples(long argHandle);

    public native long seek(long argHandle, long argPosition);

    public native long getCurrentTimeMs(long argHandle);

    public native int copyBuf(long argHandle, byte[] argPcmBuffer);   // 通常コピー
    public native int copyBufCvt(long argHandle, byte[] argPcmBuffer);  // FormatConvert 付きコピー

    public native long getBufferSize(long argHandle);

    public native long initFormatCvt(long argHandle, int argSampleRate, int argChannels, int argBit);

}
