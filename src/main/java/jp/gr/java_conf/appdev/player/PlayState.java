/*
 * Packs file-output, playing and paused flags into bits 1 to 3 of an int, with helpers that test
 * one flag or set or clear it.
 */
package jp.gr.java_conf.appdev.player;

public class PlayState
{
	public static int  STATE_FILEDST   = 1 << 1;
	public static int  STATE_PLAY      = 1 << 2;
	public static int  STATE_PAUSE     = 1 << 3;

	public static boolean  getState(int val, int stateFlag)
	{
		if( (val & stateFlag) != 0)
			return true;
		return false;
	}

	public static int  setState(int val, int stateFlag, boolean enable)
	{
		int newval = val & ~stateFlag;
		if(enable)
			newval |= stateFlag;
		return newval;
	}
}
