/*
 * Ties the service to its player, notification and command queue. A PlayerMgr listener turns
 * playback events into queued commands, and a CommandMgr listener runs them, mostly by forwarding
 * them to the bound client through MainService.executecallback. Client calls arrive through
 * onexecute and onexecute_str and drive the PlayerMgr directly. mActivityExecuting records whether
 * a client is attached; when the player thread ends with no client, or the client leaves while
 * nothing is playing or playback is paused, an exit command stops the service.
 */
package jp.gr.java_conf.appdev.service;

import android.app.Service;
import android.content.Context;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.main.MainActivity;
import jp.gr.java_conf.appdev.player.PlayerMgr;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.Tools;

//==================================================
// アプリデータ
//==================================================
public class AppData {
	private MainService mService;
	private NotifiMgr mNotifiMgr;
	private PlayerMgr mPlayerMgr;
	private CommandMgr mCommandMgr;

	private boolean mActivityExecuting;
	private boolean mForeGround;

	private PlayerMgr.OnPlayListener mOnPlayListener = new PlayerMgr.OnPlayListener() {
		public void onPlayListPosChanged(String id) {
			sendCommand(Def.COMMAND_UPDATECURRENT, 0, 0, id, 0);
			//宛先がActivity
		}
		// Each progress event refreshes the notification text and queues the current position,
		// truncated to int milliseconds.
		public void onPlay(int state, long ms) {
			updateNotify();
			sendCommand(Def.COMMAND_ONPLAYING, 
					(int)getPlayerMgr().getCurrentPosMs()); 
			//宛先がActivity/Service
		}
		public void onPlayEnd(String id, int err_code) {
			sendCommand(Def.COMMAND_PLAYEND, err_code, 0, id, 0); 
			//宛先がActivity
		}
		// A toast is queued only when the player is not in play mode. Then the service is asked to
		// exit, with wait_type 100, if no client is attached; otherwise the client is told the
		// thread ended.
		public void onThreadEnd() {
			MainService.logout("onThreadEnd");
			MainService.logout("mActivityExecuting=" + mActivityExecuting);

			if( !getPlayerMgr().isPlayMode() ) {
				sendCommand(Def.COMMAND_SHOWTOAST, R.string.end_fileconverting);
				//宛先がActivity
			}

			if( mActivityExecuting == false ) {
				MainService.logout(">> -> exit");

				sendCommand(Def.COMMAND_EXIT, 0, 0, null, 100);
				//宛先がService//onExecuteでstop()呼び出し
			} else {
				// The object passed here is not forwarded, because the ENDTHREAD handler below
				// sends null.
				sendCommand(Def.COMMAND_ENDTHREAD, 0, 0, Integer.valueOf(android.R.attr.id), 0);
				//宛先がActivity
			}
		}
	};

	private int mNotifiId = 8577758; 
	
