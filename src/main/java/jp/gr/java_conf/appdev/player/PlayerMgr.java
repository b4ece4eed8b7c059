/*
 * Runs a playlist on a background thread, decoding each item with DsdDecMgr and either playing it
 * through PCMPlay or encoding it to a file with EncMgr. Calls such as pause, resume, seek and stop
 * only set fields that the thread polls between decoded buffers, so they take effect on its next
 * pass. The thread loads the playlist, takes its play-or-convert mode from it, and works forward
 * from the current item through moveNext. It reports item changes, position, item ends and its own
 * end through OnPlayListener.
 */
package jp.gr.java_conf.appdev.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jp.gr.java_conf.appdev.audiolib.DefAudio;
import jp.gr.java_conf.appdev.audiolib.DsdDecMgr;
import jp.gr.java_conf.appdev.audiolib.enc.EncMgr;
import jp.gr.java_conf.appdev.common.ResGetter;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.playlist.PlayListMgr;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolFilePath;

public class PlayerMgr
{
	public static final int STATUS_UNKNOWN			=    0;
	public static final int STATUS_THREADSTART		=  100;
	public static final int STATUS_THREADEND		=  110;
	public static final int STATUS_INIT				=  130;
	public static final int STATUS_PLAY				=  150;
	public static final int STATUS_STOP				=  170;
	public static final int STATUS_PAUSE			=  180;


	public interface OnPlayListener
	{
		/**
		 * プレイリストの位置（データの内容や順番）が変更された時に呼ばれる
		 * （プレイリストデータ自体の変更はポーリングでプレイリスト表示側で監視する必要あり）
		 * @param  id : 変更後の現在位置のID（IDは登録順固定で変更されない値）
		 */
		void onPlayListPosChanged(String id);

		/**
		 * 再生動作中に呼ばれる
		 * @param state
		 * @param CurrentPosMs
		 */
		void onPlay(int state, long CurrentPosMs);

		/**
		 * １曲が終了した時（連続再生の場合は次の曲の再生が始まる前）に呼ばれる
		 * @param  id : 終了したデータのID（IDは登録順固定で変更されない値）
		 */
		void onPlayEnd(String id, int errorCode);

		/**
		 * 再生スレッドが終了した時点で呼ばれる
		 */
		void onThreadEnd();
	}

	private Context			mContext					=  null;
	private CommandMgr		mCommandMgr					=  null;
	private PlayThread		mPlayThread					=  null;
	private DsdDecMgr		mDsdDecMgr					=  null;
	private OnPlayListener	mOnPlayListener				=  null;
	private PlayListMgr		mPlayListMgr				=  null;
	/**
	 * A nonzero value makes the decode loop stop at its next check; it is reset to 0 only when a
	 * play thread starts.
	 */
	private int				mUpdatedPlayList			=  0;
	private boolean			mPause						=  false;
	/**
	 * -1 means no seek is pending; a value of 0 or more is consumed by the play thread on its next
	 * decode pass.
	 */
	private long			mReqSeekPosMs				=  -1;
	private long			mCurrentPosMs				=  0;
	private long			mCurrentLengthMs			=  0;		// ms単位
	private PlayData		mCurrentPlayData			=  null;	// PlayerMgrが扱っている処理中のPlayDataインスタンスコピー
	/**
	 * Replaced with PlayListMgr.isPlay each time a play thread starts.
	 */
	private boolean			mPlayMode					=  true;	// true = PCM再生 / false = コンバート実行

	public  CommandMgr.OnCommandListener    mOnCommandListener = new CommandMgr.OnCommandListener() {
		@Override
		public void onExecute(int command, int arg1, int arg2, Object obj) {
		}
	};

	public PlayerMgr(Context context, OnPlayListener listener)
	{
		mContext = context;
		mOnPlayListener = listener;
		mDsdDecMgr = new DsdDecMgr();
		mPlayListMgr = new PlayListMgr(context);
		mCommandMgr = new CommandMgr(mOnCommandListener);
	}

	public Context		getContext()
	{
		return mContext;
	}

	public PlayListMgr	getPlayListMgr()
	{
		return mPlayListMgr;
	}

