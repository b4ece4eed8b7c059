/*
 * Turns audio metadata and decode-setting codes into display strings, resource ids and numbers for
 * the player UI. PlayData fields go through getDsdTimeInfo and getDsdFormatInfo. The format line
 * is built from getDsdTypeStr, getSampleRateStr in DSD mode and getChannelsStr. Raw DSD sample
 * rates are sorted into DefAudio rate classes by getDsdType, which getDsdFileIconId uses to choose
 * an icon. The dsdDestSetting2 methods and getDsdDecSettingStr translate the Def.DSD_DEC_SETTING
 * codes. Unrecognised inputs give 0, an empty string, WAVE or the unknown rate class, never an
 * exception.
 */
package jp.gr.java_conf.appdev.common;

import android.content.Context;

import jp.gr.java_conf.appdev.audiolib.DefAudio;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.Tools;

//------------------------------------------------------------
//  表示文字列・リソースIDの取得
//------------------------------------------------------------

public class ResGetter{

    public static final String STR_DSF = "DSF";
    public static final String STR_SPACE1 = " ";
    public static final String STR_DFF = "DFF";
    public static final String STR_SPACE2 = "  ";
    public static final String STR_SLASH = "/";
    public static final String STR_SLASH_SP = " / ";
    public static final String STR_VOID = "";



    public static String getDsdTimeInfo(PlayData playData, long time){
        // A negative time means no elapsed position is shown, only the total length. Otherwise the
        // result is "elapsed/total".
        if (time < 0){
            return Funcs.getTimeStr(playData.mLengthMs, false);
        }else {
            return Funcs.getTimeStr(time, false) + STR_SLASH + Funcs.getTimeStr(playData.mLengthMs, false);
        }
    }

    public static String getDsdFormatInfo(PlayData playData){
        return getDsdFormatInfo(playData.mDsdSampleRate,
                playData.mDsdChannel,
                playData.mLengthMs,
                playData.mDsdFormat);
    }

    public static String getDsdFormatInfo(int dsdSampleRate,
                                          int dsdChannel,
                                          long lengthMs,
                                          int dsdFormat){

        // The parts are joined with two spaces. For example, DSF at 2822400 Hz in 2 channels gives
        // "DSF  2.8MHz  2ch"; lengthMs does not appear in the result.
        String str;
        str = getDsdTypeStr(dsdFormat) + STR_SPACE2;
        str = str + getSampleRateStr(dsdSampleRate, 1) + STR_SPACE2;
        str = str + getChannelsStr(dsdChannel);

        return str;
    }

    //-----------------------------------------------------------
    public static String getSampleRateStr(int sampleRate, int info){
        //パターンをいくつか用意する
        switch (info){
            case 1:         //ＤＳＤ
                // Truncates to 100 kHz steps, then shows MHz with one decimal. For example,
                // 2822400 becomes 28, shown as "2.8MHz".
                return String.format("%.1fMHz", (sampleRate / 100000) / 10.0f);

            case 2:         //ＰＣＭ時
            case 3:
            {
                // Truncates to 100 Hz steps and drops the decimal when it is zero. For example,
                // 48000 gives 480, shown as "48KHz", and 44100 gives 441, shown as "44.1KHz".
                int s = sampleRate / 100;
                if ((s % 10) == 0){
                    return Integer.toString(s/10) + "KHz";
                }else{
                    return String.format("%.1fKHz", s / 10.0f);
                }
            }

            default:
                // Any other info value shows the raw rate in Hz.
                return Integer.toString(sampleRate) + "Hz";
        }
    }

    public static String getChannelsStr(int dsdChannel){
        return Integer.toString(dsdChannel) + "ch";
    }

    public static String getBitsStr(int bit){
        return Integer.toString(bit) + "bit";
    }


    /**
     * Returns 0 when the rate matches none of the three DSD classes.
     */
    public static int getDsdFileIconId(PlayData playData) {
        int id = 0;

        switch (getDsdType(playData.mDsdSampleRate)) {
            case DefAudio.DSDSAMPLERATE_28:
                id = R.drawable.icon_dsd_28;
                break;
            case DefAudio.DSDSAMPLERATE_56:
                id = R.drawable.icon_dsd_56;
                break;
            case DefAudio.DSDSAMPLERATE_112:
                id = R.drawable.icon_dsd_112;
                break;
            default:
                break;
        }
        return id;
    }