	/**
	 * Runs each queued command, passing -1 as the default result and ignoring what executecallback
	 * returns. obj is cast to String for UPDATECURRENT, ONPLAYING and PLAYEND, so those commands
	 * must carry a String or null; ONPLAYING is queued with null.
	 */
	public CommandMgr.OnCommandListener mOnCommandListener = 
	new CommandMgr.OnCommandListener() {
		@Override
		public void onExecute(int type, int param1, int param2, Object obj) {
			switch( type ) {
			case Def.COMMAND_EXIT:
				mService.stop();
				break;
			case Def.COMMAND_UPDATECURRENT:
				mService.executecallback(Def.COMMAND_UPDATECURRENT, param1, param2, (String)obj, -1);
				break;
			case Def.COMMAND_ENDTHREAD:
				mService.executecallback(Def.COMMAND_ENDTHREAD, param1, param2, null, -1);
				break;
			case Def.COMMAND_ONPLAYING:
				mService.executecallback(Def.COMMAND_ONPLAYING, param1, param2, (String)obj, -1);
				break;
			case Def.COMMAND_PLAYEND:
				mService.executecallback(Def.COMMAND_PLAYEND, param1, param2, (String)obj, -1);
				break;
			case Def.COMMAND_SHOWTOAST:
				// A zero resource id shows no toast.
				if( param1 != 0 ) {
					Tools.showToast(param1, getContext());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * mService must be set before getContext, which returns it, is passed to NotifiMgr and
	 * PlayerMgr.
	 */
	public AppData(MainService service) {
		mActivityExecuting = false;
		mForeGround = false;
		mService = service;
		mNotifiMgr = new NotifiMgr(getContext());
		mPlayerMgr = new PlayerMgr(getContext(), mOnPlayListener);
		mCommandMgr = new CommandMgr(mOnCommandListener);
	}

	public Service getService() {
		return mService;
	}

	public Context getContext() {
		return mService;
	}

	public PlayerMgr getPlayerMgr() {
		return mPlayerMgr;
	}

	/**
	 * The notification is shown first because startForeGround proceeds only once NotifiMgr holds a
	 * notification.
	 */
	public void start() {
		this.showNotify(null, "");
		this.startForeGround();
	}

	public void end() {
		this.getPlayerMgr().stop();
		this.stopForeGround();
		this.closeNotify();
	}

	public void bind() {
		mActivityExecuting = true;
	}

	public void unbind() {
		mActivityExecuting = false;
	}

	public int executecallback(int type, int param1, int param2, String s, int wait_type) {
		return mService.executecallback(type, param1, param2, s, wait_type);
	}

	/**
	 * Returns 0 for every command except GETSTATE and GETCURRENTPOS, whose values go back to the
	 * client.
	 */
	public int onexecute(int type, int param1, int param2, String s) {
		MainService.logout("onexecute( " + type + " , " + param1 + " , " + param2 + " , " + s + " )");
		int ret = 0;
		switch( type ) {
		case Def.COMMAND_PLAY:
			this.getPlayerMgr().play();
			//ファイル読み込み/エンコード開始
			break;
		case Def.COMMAND_STOP:
			this.getPlayerMgr().stop();
			//スレッド終了（再生停止）
			break;
		case Def.COMMAND_UPDATEPLAYLIST:
			// Any param1 other than 1 is passed on as -1.
			this.getPlayerMgr().setUpdatedPlayList( param1 == 1 ? 1 : -1 );
			//プレイリスト更新時
			break;
		case Def.COMMAND_SEEK:
			this.getPlayerMgr().seek(param1);
			//再生位置変更
			break;
		case Def.COMMAND_SETPAUSE:
			//0:resume, -1:Pause/resume, その他:Pause
			if( param1 == 0 ) {
				this.getPlayerMgr().resume();
			} else if( param1 == -1 ) {
				if( getPlayerMgr().isPause() ) {
					this.getPlayerMgr().resume();
				} else {
					this.getPlayerMgr().pause();
				}
			} else {
				this.getPlayerMgr().pause();
			}
			break;
		case Def.COMMAND_GETSTATE:
			ret = this.getPlayerMgr().getState();
			//この戻り値はActivityに返される
			break;
		// When a player thread is running and not paused, the service keeps running; onThreadEnd
		// later sends the exit, because mActivityExecuting is now false.
		case Def.COMMAND_ENDACTIVITY:
			mActivityExecuting = false;
			if( !this.getPlayerMgr().isExecuteThread() || 
				this.getPlayerMgr().isPause() ) {
				MainService.logout("Def.COMMAND_ENDACTIVITY -> isExecuteThread()==true -> exit");
				this.sendCommand(Def.COMMAND_EXIT, 0, 0, null, 100);
			}
			break;
		case Def.COMMAND_STARTACTIVITY:
			mActivityExecuting = true;
			break;
		case Def.COMMAND_GETCURRENTPOS:
			// The millisecond position is cast to int, so positions past Integer.MAX_VALUE ms
			// (about 24.8 days) would wrap.
			ret = (int)this.getPlayerMgr().getCurrentPosMs();
			break;
		default:
			break;
		}
		return ret;
	}

	public String onexecute_str(int type, int param1, int param2, String s) {
		String ret = null;
		switch( type ) {
		case Def.COMMAND_GETCURRENTDATAID:
			//この戻り値はActivityに返される
			ret = this.getPlayerMgr().getCurrentDataId();
			break;
		default:
			break;
		}
		return ret;
	}

	public void showNotify(String filename, String timestr) {
		String title = filename;
		// A null file name falls back to the app name resource as the title.
		if( filename == null ) {
			title = Tools.getResString(R.string.app_name, getContext());
		}
		mNotifiMgr.showNotify(this.getContext(), mNotifiId, 
				R.mipmap.ic_notify, 
				title, timestr, "", "", false, false, MainActivity.class, 0); 
	}

	public void closeNotify() {
		mNotifiMgr.closeNotify(this.getContext());
	}

	/**
	 * While the player thread runs, the title is the current entry's file name and the text is
	 * "position / length" built by Funcs.getTimeStr. Otherwise, or when there is no current entry,
	 * the null title falls back to the app name.
	 */
	public void updateNotify() {
		String title = null;
		String timestr = "";
		if( this.getPlayerMgr().isExecuteThread() ) {
			String path = null;
			PlayData data = this.getPlayerMgr().getPlayListMgr().getCurrentData();
			if( data != null ) {
				path = data.getName();
				timestr = Funcs.getTimeStr(this.getPlayerMgr().getCurrentPosMs(), false) + " / " + Funcs.getTimeStr(data.mLengthMs, false);
			}
			title = path;
		}
		this.showNotify(title, timestr);
	}

	public void startForeGround() {
		// mForeGround makes repeated calls do nothing; when no notification exists yet, the flag
		// stays false so a later call can try again.
		if( !mForeGround ) {
			if( mNotifiMgr != null ) {
				if( mNotifiMgr.getNotification() != null ) {
					mService.startForeground(mNotifiId, mNotifiMgr.getNotification());
					mForeGround = true;
				}
			}
		}
	}

	public void stopForeGround() {
		if( mForeGround ) {
			mService.stopForeground(true);
			mForeGround = false;
		}
	}

	public void sendCommand(int type) {
		this.sendCommand(type, 0, 0, null, 0);
	}

	public void sendCommand(int type, int param1) {
		this.sendCommand(type, param1, 0, null, 0);
	}

	public void sendCommand(int type, int param1, int param2) {
		this.sendCommand(type, param1, param2, null, 0);
	}

	public void sendCommand(int type, int param1, int param2, Object obj, int wait_type) {
		// Commands are dropped while mCommandMgr is null, which is the case only before the
		// constructor assigns it.
		if( mCommandMgr != null ) {
			mCommandMgr.sendCommand(type, param1, param2, obj, wait_type);
		}
	}

}