	public synchronized void setUpdatedPlayList(int state)
	{
		mUpdatedPlayList = state;
	}

	public synchronized int      getUpdatedPlayList()
	{
		return mUpdatedPlayList;
	}


	/** ポーズ中か否か */
	public boolean  isPause()
	{
		return mPause;
	}

	/**
	 * 再生を開始する本モジュールの最大の機能<br>
	 * 再生／変換中でもコールされる可能性あり<br>
	 */
	public boolean	play()
	{
		return executeThread();
	}

	/**
	 * 停止（再生中ならば終了して一時ファイルをデリートするなど）
	 */
	public boolean  stop()
	{
		return stopThread();
	}

	/**
	 * 一時停止<br>
	 * ファイルダンプ実行中の場合は無視します。
	 */
	public void		pause()
	{
		if( isPlayMode() == true ){
			mPause = true;
		}
	}

	/**
	 * 一時停止の解除
	 */
	public void		resume()
	{
		mPause = false;
	}

	/**
	 * シーク<br>
	 * 引数はミリ秒単位
	 */
	public void		seek(long timeMsec)
	{
		mReqSeekPosMs = timeMsec;
	}

	/**
	 * 現在の演奏位置のミリ秒値
	 */
	public long		getCurrentPosMs()
	{
		return mCurrentPosMs;
	}

	/**
	 * 現在演奏中ファイルのミリ秒長
	 */
	public long		getCurrentLengthMs()
	{
		return mCurrentLengthMs;
	}

	/**
	 * 状態フラグを返します<br>
	 */
	public int      getState()
	{
		// Example: converting (not play mode), thread running, not paused gives STATE_FILEDST |
		// STATE_PLAY = 2 | 4 = 6.
		int     output  =  0;
		boolean f;

		// 再生モード
		f = !isPlayMode();
		output = PlayState.setState(output, PlayState.STATE_FILEDST, f);
		// 再生中フラグ
		f = isExecuteThread();
		output = PlayState.setState(output, PlayState.STATE_PLAY, f);
		// ポーズ中
		f = isPause();
		output = PlayState.setState(output, PlayState.STATE_PAUSE, f);

		return output;
	}

	/** 再生動作中の場合はtrue、その他の動作の場合は false */
	public boolean  isPlayMode()
	{
		return mPlayMode;
	}

	public String   getCurrentDataId()
	{
		String retStr = null;
		if(mCurrentPlayData != null) try{
			retStr = mCurrentPlayData.getId();
		}catch(Exception e){
			retStr = null;
		}
		return retStr;
	}

	public void     sendCommand(int type)
	{
		sendCommand(type, 0, 0, null, 0);
	}

	public void     sendCommand(int type, int param1)
	{
		sendCommand(type, param1, 0, null, 0);
	}

	public void     sendCommand(int type, int param1, int param2)
	{
		sendCommand(type, param1, param2, null, 0);
	}

	public void     sendCommand(int type, int param1, int param2, Object object, int delay)
	{
		if(mCommandMgr != null){
			mCommandMgr.sendCommand(type, param1, param2, object, delay);
		}
	}

	/** 再生スレッドが動作中か否か */
	public boolean  isExecuteThread()
	{
		// Turns false as soon as a stop is requested, while the old thread may still be finishing;
		// executeThread covers that gap with join.
		if(mPlayThread != null && mPlayThread.mExecute == true && !mPlayThread.mQuitFlag)
			return true;
		return false;
	}

	/**
	 * 再生スレッドの開始
	 */
	private boolean executeThread()
	{
		// Returns false if a thread is already running. Otherwise it waits for a stopped previous
		// thread to end, then starts a new one.
		if(isExecuteThread() == false){
			// 前のスレッドが動作中なら終了を待つ
			if(mPlayThread != null){
				try{
					// join blocks the caller until the stopped previous thread has finished its
					// current item and its end callbacks, so the new thread does not start while
					// the old one still uses mDsdDecMgr and the playlist.
					mPlayThread.join();
				}catch(Exception e){
				}
			}
			try{
				// Cleared so getCurrentDataId returns null until the new thread picks its first
				// item.
				mCurrentPlayData = null;
				mPlayThread = new PlayThread();
				mPlayThread.start();
				return true;
			}catch(Exception e){
				return false;
			}
		}
		return false;
	}

