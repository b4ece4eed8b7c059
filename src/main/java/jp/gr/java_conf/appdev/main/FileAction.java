/*
 * Opens a local file in another app. The File is turned into a content URI through FileProvider, a
 * MIME type is looked up from its extension, and an ACTION_VIEW intent is started with read and
 * write grants on that URI. open returns false instead of throwing when the file or context is
 * missing, the URI cannot be built, or starting the activity fails.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileAction {

    /**
     * The authority is the package name plus ".fileprovider", or null when the context or package
     * name is null.
     */
    private static String getProviderPath(Context context) {
        String ret = null;
        if (context != null) {
            String pName = context.getPackageName();
            if (pName != null) {
                ret =  pName + ".fileprovider";
            }
        }
        return ret;
    }

    public static boolean open(Context context, File fileObj) {
        boolean ret = true;

        if (fileObj != null) {
            String providerPath = getProviderPath(context);
            if (providerPath != null) {
                String mimeType = getFileMimeType(fileObj);

                Uri fileUri = null;
                try {
                    // getUriForFile throws when the file lies outside the paths the provider
                    // exposes, and that case returns false.
                    fileUri = FileProvider.getUriForFile(context, providerPath, fileObj);
                } catch (Exception e) {
                    fileUri = null;
                }

                if (fileUri != null) {
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // mimeType may be null when the extension is missing or unknown.
                        it.setDataAndType(fileUri, mimeType);
                        context.startActivity(it);
                    } catch (Exception e) {
                        ret = false;
                    }
                } else {
                    ret = false;
                }

            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public static String getFileMimeType(File fileObj) {
        String ret = null;
        do {
            if (fileObj == null) {
                break;
            }

            String filePath = fileObj.getAbsolutePath();

            String ext = get_ext(filePath);
            if (ext != null) {
                // Lowercased before lookup, so "A.DSF" and "a.dsf" give the same type.
                ext = ext.toLowerCase();
                try {
                    ret = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                } catch (Exception e) {
                    ret = null;
                }
                break;
            }

        } while (false);

        return ret;
    }

    public static String get_ext(String path) {
        String ret = null;
        do {
            if (path == null) {
                break;
            }

            int pathLength = path.length();
            int idxSep = path.lastIndexOf("/");
            int idxExp = path.lastIndexOf(".");
            // The last dot must come after the last slash. For example, "/a/b.dsf" gives "dsf",
            // "/a.b/c" gives null, "x.txt" gives "txt", and "/a/b." gives an empty string.
            if ((idxExp >= 0) && (idxSep <= idxExp)) {
                ret = path.substring(idxExp + 1, pathLength);
                break;
            }
        } while (false);
        return ret;
    }
}
