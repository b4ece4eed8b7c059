/*
 * Thin static wrappers around RandomAccessFile that swallow exceptions and report failure through
 * return values: open gives null, length, read and write give 0, and seek and getPos give -1. The
 * HFileRW handle returned by open is passed to every other call.
 */
package jp.gr.java_conf.appdev.tools;

import java.io.RandomAccessFile;

public class BinaryFileRW
{
	public static class HFileRW
	{
		public RandomAccessFile	mFile		= null ;
		public boolean			mReadFlag	= true ;
	}
	/**
	 * The mode is "r" when reading and "rw" otherwise, and "rw" creates a missing file. A null
	 * path or any open failure returns null.
	 */
	public static HFileRW open(String _FilePath, boolean _IsRead)
	{
		HFileRW ret = null ;
		
		// 判定
		if (_FilePath != null)
		{
			RandomAccessFile file = null ;
			try {
				file = new RandomAccessFile(_FilePath , (_IsRead)? "r" : "rw") ;
			} catch(Exception e) {}
			
			if (file != null)
			{
				HFileRW hFile = new HFileRW() ;
				
				hFile.mFile = file ;
				hFile.mReadFlag = _IsRead ;
				
				ret = hFile ;
			}
		}
		return ret ;
	}
	public static boolean close(HFileRW _File)
	{
		boolean ret = false ;
		
		if (_File != null && _File.mFile != null)
		{
			try {
				_File.mFile.close() ;
				ret = true ;
			} catch (Exception e) {}
			
			// Cleared even when close throws, so a second close returns false and later calls on
			// the handle return their defaults.
			_File.mFile = null ;
		}
		return ret ;
	}
	public static long length(HFileRW _File)
	{
		long ret = 0 ;
		if (_File != null && _File.mFile != null)
		{
			try {
				// An error also yields 0, so a failure cannot be told apart from an empty file.
				ret = _File.mFile.length() ;
			} catch (Exception e) {}
		}
		return ret ;
	}
	public static int write(HFileRW _File, byte[] _Buffer)
	{
		int ret = 0 ;
		if (_File != null && _File.mFile != null && _Buffer != null)
		{
			try {
				_File.mFile.write(_Buffer) ;
				ret = _Buffer.length ;
			} catch (Exception e) {}
		}
		return ret ;
	}
	public static int read(HFileRW _File, byte[] _Buffer)
	{
		int ret = 0 ;
		if (_File != null && _File.mFile != null && _Buffer != null)
		{
			try {
				// Returns the count of bytes read, or -1 at end of file as RandomAccessFile does.
				// A return of 0 also covers failure or a null argument.
				ret = _File.mFile.read(_Buffer) ;
			} catch (Exception e) {}
		}
		return ret ;
	}
	public static long seek(HFileRW _File, long _Pos)
	{
		long ret = -1 ;
		if (_File != null && _File.mFile != null)
		{
			try {
				_File.mFile.seek(_Pos) ;
				ret = _Pos ;
			} catch(Exception e) {}
		}
		
		return ret ;
	}
	public static long getPos(HFileRW _File)
	{
		long ret = -1 ;
		if (_File != null && _File.mFile != null)
		{
			try {
				ret = _File.mFile.getFilePointer() ;
			} catch(Exception e) {}
		}
		return ret ;
	}
}
