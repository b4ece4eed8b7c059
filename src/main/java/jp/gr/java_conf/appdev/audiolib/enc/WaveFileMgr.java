package jp.gr.java_conf.appdev.audiolib.enc;

import jp.gr.java_conf.appdev.tools.BinaryFileRW;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/*
 * 
 * Wave形式のファイルを作成する関数です。
 * 数値はリトルエンディアン形式
 * ファイル作成時に詳細設定ができます。
 *
 */


public class WaveFileMgr {
	public static final short WAVE_FORMAT_PCM = 1;
	/**
	 * setFormat() accepts only these rates and rejects anything else.
	 */
	public static int[] mSamplingRateList = {11025, 22050, 44100, 48000, 88200, 96000, 176400, 192000, 352800, 384000, 705600, 768000};
	
	/**
	 * Body of the 16-byte "fmt " chunk. getByte() writes it out in field order, little-endian.
	 */
	public static class WAVEFILEFORMAT {
		public short wFormatTag = WAVE_FORMAT_PCM; //フォーマットタグ 皆これでいいと思う
		public short nChannels = 2; //チャンネル数 1:モノラル 2ステレオ　それ以外はない
		public int nSamplesPerSec = 44100; //サンプリングレート mSamplingRateList のいずれか
		public int nAvgBytesPerSec;
		public short nBlockAlign;
		public short wBitsPerSample = 16;
		byte[] mByteData = null;

		//デフォルトで1ch 44.1kHz 16bitに設定
		public WAVEFILEFORMAT() {
			setFormat(1, 44100, (short)16);
			mByteData = new byte[getStructSize()];
		}

		/**
		 * If setFormat() rejects the arguments, the field initializers remain: 2 ch, 44100 Hz and
		 * 16 bit, with nAvgBytesPerSec and nBlockAlign at 0.
		 */
		public WAVEFILEFORMAT(int channels, int samplingRate, short bit) {
			setFormat(channels, samplingRate, bit);
			mByteData = new byte[getStructSize()];
		}
		
		/**
		 * チャンネル数とサンプリングレートをセットする
		 * @param channels 1=mono 2=stereo
		 * @param samplingRate 	mSamplingRateList のいずれか
		 * @param bitsPerSample 1サンプルあたりのビット数
		 * @return チャンネル数、サンプリレートを正常にセットした場合true
		 */
		public boolean setFormat(int channels, int samplingRate, short bitsPerSample) {
			boolean ret = false;

			//チャンネルの引数チェック
			if (channels != 1 && channels != 2) {
				return ret;
			}
			
			//samplerateの引数チェック
			boolean findSampleRate = false;
			for (int i=0; i<mSamplingRateList.length; i++) {
				if (mSamplingRateList[i] == samplingRate) {
					findSampleRate = true;
					break;
				}
			}
			if (findSampleRate == false) return ret;
			
			//引数変更
			wFormatTag = WAVE_FORMAT_PCM;
			this.nChannels = (short)channels;
			this.nSamplesPerSec = samplingRate;
			this.wBitsPerSample = bitsPerSample;
			// Bit depth is divided by 8 as an integer. For 44100 Hz, stereo, 16 bit this gives
			// 44100*2*2 = 176400 bytes/s and an nBlockAlign of 4.
			this.nAvgBytesPerSec = this.nSamplesPerSec * nChannels * (this.wBitsPerSample/8); 
			this.nBlockAlign = (short)(this.nChannels * (this.wBitsPerSample/8));
			ret = true;

			return ret;
		}

		public static int getStructSize() {
			return 16;
		}

