/*
 * Lists a directory's entries sorted with directories first, then by absolute path ignoring case.
 * Given a file path, it lists that file's parent directory instead. GetFileList wraps each File in
 * a local Data class, whose Compare holds the ordering, and sorts the array through a raw
 * Comparator.
 */
package jp.gr.java_conf.appdev.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ToolFileList
{
	public ToolFileList() {
	}
	
	
	/**
	 * ファイルリスト取得 (フォルダは前に並べる)
	**/
	public static File[] GetFileList( final String szPath, final boolean bHiddenAdd )
	{
		File file = new File(szPath);
		if( file.isFile() )
		{
			file = file.getParentFile();
			if( file == null )
			{
				return null;
			}
		}
		
		final File[] files = file.listFiles();
		// Null covers a path that cannot be listed and an empty directory. If every entry is
		// hidden and bHiddenAdd is false, the result is an empty array instead.
		if( files == null || files.length == 0 )
		{
			return null;
		}
		
		final class Data
		{
			private File _data;
			
			public Data(File file) {
				_data = file;
			}
			
			public File getFile() {
				return _data;
			}
			
			public int Compare(Data d)
			{
				final String szTarget1 = this._data.getAbsolutePath();
				final String szTarget2 =       d._data.getAbsolutePath();
				if( d == null || d._data == null || this._data == null )
				{
					return 0;
				}
				// Entries of the same kind compare by full path, ignoring case, so /a/b.txt comes
				// before /a/C.txt. Otherwise, the directory sorts first.
				if( this._data.isDirectory() == d._data.isDirectory() )
				{
					return szTarget1.compareToIgnoreCase(szTarget2);
				} else {
					if( this._data.isDirectory() == true )
					{
						return -1;
					} else {
						return  1;
					}
				}
			}
		}
		
		final class DataComparator implements Comparator
		{
		    public int compare(Object o1, Object o2)
		    {
		      return ((Data)o1).Compare((Data)o2);
		    }
		}
		
		final ArrayList<Data> filelist = new ArrayList<Data>();
		for( int i=0; i < files.length; ++i )
		{
			if( bHiddenAdd || files[i].isHidden() == false ) {
				final Data data = new Data( files[i] );
				filelist.add(data);
			}
		}
		final Object[] array = filelist.toArray();
		Arrays.sort( array, new DataComparator() );
		
		final File[] files2 = new File[array.length];
		for( int i=0; i < array.length; ++i )
		{
			Data data = (Data)array[i];
			files2[i] = data.getFile();
		}
		return files2;
	}
}