    // サンプリングレートからDSDの種類を求める
    public static int getDsdType(int dsdSampleRate){
        // Matches the rate truncated to kHz. For example, 2822400 becomes 2822, 5644800 becomes
        // 5644 and 11289600 becomes 11289. Any other rate gives DSDSAMPLERATE_UNKNOWN.
        int sr = dsdSampleRate / 1000;

        int srOrg = DefAudio.DSDSAMPLERATE_UNKNOWN;

        if (sr == 2822){
            srOrg = DefAudio.DSDSAMPLERATE_28;
        }
        if (sr == 5644){
            srOrg = DefAudio.DSDSAMPLERATE_56;
        }
        if (sr == 11289){
            srOrg = DefAudio.DSDSAMPLERATE_112;
        }

        return srOrg;
    }


    //-------------------------------------------------------
    //  変換設定文字列化
    public static String  getDsdDecSettingStr(Context context, int dsdDstSetting) {

        int idR = 0;

        switch (dsdDstSetting) {
            case Def.DSD_DEC_SETTING_WAV_176400HZ_24BIT:
                idR = R.string.format_wav_176400hz_24bit;
                break;
            case Def.DSD_DEC_SETTING_WAV_22050HZ_16BIT:
                idR = R.string.format_wav_22050hz_16bit;
                break;
            case Def.DSD_DEC_SETTING_WAV_352800HZ_24BIT:
                idR = R.string.format_wav_352800hz_24bit;
                break;
            case Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT:
                idR = R.string.format_wav_44100hz_16bit;
                break;
            case Def.DSD_DEC_SETTING_WAV_705600HZ_24BIT:
                idR = R.string.format_wav_705600hz_24bit;
                break;
            case Def.DSD_DEC_SETTING_OGG_44100HZ_16BIT:
                idR = R.string.format_ogg_44100hz_16bit;
                break;

        }

        // An unlisted setting has no resource, so an empty string is returned.
        if (idR != 0) {
            return Tools.getResString(idR, context);
        }else{
            return "";
        }
    }

    //ＤＳＤ変換設定からオーディオタイプへ
    static public int dsdDestSetting2AudioType(int dstSetting) {
        int type;

        // Only the OGG setting maps to OGG; every other code, including unknown ones, maps to
        // WAVE.
        switch (dstSetting) {
            case Def.DSD_DEC_SETTING_OGG_44100HZ_16BIT:
                type = DefAudio.AUDIOTYPE_OGG;
                break;

            default:
                type = DefAudio.AUDIOTYPE_WAVE;
                break;
        }

        return type;
    }




    //dst設定からサンプリングレートを変換
    static public int dsdDestSetting2SampleingRate(int dstSetting) {
        int type = 0;

        // Unlisted settings give a rate of 0.
        switch (dstSetting) {
            case Def.DSD_DEC_SETTING_WAV_176400HZ_24BIT:
                type = 176400;
                break;
            case Def.DSD_DEC_SETTING_WAV_22050HZ_16BIT:
                type = 22050;
                break;
            case Def.DSD_DEC_SETTING_WAV_352800HZ_24BIT:
                type = 352800;
                break;
            case Def.DSD_DEC_SETTING_WAV_705600HZ_24BIT:
                type = 705600;
                break;
            case Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT:
                type = 44100;
                break;
            case Def.DSD_DEC_SETTING_OGG_44100HZ_16BIT:
                type = 44100;
                break;

        }

        return type;
    }

    static public int dsdDestSetting2Bit(int dstSetting) {
        int type = 0;

        // Unlisted settings give a bit depth of 0.
        switch (dstSetting) {
            case Def.DSD_DEC_SETTING_WAV_176400HZ_24BIT:
            case Def.DSD_DEC_SETTING_WAV_352800HZ_24BIT:
            case Def.DSD_DEC_SETTING_WAV_705600HZ_24BIT:
                type = 24;
                break;

            case Def.DSD_DEC_SETTING_WAV_22050HZ_16BIT:
            case Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT:
                type = 16;
                break;
            case Def.DSD_DEC_SETTING_OGG_44100HZ_16BIT:
                type = 16;
                break;

        }

        return type;
    }

    public static String getDsdTypeStr(int dsdType){
        String str = "";
        // Formats other than DSF and DFF give an empty string, so getDsdFormatInfo then starts
        // with the two spaces.
        switch (dsdType){
            case DefAudio.DSDDEC_Format_DSF:
                str = STR_DSF;
                break;

            case DefAudio.DSDDEC_Format_DFF:
                str = STR_DFF;
                break;
        }

        return str;
    }
}