		//構造体の内容をバイト配列にして返す
		public byte[] getByte() {
			//Formatの種類
			mByteData[0] = (byte)(0x00ff & wFormatTag);
			mByteData[1] = (byte)((0xff00 & wFormatTag)>>>8);
			//チャンネル数
			mByteData[2] = (byte)(0x00ff & nChannels);
			mByteData[3] = (byte)((0xff00 & nChannels)>>>8);
			//サンプリグレート
			mByteData[4] = (byte)(0x000000ff & nSamplesPerSec);
			mByteData[5] = (byte)((0x0000ff00 & nSamplesPerSec)>>>8);
			mByteData[6] = (byte)((0x00ff0000 & nSamplesPerSec)>>>16);
			mByteData[7] = (byte)((0xff000000 & nSamplesPerSec)>>>24);
			//データ毎秒あたりのデータ送出数
			mByteData[8] = (byte)(0x000000ff & nAvgBytesPerSec);
			mByteData[9] = (byte)((0x0000ff00 & nAvgBytesPerSec)>>>8);
			mByteData[10] = (byte)((0x00ff0000 & nAvgBytesPerSec)>>>16);
			mByteData[11] = (byte)((0xff000000 & nAvgBytesPerSec)>>>24);
			//1フレーム当たりのバイト数
			mByteData[12] = (byte)(0x00ff & nBlockAlign);
			mByteData[13] = (byte)((0xff00 & nBlockAlign)>>>8);
			//1サンプルあたりのビット数
			mByteData[14] = (byte)(0x00ff & wBitsPerSample);
			mByteData[15] = (byte)((0xff00 & wBitsPerSample)>>>8);
			// The same array is returned on every call, so a later call overwrites what an earlier
			// caller holds.
			return mByteData;
		}
	}
	
	

	/**
	 * 
	 * @param data			書き込み先のバイトデータ
	 * @param point			書き込むサンプル値
	 * @param samplePoint	書き込むサンプル位置
	 * @param ch			書き込むチャンネル
	 * @param fmt			数値データのフォーマット
	 */
	public static boolean writeWaveDataSample(byte[] data, short point, int samplePoint, int ch, WAVEFILEFORMAT fmt) {
		boolean ret = true;
		
		//引数のチェック
		if (data == null || fmt == null) {
			return false;
		}

		//データの書き込み
		int pos = samplePoint * (fmt.nChannels * (fmt.wBitsPerSample / 8)) + ch * (fmt.wBitsPerSample / 8); 
		// The offset is the frame index times bytes per frame, plus the channel times bytes per
		// sample. Stereo 16 bit, sample 10, ch 1 gives 40+2 = 42. Only two little-endian bytes are
		// written, and an out-of-range pos throws ArrayIndexOutOfBoundsException.
		data[pos+0] = (byte)(0xff & point);
		data[pos+1] = (byte)((0xff00 & point)>>>8);

		return ret;
	}
	

	/**
	 * msecからサンプル位置に変換します。フォーマットが指定されてなかった場合0を返します。
	 * @param time msecの位置
	 * @param fmt フォーマットデータ
	 * @return 変換に成功した場合はサンプル位置、失敗が場合は0を返します。
	 */
	public static long timeToSample(double time, WAVEFILEFORMAT fmt) {
		if (fmt == null) {
			return 0;
		}

		// Rounds up to the next whole sample: 1 ms at 44100 Hz is 44.1, which gives 45.
		long samplePos = (long)Math.ceil((time * fmt.nSamplesPerSec) / 1000.0);

		return samplePos;
	}
	
	/**
	 * サンプリング位置からmsecに変換します。フォーマットが指定されてなかった場合やサンプリングレートが0だった場合0を返します。
	 * @param samplePos サンプル位置
	 * @param fmt フォーマットデータ
	 * @return 変換に成功した場合はmsecの位置、失敗が場合は0を返します。
	 */
	public static double sampleToTime(long samplePos, WAVEFILEFORMAT fmt) {
		double time = 0;

		//引数のチェック
		if (fmt == null) return 0;
		if (fmt.nSamplesPerSec <= 0) return 0;

		// Example: 22050 samples at 44100 Hz gives 500.0 ms.
		time = 1000.0 * samplePos / fmt.nSamplesPerSec;
		
		return time;
	}
	
	
	
	public static boolean setIntoByte(byte[] data, int temp32) {
		//引数の確認
		if (data == null || data.length < 4) return false;

		data[0] = (byte)(0xff & temp32);
		data[1] = (byte)((0xff00 & temp32)>>>8);
		data[2] = (byte)((0xff0000 & temp32)>>>16);
		data[3] = (byte)((0xff000000 & temp32)>>>24);

		return true;
	}

	public static int byte2int(byte[] temp32) {
		int ret = 0;
		// This is the reverse of setIntoByte. Each byte is masked with 0xff so a negative byte
		// cannot sign-extend over the higher ones, and the array must hold at least 4 bytes.
		if (temp32 != null) ret = ((temp32[0] & 0xff) | (temp32[1] & 0xff)<<8 | (temp32[2] & 0xff)<<16 | (temp32[3] & 0xff)<<24);
		return ret;
	}

