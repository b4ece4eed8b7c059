/*
 * Holds shared int codes for loop modes, audio container types, DSD file formats and DSD sample
 * rates, with -1 or 0 marking the unknown value in each group.
 */
package jp.gr.java_conf.appdev.audiolib;

public class DefAudio {

    // --------------------------------------------------
    // define

    public static final int LOOP_UNKNOWN 	= -1;
    /**
     * LOOP_NONE, LOOP_LIST and LOOP_ONE fit the bit pattern that LOOP_ALL combines, while
     * LOOP_RANDOM uses the next free bit, 4.
     */
    public static final int LOOP_NONE	 	= 0;
    public static final int LOOP_LIST 		= 1;
    public static final int LOOP_ONE 		= 2;
    public static final int LOOP_ALL 		= 3;	// = LOOP_ONE | LOOP_LIST
    public static final int LOOP_RANDOM 	= 4;

    public static final int AUDIOTYPE_UNKNOWN = -1;
    public static final int AUDIOTYPE_DSD = 1;
    public static final int AUDIOTYPE_WAVE = 2;
    public static final int AUDIOTYPE_OGG = 3;

    public static final int DSDDEC_Format_DFF = 0;
    public static final int DSDDEC_Format_DSF = 1;
    public static final int DSDDEC_Format_UNKNOWN = -1;


    public static final int DSDSAMPLERATE_UNKNOWN = 0;
    /**
     * Each rate is a multiple of 44100 Hz: 2822400 = 64 × 44100, 5644800 = 128 × 44100 and
     * 11289600 = 256 × 44100.
     */
    public static final int DSDSAMPLERATE_28 = 2822400;
    public static final int DSDSAMPLERATE_56 = 5644800;
    public static final int DSDSAMPLERATE_112 = 11289600;

    /**
     * The values 28, 56 and 112 match the leading digits of the three DSDSAMPLERATE_ rates.
     */
    public static final int DSD28 = 28;
    public static final int DSD112 = 112;
    public static final int DSD56 = 56;
    public static final int DSDUNKNOWN = 0;

}