	/**
	 * 再生スレッドへ終了を指示
	 */
	private boolean stopThread()
	{
		// Does not wait. The old thread finishes its current buffer and end callbacks on its own,
		// and the next executeThread waits for that.
		if(mPlayThread != null){
			mPlayThread.mQuitFlag = true;
		}
		return true;
	}

	//------------------------------------------------------------------------------------------------------
	//  PlayThread
	//------------------------------------------------------------------------------------------------------
	private class PlayThread extends Thread
	{
		public volatile boolean  mExecute    = false;
		public volatile boolean	mQuitFlag	= false;

		@Override
		public void run()
		{
			mExecute = true;

			ToolDbg.logout("PlayThread - start");
			mCurrentPlayData = null;

			//
			// スレッド自体に対応する情報が決まる変数の設定
			//

			// プレイリストを読み込み
			PlayData    playData;
			PlayListMgr plMgr = getPlayListMgr();
			// The playlist is loaded on every thread start, and the mode is read from it before
			// anything below calls isPlayMode.
			plMgr.load();

			mPlayMode = plMgr.isPlay();

			// プレイリストに影響されるモードの設定
			if(mPlayMode == false  &&  isPause() == true){
				// 一時停止実行モードから、ファイルコンバートモードへ切り替わった場合は、
				// 一時停止を自動解除
				resume();
			}

			// 再生位置へ移動
			playData = getPlayListMgr().getCurrentData();
			// With no current item the thread starts from the top; if that also gives null, the
			// loop exits at once.
			if(playData == null){
				getPlayListMgr().moveTop();
				playData = getPlayListMgr().getCurrentData();
			}

			if(getUpdatedPlayList() != 0){
				// PlayListMgrにデータが無い状態などで最初から無効である場合の状態チェック
				// 次にPlayerMgrにアクセスするまでにデータが変化するとそれも反映されないが、
				// 強制終了するようにしているのでインタラプトの重複処理防止ぐらいの意味合い
				setUpdatedPlayList(0);
			}

			//
			// 全ての曲を再生し終えるまで（またはインタラプトがくるまで）ループ
			//
			while(!mQuitFlag){
				//-------------------------------------------------
				//  処理中のファイルが有る場合の処理
				//  処理するファイルを検出した場合はifの中へ入る
				//-------------------------------------------------
				ToolDbg.logout("playData -> " + playData);
				// mErrorCode is set to 1 at the start of each item and is replaced only by a
				// specific failure code or by 0 on full success. onPlayEnd reports the final
				// value.
				if(playData != null){
					// State設定 - 変換前（処理中）
					playData.mErrorCode = 1;

					// playerでの処理中番号を記憶
					// これでUIのアイコン表示状態が変わる
					mCurrentPlayData = playData;

					// 処理中のプレイリスト曲位置が変化したことを伝える
					if(mOnPlayListener != null)
						mOnPlayListener.onPlayListPosChanged(playData.getId());

					boolean bStep1 = true;		// 最初のステップ（デコードオープン）処理
					String  srcFile = playData.mPathSrc;
					String  dstFile = null;
					String  dstFileTmp = null;
					int     dstType = DefAudio.AUDIOTYPE_UNKNOWN;

					if(isPlayMode() == false/*再生モードではない*/){
						// ダンプモードの場合 ---------------------------------------------------

						dstType = ResGetter.dsdDestSetting2AudioType(playData.mOutputSetting.mDstType);

						// 出力先ファイル名の算出
						dstFile = getDstFilepath(srcFile, playData.mOutputSetting.mPathDst, dstType);

						// 出力先にすでにファイルが存在するかチェックしbStep1へ反映


						if(dstFile != null){
							// 出力ファイルがすでに存在するか否か
							File f = new File(dstFile);
							if(f.exists()){
								bStep1 = false;
								playData.mErrorCode = 3;	// 出力ファイルが既に存在
								playData.mDstFile = dstFile;
							}
						}else{
							// 出力ファイル名が取得できないということの失敗チェック
							bStep1 = false;
							playData.mErrorCode = 7;	// 出力ファイル名の取得失敗
						}

						// 一時出力先の算出
						dstFileTmp = getTmpFilepath(dstFile);
						ToolDbg.logout("pathDst = " + dstFileTmp);
						ToolDbg.logout("pathDstOrg = " + dstFile);
					}

					//------------------------------------
					//  ステップ1：ソースファイルのオープン
					//------------------------------------
					long    handle      =  0;		// 処理ハンドル

					if(bStep1 == true){
						// いよいよオープンする
						ToolDbg.logout("open( " + srcFile + " )");
						// A handle of 0, whether from a failed open or because step 1 was skipped,
						// bypasses decoding and goes straight to onPlayEnd.
						handle = mDsdDecMgr.open(srcFile, 16/*普段すっと16ビットへコンバート*/);
						ToolDbg.logout("open -> h=" + handle);

						mCurrentPosMs = 0;
						mCurrentLengthMs = 0;

					}

					//--------------------------------------
					//  ステップ２：デコード・コンバート処理
					//--------------------------------------
					if(handle != 0){
						// 出力先情報の算出
						int     dstSampleingRate = 44100, dstBit = 16, dstChannelNum = 2;

						// 変換モードか否かで追加処理が決まる
						PCMPlay pcmPlay     =  null;
						if(isPlayMode() == true)
							pcmPlay = new PCMPlay();

						// ソースPCMの情報を取得
						int     srcSampleingRate    =  mDsdDecMgr.getPcmSampleRate(handle);
						int     srcBit              =  mDsdDecMgr.getPcmBit(handle);
						int     srcChannelNum       =  mDsdDecMgr.getPcmChannels(handle);
						long    srcPcmDataNum       =  mDsdDecMgr.getPcmTotalSamples(handle);
						// 再生時間を計算しておく
						mCurrentLengthMs = 0;
						// Example: 441000 samples at 44100 Hz give 441000 * 1000 / 44100 = 10000
						// ms.
						if(srcSampleingRate > 0)
							mCurrentLengthMs = (long)(srcPcmDataNum * 1000.0 / srcSampleingRate);

						if(isPlayMode() == true){
							// 再生モードの場合
							//   かつ
							// PCM再生設定の情報がある場合
							if(plMgr.getPCMFormatPlay().isEnable() == true){
								// Play settings override only rate and bit depth; the channel
								// count always follows the source.
								dstSampleingRate = plMgr.getPCMFormatPlay().mSampleRate;
								dstBit = plMgr.getPCMFormatPlay().mBit;
							}
						}else{
							// 変換モードの場合
							dstSampleingRate = ResGetter.dsdDestSetting2SampleingRate(playData.mOutputSetting.mDstType);
							dstBit = ResGetter.dsdDestSetting2Bit(playData.mOutputSetting.mDstType);
						}
						dstChannelNum = srcChannelNum;	// 便宜上、変換先のチャンネル数とソースのチャンネル数は統一しておく

						// ソースとコンバート先の情報が違うか否かのチェック
						boolean isDecode = false;
						// isDecode selects initFormatCvt and copyBufCvt instead of getBufferSize
						// and copyBuf. A 44100 Hz 16-bit source played with the default 44100/16
						// settings is copied as it is.
						if(dstSampleingRate != srcSampleingRate ||
								dstBit != srcBit ||
								dstChannelNum != srcChannelNum) isDecode = true;

						// 空き容量のチェック
						boolean bStep2 = true;						// ステップ２の処理を行うか否かのフラグ
						if(isPlayMode() == false){
							// 変換モードの場合

							// 空き容量を得る
							File f = new File(playData.mOutputSetting.mPathDst);
							long    freespace = f.getUsableSpace();

							// ここで想定しているＰＣＭデータの量
							long    size = (long)( (dstBit/8) * srcChannelNum * (mCurrentLengthMs / 1000.0) * dstSampleingRate );

							ToolDbg.logout("freespace = " + freespace);
							ToolDbg.logout("size = " + size);

							// 空き容量がほとんど無い場合
							if(freespace <= 100 + size){
								bStep2 = false;
								playData.mErrorCode = 5;	// 空き容量不足
							}
						}

						// デコード実行
						long    decadetotal = 0;
						boolean bComplete = false;		// 最後までデコードできたか否か
						if(bStep2 == true){
							if(pcmPlay != null){
								pcmPlay.open(dstSampleingRate, dstChannelNum, dstBit);
								pcmPlay.startPlayOutputThread();
							}

							// This size fixes the chunk length for the whole item. Each pass fills
							// b from the decoder and hands it to the encoder or to PCMPlay.push.
							int     decbufSize = 0;
							if(isDecode == true)
								decbufSize = (int) mDsdDecMgr.initFormatCvt(handle, dstSampleingRate, dstChannelNum, dstBit);
							else
								decbufSize = (int) mDsdDecMgr.getBufferSize(handle);
							ToolDbg.logout("bufsize = " + decbufSize);

							EncMgr encMgr       =  null;
							if(pcmPlay != null)
								pcmPlay.initPlayOutputThread(decbufSize);
							else{
								encMgr = new EncMgr();
								encMgr.open(dstFileTmp, dstChannelNum, dstSampleingRate, dstBit, dstType);
							}
							byte[]  b   =  new byte[decbufSize];

							for(;;){
								// Checked once per chunk, so a stop or playlist update takes
								// effect after at most one buffer, and the item is left
								// incomplete.
								if(mQuitFlag == true  ||  getUpdatedPlayList() != 0){
									// インタラプト割り込みか、プレイリストの更新が発生した
									// 処理を終了する
									break;
								}

								// シークチェック
								if(mReqSeekPosMs >= 0){
									ToolDbg.logout("(Thread) req seek!   mReqSeekPosMs = " + mReqSeekPosMs);
									// In conversion mode a seek request is discarded without
									// moving the decoder. In both modes the position is refreshed
									// at once, so it is current even while paused.
									if(isPlayMode() == true){
										ToolDbg.logout("(Thread) mDsdDecMgr.seek( " + mReqSeekPosMs + " )");
										mDsdDecMgr.seek(handle, mReqSeekPosMs);
									}
									mReqSeekPosMs = -1;
									mCurrentPosMs = mDsdDecMgr.getCurrentTimeMs(handle);
								}

								// While paused the loop idles in 10 ms steps without decoding;
								// stop and seek are still handled because they are checked above.
								if(isPause() == true){
									// ポーズ中の場合
									sleeping(10);
									continue;
								}

								// 位置の取得（ミリ秒単位）
								mCurrentPosMs = mDsdDecMgr.getCurrentTimeMs(handle);
								if(mOnPlayListener != null){
									mOnPlayListener.onPlay(1, mCurrentPosMs);
								}

								// データ取得
								long encsize = 0;
								if(isDecode == true)
									encsize = mDsdDecMgr.copyBufCvt(handle, b);
								else
									encsize = mDsdDecMgr.copyBuf(handle, b);
								// A result of 0 or less ends the item; it counts as complete only
								// if at least one chunk came before it.
								if(encsize > 0){
									// エンコード

									// A failed write ends the item unfinished, as a stop does.
									if(encMgr != null  &&  encMgr.write(b) == false)
										break;
									if(pcmPlay != null)
										pcmPlay.push(b);

									// Adds the whole buffer size, not encsize; the total is only
									// ever tested for being above zero.
									decadetotal += decbufSize;
								}else{
									ToolDbg.logout("copyBuf -> error ");
									if(decadetotal > 0)
										bComplete = true;
									break;
								}
							}

							// Both outputs are closed here whether the loop ended at end of data
							// or by a break.
							if(encMgr != null)
								encMgr.close();
							if(pcmPlay != null){
								pcmPlay.stopPlayOutputThread();
								pcmPlay.close();
							}
						}

						//--------------------------
						//  ステップ3 ： 終了処理
						//--------------------------
						mDsdDecMgr.close(handle);

						// 書き出しを行うには処理が正常終了という条件
						if(decadetotal > 0  &&  bComplete == true){
							// リストの状態を更新する
							playData.mErrorCode = 0;

							if(dstFileTmp != null){
								try{
									// リネーム
									File src = new File(dstFileTmp);
									File dst = new File(dstFile);
									// The finished temp file is moved onto the final name, and a
									// media scanner broadcast registers it. mDstFile is set
									// through both playData and mCurrentPlayData, which refer to
									// the same item here.
									src.renameTo(dst);

									// ファイルスキャン指示 - メディア（曲データ）に登録するため
									Uri     uri = Uri.parse("file://"+ dstFile);
									Intent  intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
									getContext().sendBroadcast(intent);

									// ダンプ先ファイル名の設定
									playData.mDstFile = dstFile;
									mCurrentPlayData.mDstFile = dstFile;

									ToolDbg.logout("end : playData.mDstFile = " + playData.mDstFile);
								}catch(Exception e){
								}
							}
						}else{
							// On any unfinished run the temp file is deleted, and an existing
							// destination file is left as it was.
							if(dstFileTmp != null)
								ToolFilePath.deleteOneFile(dstFileTmp);
						}

						System.gc();

					}

					//----------------------------
					//  全処理終了！
					//----------------------------
					if(mOnPlayListener != null){
						// Sent for every item reached, including ones skipped before decoding,
						// with the final mErrorCode.
						mOnPlayListener.onPlayEnd(playData.getId(), playData.mErrorCode);
					}
				}else{
					// 処理するデータが無い
					break;
				}
				//-------------------------------------------------
				//  以上 - 処理中ファイルが有る場合の処理
				//-------------------------------------------------

				// 上位からの割り込み命令が来ていたら終わり
				if(mQuitFlag)
					break;

				sleeping(100);          // 続けて処理をする場合には一旦処理スレッドを眠らせる

				mReqSeekPosMs = -1;				// これはここへ持ってこないと、次の曲の演奏が
				// またシーク状態になって始まってしまう

				// 次の処理へ
				String  id = getPlayListMgr().moveNext(1, false);
				playData = getPlayListMgr().getCurrentData();
				if(id == null)
					break;
			}

			// プレイリストの保存
			// 　　（連続して表示されるデータがコンバートモードで変更（コンバート先の追加）
			if(isPlayMode() == false ){
				getPlayListMgr().save();
			}

			if(mOnPlayListener != null)
				mOnPlayListener.onThreadEnd();
			ToolDbg.logout("PlayThread - end");
			// Cleared only after onThreadEnd, so unless a stop was requested isExecuteThread stays
			// true through the end callbacks.
			mExecute = false;
		}