	public static String data2string(byte[] data) {
		if (data != null) {
			try {
				return new String(data, "US-ASCII");
			} catch (Exception e) {
				log("Exception! String.valueOf : " + e);
			}
		}
		return null;
	}



	
	/*
	 * Waveファイルの書き込みを扱うクラス
	 */
	public static class WaveFile {
		/**
		 * Holds the positions where header placeholders were written, kept so closeFile() can
		 * patch them.
		 */
		public class HandleFile {
			public BinaryFileRW.HFileRW mHandle = null;
			public long mRIFFSizePos = 0;
			public long mDataTopPos = 0;
			public long mDataSizePos = 0;
		};
		public WAVEFILEFORMAT mWf = new WAVEFILEFORMAT();
		private HandleFile mHandleFile = null;
		

		public WaveFile(){
	
		}


		/**
		 * ファイルが開いているかのチェック
		 * @return 開いている場合true
		 */
		public boolean isOpen() {
			if (mHandleFile != null) return true;
			return false;
		}

		/**
		 * ファイルを作成してヘッダを書き込む
		 * @param filename ファイルのパス
		 * @param fmt フォーマット情報構造体
		 * @return 作成に成功した場合true
		 */
		public boolean createFile(String filename, WAVEFILEFORMAT fmt) {
			log ("createFile( " + filename + " , wf )");
			boolean ret = false;
	
			//変数の宣言
			BinaryFileRW.HFileRW hFileRW = null;
	
			//引数のチェック
			if (filename != null && fmt != null) {
	
				//ファイルを作成
				hFileRW = BinaryFileRW.open(filename, false);
				if (hFileRW != null) {
	
					//ファイルに”RIFF”を書き込む
					byte[] str4 = new byte[4];
					str4[0] = 'R';
					str4[1] = 'I';
					str4[2] = 'F';
					str4[3] = 'F';
					ret = BinaryFileRW.write(hFileRW, str4) > 0;
					log("RIFF " + ret);
	
					//RIFFチャンクサイズ（仮）を書き込む
					long riffSizePos = BinaryFileRW.getPos(hFileRW);
					setIntoByte(str4, getRiffSize(0));
					ret &= BinaryFileRW.write(hFileRW, str4) > 0;
					log("RIFFChankSize " + ret);
	
					//WAVEを書き込む
					str4[0] = 'W';
					str4[1] = 'A';
					str4[2] = 'V';
					str4[3] = 'E';
					ret &= BinaryFileRW.write(hFileRW, str4) > 0;
					log("WAVE " + ret);
	
					//”fmt ”を書き込む
					str4[0] = 'f';
					str4[1] = 'm';
					str4[2] = 't';
					str4[3] = ' ';
					ret &= BinaryFileRW.write(hFileRW, str4) > 0;
					log("fmt  " + ret);
	
					//fmtチャンクの構造体サイズ
					setIntoByte(str4, WAVEFILEFORMAT.getStructSize());
					ret &= BinaryFileRW.write(hFileRW, str4) > 0;
					log("fmt ChankSize " + ret);
	
					//構造体データのデータ
					ret &= BinaryFileRW.write(hFileRW, fmt.getByte()) > 0;
					log("wf " + ret);
	
					//”data”を書き込む
					str4[0] = 'd';
					str4[1] = 'a';
					str4[2] = 't';
					str4[3] = 'a';
					ret &= BinaryFileRW.write(hFileRW, str4) > 0;
					log("data " + ret);
	
					//dataの容量サイズ（仮）を書き込む
					setIntoByte(str4, 0);
					ret &= BinaryFileRW.write(hFileRW, str4) > 0;
					log("dataChankSize " + ret);

					//ファイル情報を構造体にまとめる
					mHandleFile = new HandleFile();
					mHandleFile.mHandle = hFileRW;
					mHandleFile.mRIFFSizePos = riffSizePos;
					mHandleFile.mDataTopPos = BinaryFileRW.getPos(hFileRW);
					// The header is 44 bytes: RIFF id, size, WAVE, fmt id, fmt size, the 16-byte
					// body, data id and data size. The data size field is its last 4 bytes, just
					// before the samples.
					mHandleFile.mDataSizePos = mHandleFile.mDataTopPos - 4;
					log("mDataTopPos=" + mHandleFile.mDataTopPos);
					log("mDataSizePos=" + mHandleFile.mDataSizePos);
				}
			}
	
			//失敗時の後処理
			if (ret == false) {
				if (hFileRW != null) BinaryFileRW.close(hFileRW);
				mHandleFile = null;
			}
	
			log("createFile( " + filename + " , wf ) - end -> " + ret);
			return ret;
		}

