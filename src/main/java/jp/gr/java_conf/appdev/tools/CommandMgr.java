/*
 * Turns commands into Android Messages and delivers them, optionally after a delay, to one
 * listener on the Handler's thread. The handler is built in the constructor with no Looper
 * argument, so it binds to the constructing thread's Looper, and that thread must have one.
 */
package jp.gr.java_conf.appdev.tools;

import android.os.Handler;
import android.os.Message;

public class CommandMgr
{
	private CommandHandler mCommandHandler = null ;
	private OnCommandListener mOnCommandListener = null ;
	
	public interface OnCommandListener
	{
		public void onExecute(int command,int param1,int param2, Object obj) ;
	}
	public CommandMgr(OnCommandListener _OnCommandListener)
	{
		mOnCommandListener = _OnCommandListener ;
		mCommandHandler = new CommandHandler() ;
	}
	public void sendCommand(int _Command)
	{
		sendCommand( _Command , 0 , 0 , null , 0 ) ;
	}
	public void sendCommand(int _Command , int _Param0 , int _Param1)
	{
		sendCommand( _Command , _Param0 , _Param1 , null , 0 ) ;
	}
	/**
	 * Command, params and object travel in what, arg1, arg2 and obj. The delay is in milliseconds,
	 * and any exception while posting is dropped.
	 */
	public void sendCommand(int _Command , int _Param0 , int _Param1 , Object _Obj , int _LaterTime)
	{
		ToolDbg.logout("sendCommand ( " + _Command + " , " + _Param0 + " , " + _Param1 + " )");
		
		if (mCommandHandler != null)
		{
			try {
				Message message = new Message() ;
				message.what = _Command ;
				message.arg1 = _Param0 ;
				message.arg2 = _Param1 ;
				message.obj = _Obj ;
				mCommandHandler.sendMessageDelayed(message , _LaterTime) ;
			} catch(Exception e) {}
		}
	}
	public class CommandHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			if(msg != null)
			{			
				commandExecute(msg.what , msg.arg1 , msg.arg2 , msg.obj) ;
			}
		}
		public void commandExecute(int command,int param1,int param2, Object obj)
		{
			// Logging is skipped for commands of 0 and below, but the listener is called for every
			// command.
			if (command > 0)
			{
				ToolDbg.logout("command " + command) ;
				ToolDbg.logout("param1 " + param1) ;
				ToolDbg.logout("param2 " + param2) ;
			}
			if (mOnCommandListener != null)	mOnCommandListener.onExecute( command ,  param1 ,  param2 ,  obj) ;
		}
	}
}
