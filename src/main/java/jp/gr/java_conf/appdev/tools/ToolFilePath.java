package jp.gr.java_conf.appdev.tools;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/********************************************
 * ToolFilePath 
 *******************************************/
public class ToolFilePath {
    // ファイルパス内 区切り文字定数 
    static public final String PATHSPLIT = "/";
 
    // フォルダパス
    private String   mPath     = null;   // フォルダパス

    /** 
     * コンストラクタ
     */
    public ToolFilePath() {
        // With no path set, canWritePath() returns false and getNewFilePath() returns null until
        // setPath() is given a non-null path.
        mPath = null;
    }

    /**
     * set format/folder name
     * @param path
     * @return -
     */
    public void setPath(String path) {
        // Cleared first so that setPath(null) removes any earlier path instead of keeping it.
        mPath = null;
        if( path != null ) {
            mPath = new String( path );
        }
    }

    /**
     * return Full Path Name/全フォルダパス&名前
     * @param
     * @return フォルダ・フルパス
     *         エラーの場合null値を返す
     */
    public String getPath() {
        return mPath;
    }

    /**
     * フォルダが見せるかどうか
     * @param
     * @return true/見える
     *         false/見えない(存在しない)
     */
    public boolean canWritePath() {
        boolean result = false;

        if( mPath != null ) {
            try {
                File file = new File(mPath);
                // Only an existing directory gives true. A regular file or a missing path gives
                // false. Write permission itself is never checked.
                if( file.isDirectory() ) {
                    result = file.exists();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    
    /**
     * フォルダ・会内に新しく作成できる名前を取得しPath+Fileで返す
     * @param namePro 名前の先頭文字列 
     * @param nameAds 名前の次文字列
     * @param hbd 拡張子の文字列　"bmp" or "tmp"
     * @return 新ファイル・フルパス
     *         エラーの場合null値を返す
     */
    public String getNewFilePath(String namePro , String nameAds, String hbd ) {
        
        // getPath() が null値の場合はキャンセル 
        if( canWritePath() == false ) {
            return null;
        }
        
        // string" + (0 --->)" + string" + .hbd(extension)"
        for( int no = 0 ; ; no++ ) {
            // Counters 0, 1, 2, ... are tried until a name does not exist, with no upper bound.
            // Example: path "/sd/", namePro "img", nameAds "_a", hbd "bmp" tries "/sd/img0_a.bmp",
            // then "/sd/img1_a.bmp".
            String str = new String("");    
            if( namePro != null ) {
                str += namePro;
            }
            str += no;
            if( nameAds != null ) {
                str += nameAds;
            }
            if( hbd != null ) {
                str += "." + hbd;
            }
            // No separator is inserted, so mPath must already end in "/" (see addStrIfNot).
            // Otherwise the name is joined onto the last folder name.
            str = getPath() + str;

            File file = new File( str );

            if( file.exists() == false ) {
                return str;
            }
        }
    }

    /**
     * ファイル・コピー
     * @param pathSrc コピー元 フルパス, pathDst コピー先 フルパス
     * @return true : コピー成功
     *         false: 失敗
     */
    static public boolean copyFile( String pathSrc, String pathDst ) 
    {
        if( pathSrc == null ) {
            return false;
        } else if( pathDst == null ) {
            return false;
        }
        
        File fileSrc = new File( pathSrc );
        File fileDst = new File( pathDst );
        return  copyFile( fileSrc, fileDst );
    }

    static public boolean copyFile( File fileSrc, File fileDst )
    {
        ToolDbg.logout("*copy file " + fileSrc.toString() + "  ->  " + fileDst.toString());

        if( fileSrc == null ) {
            return false;
        }
        
        if( fileDst == null ) {
            return false;
        }

        // An existing destination is never overwritten; that case returns false without touching
        // either file.
        if( (fileSrc.exists()) && (fileDst.exists() == false) ) {
            try (BufferedInputStream  in  = new BufferedInputStream (new FileInputStream(fileSrc));
                 BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileDst))) {
                byte[] buf = new byte[1024];
                for( ; ; ) {
                    // read() returns -1 only at end of file; any other count, including a short
                    // one, is written as is.
                    int size = in.read(buf, 0, buf.length );
                    if(size == -1) {
                        break;
                    }
                    out.write(buf, 0, size);
                }
                // Closing the buffered output flushes its last bytes, so this must happen before
                // true is returned.
                out.close();
                in.close();

                return true;
            } catch (Exception e) {
                // A part copied is removed, so it does not stand in the way of a later copy.
                fileDst.delete();
            }
        }
        return false;
    }
    

    /**
     * ファイルを1つ削除する 
     * @param path ファイルのフルパス
     * @return 処理の可否 true 成功
     *                    false エラー
     * @description
     *  - 指定されたファイルを削除する. フォルダは対象外
     *     処理に失敗は false返り値=false となる 
     */
    static public boolean deleteOneFile( String path ) {
        File f;
        if( path == null ) {
            return false;
        } else {
            f = new File(path);
            // A missing path returns false without attempting a delete.
            if( f.exists() == false ) {
                return false;
            }
        }
        return f.delete();
    }


    /**
     * フォルダなど削除
     * @param path フルパス
     * @return
     */
    static public boolean deleteDirOrFile( String path ) {
        File f;

        if( path != null ) {
            f = new File(path);
            return deleteDirOrFile(f);
        }
        else {
            return false;
        }
    }
    static public boolean deleteDirOrFile( File f ) 
    {
        if( f.isDirectory() ) {
            try {
                // Children are removed depth first, and the walk stops at the first failure,
                // leaving whatever was already deleted. If list() yields null, cs.length throws
                // and the catch turns it into false.
                String[] cs = f.list();
                for( int i=0 ; i<cs.length ; i++ ) {
                    if( deleteDirOrFile(new File(f,cs[i])) == false ) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        // For a plain file this is the only step. For a missing path it returns false.
        return f.delete();
    }


    /**
     * フォルダ・作成
     * @param path フルパス
     * @return
     */
    static public boolean makeDir(String path) 
    {
        File f;
        if( path != null ) {
            f = new File(path);
            // An already existing path also gives false, so false does not mean the folder is
            // absent.
            if( f.exists() == false ) {
                return f.mkdirs();
            }
        }
        return false;
    } 

    /**
     * ファイルorフォルダの存在チェック
     * @param path フルパス
     * @return true 存在する(ファイル,フォルダ問わず)
     *         false 存在しない
     */
    static public boolean isExist( String path ) {
        boolean result = false;
        if( path != null ) {
            File f = new File(path);
            result = f.exists();
        }
        return result;
    }
    
    /**
     * フォルダ存在チェック
     * @param path フルパス
     * @return true /有り
     *         false/なし
     */
    static public boolean isDir( String path ) {

        if( path != null ) {
            File f = new File(path);
            return f.isDirectory();
        } else {
            return false;
        }
    }

    
    /**
     * ファイル存在チェック
     * @param path フルパス
     * @return true /ファイル有り
     *         false/ファイルなし
     *         
     */
    static public boolean isFile( String path ) { 

        if( path != null ) {
            File f = new File(path);
            return f.isFile();
        } else {
            return false;
        }
    }

    
    /** 
     * 拡張子の判定
     * @param str ファイルの名前orフルパス
     * @oaram eStr 拡張子
     * @return true :同じ拡張子...ext=eStr
     *         false:以外     ...ext!=eStr
     */
    static public boolean isEqualExt( String str, String eStr ) {
        if(  (str != null) && (eStr != null) ) {
            String ext = splitPath_ext( str );
            if( ext != null ) {
                return eStr.equalsIgnoreCase(ext);
            }
        }
        return false;
    }

    /** 
     * フルパス/ファイル名 から 拡張子を取り出す
     * @param path フルパス/ファイル名
     * @return   拡張子
     *           取れない場合null値を返す
     *
     * フルパス/ファイル名 とは
     *   フォルダ名     "c:/temp/image/"
     *   ファイル名     "test.png"
     *   フルパス名     "c:/temp/image/test.png"
     */
    static public String splitPath_ext( String path )
    {
        if( path == null ) {
            return null;
        }

        String ext = null;
        int    lenPath = path.length();  // パス長
        int    idxSlash= path.lastIndexOf(PATHSPLIT); //'/' 位置
        int    idxExt  = path.lastIndexOf(".");//'拡張子' 位置
        // idxSlash is -1 when there is no "/", so a bare file name passes. "c:/temp/test.png"
        // gives "png". "c:/temp.d/test" gives null because the dot comes before the last "/". "a."
        // gives "".
        if( (idxExt >= 0) && (idxSlash <= idxExt) ) {
            // '・'と'/'を検出かつ、'・'が'/'の後ろにある → OK
            ext = path.substring( idxExt+1, lenPath );
        }
    
        return ext;
    }


    /** 
     * ファイルのフルパス/ファイル名 から ファイル名を取り出す
     * @param path フルパス/ファイル名
     * @return ファイル名('.','/'を除く)
     *         取れない場合null値を返す
     */
    static public String splitPath_fname(String path)
    {
        if( path == null ) {
            return null;
        }

        String fname= null;
        int    lenPath = path.length();  // パス長
        int    idxSlash= path.lastIndexOf(PATHSPLIT); //'/' 位置
        int    idxExt  = path.lastIndexOf(".");       //'拡張子' 位置
        int    st      = 0;
        int    fi      = lenPath;

        if( idxSlash >= 0 ) {
            st = idxSlash+1;
        }
        // The last dot after the last slash ends the name. "c:/temp/test.png" gives "test", and
        // "c:/a.b/test" gives "test". ".png" gives null.
        if( idxExt > idxSlash ) {
            fi = idxExt;
        }
        if( st < fi ) {
            fname = path.substring( st, fi ); 
        }
    
        return fname;
    }
    
    /**
     * 最後のフォルダ名を取得
     * @param path "Root/branch/path/"
     * @return "path"
     */
    static public String splitPath_lastdir(String path)
    {
        if( path == null ) {
            return null;
        }

        String name = null;
        int    lenPath = path.length();  // パス長
        int    idxSlash= path.lastIndexOf(PATHSPLIT); //'/' 位置
        // Example "Root/branch/path/" (length 17): fi 16 equals the last "/", so fi becomes 15 and
        // the previous "/" is found at 11. The result is substring(12, 16) = "path". Without a
        // trailing "/", the last component is returned. "/" and "a/" give null.
        int    fi      = lenPath -1;

        if( idxSlash>=0 ) {

            if( idxSlash == fi ) {
                fi--;
                if( fi <= 0 ) {
                    return null;
                }
                idxSlash = path.lastIndexOf(ToolFilePath.PATHSPLIT, fi);
                if( idxSlash<0 ) {
                    return null;
                }
            }
            idxSlash++;
            fi++;

            return path.substring( idxSlash, fi );
        }

        return name;
    }


    /** 
     * ファイルパスから最後のファイル名を取り除く。
     * @param path フルパス/ファイル名
     * @return ファイルパス
     */
    static public String splitPath_path( String path )
    {
        if( path == null ) {
            return null;
        }

        String ans = null;
        int    idxSlash= path.lastIndexOf(PATHSPLIT); //'/' 位置
        if( idxSlash >= 0 ) {
            // The trailing "/" is excluded: "c:/temp/image/test.png" gives "c:/temp/image". A path
            // without "/" gives null.
            ans = path.substring( 0, idxSlash );
        }
        return ans;
    }

    
    /**
     * もし最後に'/'がなかったら付加する
     * @param orgpath はもとの文字列, addpath '/'
     */
    static public String addStrIfNot( String orgpath, String addpath ) {
        if( (orgpath != null) && (addpath != null) ) {
            int orgLen = orgpath.length();
            int addLen = addpath.length();
            // addpath is appended unless orgpath already ends with it. A last occurrence before
            // orgLen-addLen means it is not at the end. With "/": "c:/temp" becomes "c:/temp/",
            // "c:/temp/" is unchanged, and "" becomes "/".
            if( orgLen < addLen ) {
                orgpath = orgpath + addpath;
            } else {
                int idx = orgpath.lastIndexOf(addpath); // '/' 位置
                if( idx < 0 ) {
                    orgpath = orgpath + addpath;
                }
                else if( idx < (orgLen-addLen) ) {
                    orgpath = orgpath + addpath;
                }
            }    
        }
        
        return orgpath;
    }

    /**
     * 2つのファイルパス名を連結する
     */
    static public String connectPath( String path1, String path2 ) {
        String ret = null;

        if( (path1 != null) && (path2 != null) ) {
            // ret now ends in "/", so only one leading "/" of path2 is dropped. "a" + "/b" gives
            // "a/b", while "a/" + "//b" gives "a//b".
            ret = addStrIfNot( path1, PATHSPLIT );

            // path2[0]==(char)PATHSPLIT (char'/') ,
            // path1の末尾にも'/'があるので, 片一方を取り除く
            if( path2.indexOf(PATHSPLIT) == 0 ) {
                ret += path2.substring(1);
            } else {
                ret += path2;
            }
        }
        return ret;
    }

    
    /**
     * SDCARDトップフォルダパス取得
     * @return sdcard top path
     */
    static public String getSdcardPath() {
        // java.io.File drops a trailing separator, so add "/" before handing this to setPath() for
        // getNewFilePath().
        return Environment.getExternalStorageDirectory().getPath();
    }
    
    
    /**
     * ディレクトリ内のファイルを削除する
     * @param path フォルダパス
     * @return 常に0
     */
    static public int clearDirFiles( String path ) {
        ToolDbg.logout( "clearDirFiles "+path );

        if(path == null) {
            return 0;
        }

        try {
            File dir  = new File(path);
            File[] files;
            files = dir.listFiles();
            // Only direct entries are deleted, and each delete result is ignored. Non-empty
            // subfolders stay. A missing folder makes listFiles() null; the resulting exception is
            // caught and 0 is still returned.
            for( int i=files.length-1; i>=0; i-- ) {
                File file = files[i];
                if( file != null ) {
                    file.delete();
                }
            }

        } catch (Exception e) {
            ToolDbg.logout( "Exception! clearDirFiles" );
        }
        return 0;
    }

}
