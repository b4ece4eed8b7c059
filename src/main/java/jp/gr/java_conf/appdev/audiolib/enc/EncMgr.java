/*
 * Streams raw PCM byte arrays into a file, either as a WAVE file through WaveFileMgr.WaveFile or
 * as Vorbis through VorbisFileOutputStream, with the format chosen once in open. mEncType records
 * which writer is live and stays -1 while nothing is open, so write and close dispatch on it. The
 * call order is open, then any number of writes, then close, which resets the state so open can be
 * called again. For Vorbis, each byte array is first repacked into a reused short buffer.
 */
package jp.gr.java_conf.appdev.audiolib.enc;

import com.ideaheap.io.VorbisFileOutputStream;
import com.ideaheap.io.VorbisInfo;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class EncMgr {

	public static final int FORMAT_WAVE = 2;
	public static final int FORMAT_VORBIS = 3;
	
	/**
	 * Set only after a writer was created successfully, and reset to -1 by close.
	 */
	private int mEncType = -1;

	private VorbisFileOutputStream mVorbisFileOutputStream = null;
	private WaveFileMgr.WaveFile mWaveFile = null;

	private short[] mShortBuffer = null;

	
	public boolean open(String filename, int ch, int samplerate, int bit, int enctype) {
		log("open( " + filename + " , , )");
		log("channels=" + ch);
		log("samplerate=" + samplerate);
		log("bit=" + bit);
		log("encType=" + enctype);
		boolean ret = false;

		//引数のチェックと、すでに開いていないか
		if (filename != null && enctype != -1 && !isOpen()) {
			switch(enctype) {
				case FORMAT_WAVE: {
					WaveFileMgr.WAVEFILEFORMAT fmt = new WaveFileMgr.WAVEFILEFORMAT(ch, samplerate, (short)bit);
					mWaveFile = new WaveFileMgr.WaveFile();
					// The constructor's own setFormat result is discarded, so the format is
					// checked again here; an unsupported channel count or rate, such as 3 channels
					// or 32000 Hz, makes open return false.
					ret = fmt.setFormat(ch, samplerate, (short)bit) && mWaveFile.createFile(filename, fmt);
					break;
				}

				case FORMAT_VORBIS: {
					VorbisInfo vi = new VorbisInfo();
					// A non-positive channel count or rate keeps the VorbisInfo defaults.
					if (ch > 0) vi.channels = ch;
					if (samplerate > 0) vi.sampleRate = samplerate;
					vi.quality = 1.0F;
					try {
						mVorbisFileOutputStream = new VorbisFileOutputStream(filename, vi);
						ret = true;
					} catch (Exception e) {
						mVorbisFileOutputStream = null;
					}
					break;
				}

				default: {
					break;
				}
			}

			//mEncTypeのセット
			if (ret) {
				mEncType = enctype;
			}
		}

		log("open-ens->" + ret);
		return ret;
	}
	
	public boolean close() {
		log("close");
		boolean ret = false;
	
		switch(getEncType()) {
			case FORMAT_WAVE: {
				if (mWaveFile != null) {
					ret = mWaveFile.closeFile();
					mWaveFile = null;
					mEncType = -1;
				}
				break;
			}

			case FORMAT_VORBIS: {
				ret = false;
				if (mVorbisFileOutputStream != null) {
					try {
						mVorbisFileOutputStream.close();
						ret = true;
					} catch (Exception e) {}
				}
				mVorbisFileOutputStream = null;
				// The state resets even when close threw, so the encoder counts as closed while
				// false is returned.
				mEncType = -1;
				break;
			}
			
			default: {
				break;
			}
		}

		//バッファを開けて、領域を開放する
		mShortBuffer = null;
		try {
			System.gc();
		} catch (Exception e) {}
	
		return ret;
	}
	
	public boolean write(byte[] data) {
		log("write(byte[])");
		boolean ret = true;
		
		switch(getEncType()) {
			case FORMAT_WAVE: {
				if (mWaveFile != null) {
					try {
						// writeData returns 0 when the file is not open or the underlying write
						// reports no bytes.
						if (mWaveFile.writeData(data) == 0) ret = false;
					} catch (Exception e) {
						ret = false;
					}
				} else {
					ret = false;
				}
				break;
			}

			case FORMAT_VORBIS: {
				if (mVorbisFileOutputStream != null) {
					try {
						updateShortBuffer(data);

						//バイト配列をshort配列へ変換
						for (int i=0; i<mShortBuffer.length; i++) {
							// The bytes are little-endian, and the low byte is masked so its sign
							// does not spread. For example, 0x34,0x12 gives 0x1234 and 0xFF,0xFF
							// gives -1; an odd trailing byte is never read.
							mShortBuffer[i] = (short)((data[i*2+1]<<8) | (data[i*2+0] & 0x00ff));
						}
						mVorbisFileOutputStream.write(mShortBuffer);
					} catch (Exception e) {
						log("Exception! write : " + e);
						ret = false;
					}
				} else {
					ret = false;
				}
				break;
			}
			
			default: {
				ret = false;
				break;
			}
		}
		log("write -end-> " + ret);
		return ret;
	}

	private void updateShortBuffer(final byte[] data) {
		if (data == null) return;
		if (data.length < 2) return;
		
		// The buffer is reallocated only when the sample count changes, so equal-sized writes
		// reuse one array.
		if (mShortBuffer == null || mShortBuffer.length != (data.length / 2)) {
			if (mShortBuffer != null) {
				mShortBuffer = null;
				try {
					System.gc();
				} catch (Exception e) {}
			}
			mShortBuffer = new short[data.length / 2];
		}
	}		
	

	public boolean isOpen() {
		return getEncType() != -1;
	}
	
	public int getEncType() {
		return mEncType;
	}


	public static void log(String msg) {
		ToolDbg.logout(msg, "EncMgr");
	}


}
