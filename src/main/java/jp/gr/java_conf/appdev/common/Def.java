/*
 * Constants shared across the app. They cover activity request codes, command codes, view and
 * thread-function types, decode-output settings, file-dialog types, intent extra keys, menu ids,
 * error codes and a button height. Only their identity matters to the code here. The
 * DSD_DEC_SETTING codes are not sample rates themselves; ResGetter maps them to a rate, bit depth,
 * audio type and display string. SIZE_BTNHEIGHT is a density-independent height that ButtonListMgr
 * multiplies by the screen density.
 */
package jp.gr.java_conf.appdev.common;

//------------------------------------------------------------

public class Def{
    /**
     * Request codes for activity results and permission requests. Each is a distinct value so the
     * results can be told apart.
     */
    public final static int REQCODE_SELECTFOLDER = 100;
    public final static int REQCODE_SETTINGS = 110;
    public final static int REQCODE_PERMISSION_WRITEEXTERNALSTORAGE = 130;

    public final static int COMMAND_UNKNOWN = 0;            //未定義

    /**
     * Command codes that share one integer space. A handler switching on them needs each to be
     * unique to tell them apart.
     */
    public final static int COMMAND_PREAPP = 77;
    public final static int COMMAND_ENDAPP = 150;
    public final static int COMMAND_INVALIDATE = 200;

    public final static int COMMAND_SHOWVIEW = 170;
    public final static int COMMAND_SHOWPROGRESS = 180;

    public final static int COMMAND_INITAPP = 100;
    public final static int COMMAND_INITAPP2 = 110;

    public final static int COMMAND_CHANGESRC = 210;

    public final static int COMMAND_SHOWTOAST = 250;

    public final static int COMMAND_ASK_ANDDEL_DSTFILE = 230;


    public final static int COMMAND_PLAY = 300;
    public final static int COMMAND_STOP = 310;
    public final static int COMMAND_SETPAUSE = 330;
    public final static int COMMAND_SEEK = 350;
    public final static int COMMAND_MOVEPLAYLISTPOS = 400;




    public final static int COMMAND_REQGDPR = 777;


    public final static int COMMAND_GETSTATE = 370;
    public final static int COMMAND_GETCURRENTDATAID = 380;
    public final static int COMMAND_GETCURRENTPOS = 380;


    public final static int COMMAND_STARTACTIVITY = 500;
    public final static int COMMAND_ENDACTIVITY =510;

    public final static int COMMAND_ONPLAYING = 750;
    //プレイリスト更新
    public final static int COMMAND_UPDATEPLAYLIST = 700;
    public final static int COMMAND_UPDATECURRENT = 710;
    public final static int COMMAND_ENDTHREAD = 730;


    public final static int COMMAND_PLAYEND = 770;          //再生終了

    //---------------------------

    public final static int COMMAND_EXIT = 1000;

    /**
     * View-type codes, with 0 reserved as unknown.
     */
    public final static int VIEWTYPE_UNKNOWN = 0;        //未定義
    public final static int VIEWTYPE_PLAYLIST = 100;
    public final static int VIEWTYPE_FILEINFO = 110;
    public final static int VIEWTYPE_SETTING = 130;

    /**
     * Codes for background thread functions, with 0 reserved as unknown.
     */
    public final static int THREADFUNC_UNKNOWN = 0;       //未定義

    public final static int THREADFUNC_INITAPP = 100;
    public final static int THREADFUNC_SEARCHANDADDDSD = 130;

    // 変換設定の定義
    public final static int DSD_DEC_SETTING_WAV_44100HZ_16BIT = 100;
    /**
     * Decode-output settings. Every switch in ResGetter lists all six, and an unlisted code maps
     * to 0, an empty string or WAVE.
     */
    public final static int DSD_DEC_SETTING_WAV_176400HZ_24BIT = 1;
    public final static int DSD_DEC_SETTING_WAV_22050HZ_16BIT = 103;
    public final static int DSD_DEC_SETTING_WAV_352800HZ_24BIT = 3;
    public final static int DSD_DEC_SETTING_WAV_705600HZ_24BIT = 5;
    public final static int DSD_DEC_SETTING_OGG_44100HZ_16BIT = 178;

    //ファイルダイアログのタイプ
    public final static int FLISTTYPE_UNKNOWN = 0;
    /**
     * File-dialog modes, sent under KEY_FLISTTYPE.
     */
    public final static int FLISTTYPE_SRCFOLDERSEL = 1;
    public final static int FLISTTYPE_DSTFOLDERSEL = 2;

    //以下ファイルダイアログを呼び出す・呼び出されるインテントのパラメータのキー
    public final static String KEY_FLISTTYPE = "key_flisttype";
    public final static String KEY_DSDFILEDIR = "key_dsdfiledir";
    public final static String KEY_PATH = "key_path";

    public final static String ADMOB_PUB_CODE_THISAPP = "ca-app-pub-0000000000000000/0000000000";

    public final static boolean ADMOB_TESTMODE = false;        //TEST用のコード使用

    public final static int MENUID_OPEN = 1;
    public final static int MENUID_DELETE = 2;

    /**
     * Error codes, with 0 meaning success and -1 meaning an undefined error.
     */
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_ALREADYEXISTFILE = 3;
    public static final int ERROR_UNKNOWN = -1;          //未定義
    public static final int ERROR_ANY = 1;
    public static final int ERROR_NOTDISKSPACE = 5;
    public static final int ERROR_CANNOTWRITE = 7;


    public static final int  GDPRTEST = 0;

    /**
     * Button height in density-independent units. For example, it becomes 100 px at density 2.0 in
     * ButtonListMgr.
     */
    public static final int SIZE_BTNHEIGHT = 50;
}