		public boolean closeFile() {
			log("closeFile");

			boolean ret = false;
			
			//開いているステータスか
			if (isOpen() == false) return ret;
			
			//変数の宣言
			int data_size = 0;

			//長さの取得
			data_size = (int)(BinaryFileRW.getPos(mHandleFile.mHandle) - mHandleFile.mDataTopPos);
			// Assumes the file pointer sits at the end of the written samples. The length is cast
			// to int because both size fields are 32-bit.
			log("data size=" + data_size);

			//dataサイズとRIFFチャンクサイズを上書き変更
			byte[] str4 = new byte[4];

			//dataチャンクヘッダ分の変更
			setIntoByte(str4, data_size);
			// Both size fields are patched by seeking back, so this must run before the handle is
			// closed.
			BinaryFileRW.seek(mHandleFile.mHandle, mHandleFile.mDataSizePos);
			boolean patched = writeData(str4) > 0;

			//RIFFチャンクヘッダ分の変更
			setIntoByte(str4, getRiffSize(data_size));
			BinaryFileRW.seek(mHandleFile.mHandle, mHandleFile.mRIFFSizePos);
			patched &= writeData(str4) > 0;

			// A size field that could not be written fails the close, as a failed close does.
			ret = BinaryFileRW.close(mHandleFile.mHandle) && patched;
			// Cleared so isOpen() reports false and later writeData() calls are skipped.
			mHandleFile = null;
			
			return ret;
		}


		public int getRiffSize(int dataChankSize) {
			// Counts everything after the RIFF size field: WAVE, fmt id and fmt size (12), the
			// 16-byte body, data id and data size (4 + 4), then the samples. Example: 1000 data
			// bytes gives 1036.
			return 12 + WAVEFILEFORMAT.getStructSize() + 4 + 4 + dataChankSize;
		}

		public long writeData(byte[] data) {

			//開いているステータスか
			if (isOpen() == false) return 0;
			if (BinaryFileRW.write(mHandleFile.mHandle, data) == 0) return 0;
	
			return data.length;
		}


		/**
		 * Walks 8-byte headers (4-byte id, 4-byte size) starting from offset 0. Returns the size
		 * field of the first header whose id equals strChunk, or 0 when the end of the file comes
		 * first, the id bytes cannot be made into a string or the handle or name is missing.
		 */
		public long seekChunk(String strChunk) {
			long ret = 0;

			//失敗時や強制終了のための処理のために
			for (;;) {
				//引数チェック
				if (isOpen() == false || strChunk == null) break;
	
				BinaryFileRW.seek(mHandleFile.mHandle, 0);
	
				//チャンク名とチャンクサイズを読み込むバッファ
				byte[] str = new byte[4];
				byte[] int32 = new byte[4];
				int temp32;
				String temp = null;
				for (;;) {
					if (BinaryFileRW.read(mHandleFile.mHandle, str) != 4) break;
					if (BinaryFileRW.read(mHandleFile.mHandle, int32) != 4) break;
					temp32 = byte2int(int32);
					temp = data2string(str);
					temp32 = byte2int(int32);
	
					if (temp == null) {
						//文字列に変換できなかった場合
						ret = 0;
						break;
	
					} else if (temp.equals(strChunk)) {
						//見つかった場合
						ret = temp32;
						break;
	
					} else {
						//次のサブチャンクを目指してファイルポインタをずらす。一応0以外のときだけ
						if (temp32 > 0) {
							// The size counts the bytes after the 8-byte header, so the skip is
							// relative to the current position. RIFF holds the others, so only its
							// 4-byte form type is skipped.
							long fpos = BinaryFileRW.getPos(mHandleFile.mHandle);
							BinaryFileRW.seek(mHandleFile.mHandle,(fpos + (temp.equals("RIFF") ? 4 : temp32)));
						}
					}
				}
	
				break;
			}
			return ret;
		}
	
	}

	 

	//いろいろなデバグ結果のログ
	static public void log(String msg) {
		ToolDbg.logout(msg);
	}

}
