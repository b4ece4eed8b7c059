/*
 * Calls an OnHandler callback again and again on a java.util.Timer thread. start() stops any
 * running timer, clears the stop flag, and schedules a task that calls onHandle every mSleepTime
 * milliseconds after the given delay. stop() sets the flag and cancels the timer. The constructor
 * also counts instances in a static counter and creates a CommandMgr with mCmd, a listener that
 * calls the same onHandle.
 */
package jp.gr.java_conf.appdev.tools;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定期ハンドラクラス
 */
public class TickHandler extends Handler {
	///////////////////////////////////////////////////////////////////////////////////////////////
	//  フィールド
	///////////////////////////////////////////////////////////////////////////////////////////////
	/** スレッド待ち時間(ミリ秒) */
	private long mSleepTime   = 200;
	/** 終了要求が出ているか */
	private boolean mReqStop = false;
	/** 実装ハンドラ */
	private OnHandler mOnHandler = null;

	/** 起動回数 */
	private static int mStaticCount = 0;

	/** タイマー */
	private Timer mTimer = null;

	/** コマンドマネージャ */
	private CommandMgr mCommandMgr = null;

	///////////////////////////////////////////////////////////////////////////////////////////////
	//  内部インターフェース
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 定時実装ハンドリングインターフェース
	 */
	public interface OnHandler {
		/**
		 * 定時ハンドリング
		 * @return 処理結果
		 */
		boolean onHandle();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//  内部クラス
	///////////////////////////////////////////////////////////////////////////////////////////////
	/** コマンド */
	public CommandMgr.OnCommandListener mCmd = new CommandMgr.OnCommandListener() {

		@Override
		public void onExecute(int command, int param1, int param2, Object param3) {
			// Ignores the command and its parameters and calls onHandle each time it runs.
			ToolDbg.logout("mOnHandler=" + String.valueOf(mOnHandler));
			if (mOnHandler != null) mOnHandler.onHandle();
		}
	};

	///////////////////////////////////////////////////////////////////////////////////////////////
	//  コンストラクタ
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * コンストラクタ
	 */
	public TickHandler(OnHandler onHandler) {
		// Never replaced afterwards; a null callback makes each tick do nothing.
		mOnHandler = onHandler;

		// 1カウントアップ
		++mStaticCount;

		// コマンドマネージャ
		mCommandMgr = new CommandMgr(mCmd);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// setter/getter
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 終了要求設定
	 * @param stop true:終了要求
	 */
	public void setReqStop(boolean stop) {
		mReqStop = stop;
	}

	/**
	 * 終了要求取得
	 * @return  mReqStop 終了要求
	 */
	public boolean isReqStop() {
		return mReqStop;
	}

	/**
	 * スレッド待ち時間設定(ミリ秒)
	 * @param stime スレッド待ち時間(ミリ秒)
	 */
	public void setSleepTime(long stime) {
		// Takes effect at the next start(); 0 or less makes start() schedule nothing, leaving the
		// handler stopped.
		mSleepTime = stime;
	}

	/**
	 * スレッド待ち時間取得(ミリ秒)
	 * @return スレッド待ち時間(ミリ秒)
	 */
	public long getSleepTime() {
		return mSleepTime;
	}

	/**
	 * 開始
	 */
	public void start(long delayMsec) {
		// 初期化
		ToolDbg.logout("******* start(" + delayMsec + ")");
		ToolDbg.logout("mSleepTime=" + mSleepTime);
		ToolDbg.logout("mStaticCount=" + mStaticCount);

		// 停止
		stop();

		// スレッド処理を開始する
		if (mSleepTime > 0) {    // 0以下の場合はタイマーを開始しない
			// 終了フラグリセット
			setReqStop(false);

			// スレッド生成
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The flag is read on every run, so a run that starts after setReqStop(true)
					// skips the callback even before the timer is cancelled.
					if (!isReqStop()) {
						// Runs on the Timer's own background thread, not the thread that called
						// start(), so the callback must not touch views directly.
						if (mOnHandler != null) mOnHandler.onHandle();
					}
				}
			};

			// スレッド実行開始
			try {
				// stop() above has already cancelled any earlier Timer, so each instance runs at
				// most one.
				mTimer = new Timer();
				// With a period, schedule uses fixed delay: each run is timed from when the
				// previous one ran. An exception such as a negative delay is caught and logged,
				// leaving the new Timer with no task.
				mTimer.schedule(task, delayMsec, mSleepTime);
			} catch (Exception e) {
				ToolDbg.logout("Exception! start : " + e);
			}
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		// 終了フラグ設定
		setReqStop(true);

		// タイマー停止
		if (mTimer != null) {
			try {
				// A cancelled Timer cannot be reused, which is why start() always makes a new one.
				mTimer.cancel();
			} catch (Exception e) {
				ToolDbg.logout("Exception! cancel : " + e);
			}
			mTimer = null;
		}
	}
}