		/**
		 * スリープ
		 * 
		 * @param timeMsec
		 */
		private void    sleeping(long timeMsec)
		{
			try{
				Thread.sleep(timeMsec);
			}catch(Exception e){
			}
		}

		/**
		 * ダンプファイルのパス取得
		 * @param srcpath 元ファイルのパス
		 * @param dirPath  ディレクトリ名（末尾にセパレータ不要）
		 * @param type
		 * @return
		 */
		private String    getDstFilepath(String srcpath, String dirPath, int type)
		{
			// Returns null unless dirPath is a writable directory. Example: a source giving the
			// name "song" and a type other than OGG yields dirPath/song.wav as an absolute path.
			if(srcpath != null && dirPath != null){
				File    dir = new File(dirPath);
				if(dir.isDirectory() == true  &&  dir.canWrite() == true){
					String  fname = Funcs.getFname(srcpath);
					if(Funcs.checkStr(fname) == false)
						fname = "tmp"; // 取得できなければデフォルト名
					String  ext = ".wav";
					if(type == DefAudio.AUDIOTYPE_OGG)
						ext = ".ogg";

					File    f = new File(dirPath, fname + ext);

					return f.getAbsolutePath();
				}
			}
			return null;
		}
	}



	/**
	 * テンポラリ名付加した出力先の取得
	 * @param org   元のファイル
	 * @return
	 */
	private String  getTmpFilepath(String org)
	{
		// Tries org + ".tmp", then ".tmp1", ".tmp2" and so on, returning the first path that does
		// not exist.
		for(int i = 0; ; i++){
			String  data = org + ".tmp" + (i > 0 ? ""+i : "");
			File    f = new File(data);
			if(f.exists() == false)
				return data;
		}
	}


	//------------------------------------------------------------------------------------------------------
	//  各種一時動作
	//------------------------------------------------------------------------------------------------------
	public void onPause()
	{
	}

	public void onResume()
	{
	}

}
