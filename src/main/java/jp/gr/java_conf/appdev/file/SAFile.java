/*
 * Wraps a Storage Access Framework DocumentFile so that callers can work with a document tree much
 * like java.io.File. The query methods return false, 0 or null when no DocumentFile is set,
 * instead of throwing. The path helpers split slash-separated paths and walk or create folders one
 * level at a time, and deleteAll recurses depth-first. Streams are opened through the
 * ContentResolver. The wrapped URI can be written to and restored from a Serializer, and
 * createSafileAsDocTree builds an instance from a tree URI while persisting access to it.
 */
package jp.gr.java_conf.appdev.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;

import java.io.InputStream;
import java.io.OutputStream;

import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.PrefMgr;
import jp.gr.java_conf.appdev.tools.Serializer;

public class SAFile
{
	public static final String SEPARATOR = "/"; 
	
	/**
	 * Stays null until a constructor, setDocFile or a serialize read supplies a value, and every
	 * query guards against null.
	 */
	private DocumentFile mDocFile =null;
	
	public SAFile(DocumentFile file)
	{
		mDocFile = file;
	}
	
	public SAFile()
	{
	}
	

//==============================================================================
	public boolean isDirectory()
	{
		if(getDocFile()!=null)
			return getDocFile().isDirectory();
		else
			return false;
	}
//-----------------------------------------------------------------------------
 	public boolean isFile()
	{
		if(getDocFile()!=null)
			return getDocFile().isFile();
		else
			return false;
	}
//-----------------------------------------------------------------------------
 	public boolean exists()
	{
		if(getDocFile()!=null)
			return getDocFile().exists();
		else
			return false;
	}
//-----------------------------------------------------------------------------
 	public boolean canRead()
	{
		if(getDocFile()!=null)
			return getDocFile().canRead();
		else
			return false;
	}
//-----------------------------------------------------------------------------
 	public boolean canWrite()
	{
		if(getDocFile()!=null)
			return getDocFile().canWrite();
		else
			return false;
	}
//-----------------------------------------------------------------------------
 	public long lastModified()
	{
		if(getDocFile()!=null)
			return getDocFile().lastModified();
		else
			return 0;
	}
//-----------------------------------------------------------------------------
 	public String getName()
	{
		if(getDocFile()!=null)
			return getDocFile().getName();
		else
			return null;
	}
//-----------------------------------------------------------------------------
	public boolean delete()
	{
		if(getDocFile()!=null)
			return getDocFile().delete();
		else
			return false;
	}
//-----------------------------------------------------------------------------
	public boolean deleteAll()
	{
		return deleteAll(true);
	}
//-----------------------------------------------------------------------------
	public boolean deleteAll(boolean isDeleteItSelf)
	{
		// Children are deleted before this entry. The first failed child stops the walk and
		// returns false, leaving the remaining entries in place, and any exception also returns
		// false.
		if( isDirectory())
		{
	        SAFile[] files = listFiles();
			if(files!=null)
			{
				try
				{
					for( int n=0;n< files.length;n++)
					{
						// A null entry counts as a failure.
						if(files[n] != null ? !files[n].deleteAll(true) : true)
						{
							return false;
						}
					}
				}
				catch(Exception e)
				{
					return false;
				}
			}
		}
		// When isDeleteItSelf is false, only the contents are cleared, and success returns true.
		if(isDeleteItSelf)
		{
			return delete();
		}
		return true;
	}
//=============================================================================
    public boolean renameTo(String newName)
	{
		if(getDocFile()!=null)
			return getDocFile().renameTo(newName);
		else
			return false;
	}
//------------------------------------------------------------------------------
    public SAFile getParent()
	{
		SAFile saf =null;
		if(getDocFile()!=null)
		{
			DocumentFile file=getDocFile().getParentFile();
			if(file !=null)
			{
				saf = new SAFile(file);
			}
		}
		return saf;
	}
//------------------------------------------------------------------------------
    public SAFile[] listFiles()
	{
		// Returns null rather than an empty array, both for a non-directory and for an empty
		// directory, so callers must check for null.
		if((isDirectory())==false)
			return null;
		
		DocumentFile files []= getDocFile().listFiles();
		if((files ==null)||(files.length<=0))
			return null;
		
		SAFile safiles [] = new SAFile[files.length];

		for( int n=0;n< files.length;n++)
		{
			safiles[n] = new SAFile(files[n]);
		}
		return safiles;
	}
//==============================================================================
    public SAFile createFolders(String subPath)
    {
    	SAFile file = null;
    	
		// Walks the path one non-empty segment at a time, creating each level inside the previous
		// one. For example, "a//b/" splits into "a", "" and "b"; the empty segment is skipped, and
		// the result is the new "b" inside "a". If any step fails, file becomes null, the loop
		// stops and null is returned.
		if((Funcs.checkStr(subPath)==false)||(isDirectory()==false))
		{
			return null;
		}
		
		String sub[] = subPath.split(SEPARATOR);
		if(sub==null)
		{
			return null;
		}
		
		file=this;
		for(String p :sub)
		{
			if(file==null)
			{
				break;
			}
			
			if((Funcs.checkStr(p)==false))
		    {
		    	continue;
		    }
			
			file = file.createFolder(p);
		}
		return file;
    }
//------------------------------------------------------------------------------
    private SAFile createFolder(String name)
    {
		// Any exception from createDirectory is swallowed and reported as null.
		if((Funcs.checkStr(name)==false)||(isDirectory()==false))
		{
			return null;
		}
		
    	DocumentFile file = null;
    	try
    	{
    	    file = getDocFile().createDirectory(name);
    	}catch(Exception e)
    	{
    	}

    	if(file != null)
		{
    		return new SAFile(file);
		}
		return null;
    }
//==============================================================================
    public SAFile createFolderFile(String subPath)
    {
		// Existing intermediate directories are reused, and missing ones are created. For example,
		// with "docs/x/y.txt", maxid is 2: docs and x are found or created, and y.txt is returned
		// if it exists as a file or is created otherwise. With "a/b/", maxid is 1, so b is treated
		// as the file.
		if((Funcs.checkStr(subPath)==false)||(isDirectory()==false))
		{
			return null;
		}
		
		String sub[] = subPath.split(SEPARATOR);
		int maxid =-1;

		// index of the last non-empty path element, which names the file
		for( int n =0;n< sub.length;n++)
		{
		    if(Funcs.checkStr(sub[n])==false)
		    {
		    	continue;
		    }
		    maxid = n;
		}
		
		if(maxid<0)
		{
			return null;
		}

		SAFile file = null;
		file = this;
		
		for( int n =0;n< sub.length;n++)
		{
		    if(file==null)
		    {
		    	break;
		    }
			
			String p = sub[n];
		    if(Funcs.checkStr(p)==false)
		    {
		    	continue;
		    }
		    
		    if(maxid==n)
		    {
			    SAFile sf = file.getSubPath(p);
				// An entry of that name that is a directory does not count as found, so createFile
				// is attempted.
				if((sf==null)||(sf.isFile()==false))
				{
				    file = file.createFile(p);
				    return file;
				}
				return sf;
		    }
		    
		    // An existing entry with this name that is not a directory is passed over, and
		    // creating a folder is tried. A failure sets file to null, and the next iteration
		    // breaks out.
		    SAFile folder = file.getSubPath(p);
			if((folder==null)||(folder.isDirectory()==false))
			{
			    folder = file.createFolder(p);
			}
			file = folder;
		}
		// Reached only when an intermediate folder could not be found or created.
		return null;
    }
//------------------------------------------------------------------------------
    public SAFile createFile(String name)
    {
		if((isDirectory()==false)||(Funcs.checkStr(name)==false))
		{
			return null;
		}
    	
    	DocumentFile file = getDocFile().createFile("", name);
		if(file != null)
		{
    		return new SAFile(file);
		}
		return null;
    }
//------------------------------------------------------------------------------
    public SAFile getSubPath(String name)
    {
    	if((Funcs.checkStr(name)==false)||(isDirectory()==false))
    	{
    		return null;
    	}
    	
    	// Searches only the direct children by name; name is not split on SEPARATOR here.
    	DocumentFile file = getDocFile().findFile(name);
    	if(file != null)
    	{
    		SAFile sub = new SAFile();
    		sub.setDocFile(file);
    		return sub;
    	}
    	return null;
    }
//==============================================================================
    public OutputStream openOutputStream(Context context)
    {
    	OutputStream os =null;
		// Only files get streams. A null context, a wrong type and any resolver exception all give
		// null, and the caller owns and must close a returned stream.
		if((context==null)||(isFile()==false))
		{
			return null;
		}
		
		try
		{
			ContentResolver resolver = context.getContentResolver();
			// The output stream is opened on this document's content URI through the
			// ContentResolver; the input stream below is opened the same way.
			os=resolver.openOutputStream(getDocFile().getUri());
		}
		catch(Exception e)
		{
		}
		return os;
    }
//------------------------------------------------------------------------------
    public InputStream openInputStream(Context context)
    {
    	InputStream is =null;
		if((context==null)||(isFile()==false))
		{
			return null;
		}
		
		try
		{
			ContentResolver resolver = context.getContentResolver();
			is=resolver.openInputStream(getDocFile().getUri());
		}
		catch(Exception e)
		{
		}
		return is;
    }
    
//==============================================================================
	public boolean load(Context context,String serialPreFix)
	{
		return serialize(context, true, serialPreFix);
	}
//------------------------------------------------------------------------------
	public boolean save(Context context,String serialPreFix)
	{
		return serialize(context, false, serialPreFix);
	}
//------------------------------------------------------------------------------
	private boolean serialize(Context context,boolean isLoad,String serialPreFix)
	{
		boolean ret = false;
		Serializer szr = new Serializer(context);
		// Uses slot 0, and closes the Serializer only when open succeeded. A failed open returns
		// false without touching mDocFile.
		if(szr.open(isLoad,serialPreFix))
		{
			ret = serialize(context,szr,0);
			szr.close();
		}
		return ret;
	}
//------------------------------------------------------------------------------
	public boolean serialize(Context context,Serializer szr,int index)
	{
		if(szr==null)
			return false;
		
		// Each instance uses its own section named from index; for example, index 2 gives "saf2",
		// which lets one owner store several SAFiles. The in and out calls must stay paired. Once
		// szr is non-null, this always returns true.
		szr.in("saf"+index);
		if(szr.isRead())
		{
			// Cleared before reading, so a missing or unusable URI leaves the wrapper empty rather
			// than pointing at the old document.
			mDocFile=null;
			String doctypeUri = szr.getStr("doctype_uri",null);
			if(doctypeUri!=null)
			{
				mDocFile=uriStrToDocFile(context,doctypeUri);
			}
		}
		else
		{
			// A null document is stored as a null string, which a later read turns back into an
			// empty wrapper.
			szr.putStr("doctype_uri",mDocFile!=null?mDocFile.getUri().toString():null);
		}
		szr.out();
		return true;
	}
//==============================================================================
	private static DocumentFile uriStrToDocFile(Context context,String doctypeUriStr)
	{
		// Rebuilds the document with fromTreeUri. A blank string, or an exception from parsing or
		// lookup, yields null.
		if(Funcs.checkStr(doctypeUriStr)!=false)
		{
			try
			{
				DocumentFile doc =
				DocumentFile.fromTreeUri(context,Uri.parse(doctypeUriStr));
				return doc;
			}catch(Exception e)
			{
			}
		}
		return null;
	}
//==============================================================================
	public static SAFile createSafileAsDocTree( Context context, Uri uri, String prefKeyName)
	{
		DocumentFile doc=null;
		if((context == null) ||(uri==null))
		{
			return null;
		}

		// On KitKat and later, takes persistable read and write permission on the URI so that
		// access survives restarts, and records the URI under prefKeyName. Failures in this block
		// are ignored, and construction continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			try
			{
				// The preference is written before the permission call, so it is stored even if
				// that call throws.
				PrefMgr.putPrefValue(context,prefKeyName,uri.toString());
				int modeFlags =
				Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
				context.getContentResolver().takePersistableUriPermission(uri, modeFlags);
			}
			catch(Exception e)
			{
			}
		}
		// Returns null when the tree URI cannot be turned into a DocumentFile.
		doc = DocumentFile.fromTreeUri(context, uri);
		if(doc != null)
		{
			return new SAFile(doc);
		}
		return null;
	}
//==============================================================================

	public DocumentFile getDocFile()
	{
		return mDocFile;
	}

	public void setDocFile(DocumentFile file)
	{
		mDocFile=file;
	}

}
