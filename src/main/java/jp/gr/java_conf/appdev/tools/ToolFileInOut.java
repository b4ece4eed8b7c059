/*
 * Wraps one binary data stream at a time for saving and loading values. openData opens either a
 * reader or a writer, on an absolute path or on a file in the app's private storage through a
 * Context, and closeData releases it. Between those two calls, the typed read and write methods go
 * through DataInputStream and DataOutputStream, so values must be read back in the order and types
 * they were written. Reads return the caller's default or null when nothing is open or the read
 * fails. Writes return false in the same cases, and no IOException escapes. setAbsPath must be
 * called before openData to choose the path kind.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ToolFileInOut
{
	/**
	 * At most one of these is non-null at a time, because openData refuses while either is set and
	 * closeData clears both.
	 */
	private DataInputStream  mDataInputStream  = null;
	private DataOutputStream mDataOutputStream = null;
	private Context          mContext          = null;
	
	/**
	 * Read only inside openData, so changing it while a file is open does not affect that file.
	 */
	private boolean          mAbsPath          = false;
	
	// 絶対パス指定
	public void setAbsPath(boolean bTrue) {
		mAbsPath = bTrue;
	}
	
	public boolean isOpen() {
		return isReadOpen() || isWriteOpen();
	}
	public boolean isReadOpen() {
		return mDataInputStream != null;
	}
	public boolean isWriteOpen() {
		return mDataOutputStream != null;
	}

	
	/**
	 * ファイルオープン (bReadMode: true=読み込み, false=書き込み)
	**/
	public boolean openData( final String szFilePath, boolean bReadMode, Context context ) {
		// A second open without closeData fails and keeps the current stream.
		if( mDataOutputStream != null || mDataInputStream != null ) {
			return false;
		}
		boolean bRetOK = false;
		// 絶対パス指定でなければ Context が必要
		if(! ( mAbsPath || context != null ) ) {
			return bRetOK;
		}
		mContext = context;
		
		try {  
			if( bReadMode ) {
				// Absolute paths use unbuffered file streams. Private-storage files are wrapped in
				// buffered streams, so their writes may reach the file only when the buffer fills
				// or on closeData.
				if( mAbsPath ) {
					mDataInputStream =
						new DataInputStream( new FileInputStream(szFilePath) );
				} else {
					mDataInputStream =
						new DataInputStream( new BufferedInputStream(
							context.openFileInput(szFilePath) ) );
				}
			} else {
				if( mAbsPath ) {
					mDataOutputStream =
							new DataOutputStream( new FileOutputStream(szFilePath) );
				} else {
					// MODE_PRIVATE replaces any existing file of that name instead of appending to
					// it.
					mDataOutputStream =
							new DataOutputStream( new BufferedOutputStream(
									context.openFileOutput(szFilePath,Context.MODE_PRIVATE) ) );
				}
			}
			bRetOK = true;
			
		} catch( FileNotFoundException e ) {
		}
		// False when the file could not be opened (FileNotFoundException), which leaves both
		// streams null.
		return bRetOK;
	}
	
	
	/**
	 * ファイルクローズ
	**/
	public boolean closeData() {
		// Only one stream can be open, so closing the writer, or else the reader, covers every
		// case. Close errors are ignored, and the method always returns true.
		try {
			if( mDataOutputStream != null ) {
				mDataOutputStream.close();
			} else if( mDataInputStream != null ) {
				mDataInputStream.close();
			}
		} catch( IOException e ) {
		}
		// Fields are cleared even if close threw, so the object can be opened again.
		mDataOutputStream = null;
		mDataInputStream  = null;
		mContext          = null;
		
		return true;
	}
	
	/**
	 * String読み込み
	**/
	public String readString() {
		String szRet = null;
		do {
			if( ! isReadOpen() ) {
				break;
			}
			
			try {  
				// readUTF expects a 2-byte length followed by modified UTF-8, as writeString
				// stores it. End of file or bad data gives null.
				szRet = mDataInputStream.readUTF();
			} catch( IOException e ) {
				szRet = null;
			}
		} while(false);
		return szRet;
	}
	
	/**
	 * String書き込み
	**/
	public boolean writeString(final String indata)  {
		boolean bRetOK = false;
		do {
			if( ! isWriteOpen() ) {
				break;
			}
			
			try {
				// A null string is stored as the empty string, so it reads back as "" and not as
				// null.
				if( indata == null ) {
					mDataOutputStream.writeUTF("");
				} else {
					mDataOutputStream.writeUTF(indata);
				}
				bRetOK = true;
				
			} catch(IOException e) {
				bRetOK = false;
			}
		} while(false);
		
		return bRetOK;
	}
	
	/**
	 * String[]読み込み
	**/
	public List<String> readStringList() {
		List<String> list = null;
		do {
			if( ! isReadOpen() ) {
				break;
			}
			
			// The format is an int count followed by that many UTF strings. A failed count read
			// yields 0, and so null.
			final int listSize = readInt(0);
			if( listSize > 0 ) {
				list = new ArrayList<String>();
				if( list != null ) {
					for( int i=0; i < listSize; ++i ) {
						String indata = readString();
						// Unreadable entries are skipped, so the list can be shorter than the
						// count. An empty result is returned as null, not as an empty list.
						if( indata != null ) {
							list.add(indata);
						}
					}
				}
			}
			
		} while(false);
		
		if( list != null && list.size() > 0 ) {
			return list;
		} else {
			return null;
		}
	}
	
	/**
	 * String[]書き込み
	**/
	public boolean writeStringList(final List<String> indata ) {
		boolean bRetOK = false;
		do {
			if( ! isWriteOpen() ) {
				break;
			}
			
			// A null list is written as count 0, which readStringList turns back into null.
			final int listSize =
					indata == null ? 0 : indata.size();
			writeInt(listSize);
			if( indata != null ) {
				for( int i=0; i < listSize; ++i ) {
					writeString(indata.get(i));
					bRetOK = true;
				}
			}
		} while(false);
		// True only after at least one element was written, so a null or empty list gives false
		// even though its count was stored.
		return bRetOK;
	}
	
	
	/**
	 * Boolean読み込み
	**/
	public boolean readBoolean( boolean bDefault ) {
		// -1 marks a failed read, so a missing value returns bDefault. Any other stored int counts
		// as true unless it is 0.
		int value = readInt(-1);
		if(value != -1) {
			if(value == 0) {
				bDefault = false;
			} else {
				bDefault = true;
			}
		}
		return bDefault;
	}
	
	/**
	 * boolean書き込み
	**/
	public boolean writeBoolean(final boolean indata) {
		return writeInt( indata ? 1 : 0 );
	}
	
	
	/**
	 * int読み込み
	**/
	public int readInt(int dstDefault) {
		if( isReadOpen() ) {
			try {  
				dstDefault = mDataInputStream.readInt();
			} catch( IOException e ) {
			}
		}
		return dstDefault;
	}
	
	/**
	 * int書き込み
	**/
	public boolean writeInt( final int indata ) {
		boolean bRetOK = false;
		do {
			if( ! isWriteOpen() ) {
				break;
			}
			
			try {
				mDataOutputStream.writeInt(indata);
				bRetOK = true;
				
			} catch(IOException e) {
			}
		} while(false);
		
		return bRetOK;
	}
	
	/**
	 * long読み込み
	**/
	public long readLong(long dstDefault) {
		if( isReadOpen() ) {
			try {  
				dstDefault = mDataInputStream.readLong();
			} catch( IOException e ) {
			}
		}
		return dstDefault;
	}

	
	/**
	 * long書き込み
	**/
	public boolean writeLong( final long indata ) {
		boolean bRetOK = false;
		do {
			if( ! isWriteOpen() ) {
				break;
			}
			
			try {
				mDataOutputStream.writeLong(indata);
				bRetOK = true;
				
			} catch(IOException e) {
			}
		} while(false);
		
		return bRetOK;
	}
	
	
	/**
	 * float読み込み
	**/
	public float readFloat(float dstDefault) {
		if( isReadOpen() ) {
			try {  
				dstDefault = mDataInputStream.readFloat();
			} catch( IOException e ) {
			}
		}
		return dstDefault;
	}
	
	
	/**
	 * float書き込み
	**/
	public boolean writeFloat( final float indata ) {
		boolean bRetOK = false;
		do {
			if( ! isWriteOpen() ) {
				break;
			}
			
			try {
				mDataOutputStream.writeFloat(indata);
				bRetOK = true;
				
			} catch(IOException e) {
			}
		} while(false);
		
		return bRetOK;
	}
	
	/**
	 * double読み込み
	**/
	public double readDouble(double dstDefault) {
		if( isReadOpen() ) {
			try {  
				dstDefault = mDataInputStream.readDouble();
			} catch( IOException e ) {
			}
		}
		return dstDefault;
	}
	
	/**
	 * 書き込み(double)
	**/
	public boolean writeDouble(final double indata)  {
		boolean bRetOK = false;
		do {
			if( ! isWriteOpen() ) {
				break;
			}
			
			try {
				mDataOutputStream.writeDouble(indata);
				bRetOK = true;
			} catch(IOException e) {
				bRetOK = false;
			}
		} while(false);
		
		return bRetOK;
	}
	

	/**
	 * BYTE書き込み
	**/
	public boolean writeByte( final byte [] indata ) {
		boolean bRetOK = false;
		do {
			if( ! isWriteOpen() ) {
				break;
			}
			
			try {
				if( indata != null ) {
					// Writes raw bytes with no length prefix, so a reader must know the size or
					// read to the end with readAllByte.
					mDataOutputStream.write(indata);
					bRetOK = true;
				}
				
			} catch( IOException e ) {
				bRetOK = false;
			}
		} while(false);
		return bRetOK;
	}


	public byte[] readAllByte() {
		byte[] data = null;
		do {
			if( ! isReadOpen() ) {
				break;
			}
			
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] dat = new byte[2048];
				
				int num;
				// Reads in 2048-byte chunks from the current position until read reports end of
				// stream. With nothing left, the result is an empty array, not null.
				do {
					num = mDataInputStream.read(dat);
					if (num > 0) {
						bos.write(dat, 0, num);
					}
				} while (num > 0);
				
				bos.close();
				data = bos.toByteArray();

			} catch(Exception e) {
				data = null;
			}
		}while(false);

		return data;
	}
	
	public String readAllString() {
		byte[] b = readAllByte();
		String str = null;

		if( b != null ) {
			// Decodes the bytes with the platform's default charset.
			str = new String(b);
		}
		return str;
	}
}
