/*
 * Describes one playlist entry: the source path, which is also its identity, DSD stream properties
 * and length, a nested output setting, a destination file and an error code. Entries compare by
 * source path alone, through checkId and the static isEqual, so two entries with the same path
 * count as the same item. serialize writes the flat fields under "PlayData" plus an index, then
 * nests the output setting inside that same section before closing it.
 */
package jp.gr.java_conf.appdev.playlist;

import jp.gr.java_conf.appdev.audiolib.DefAudio;
import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.Serializer;

//==================================================
// 再生データ
//==================================================
public class PlayData {
	public String mPathSrc;
	public int mDsdFormat;
	public int mDsdSampleRate;
	public int mDsdChannel;
	public long mLengthMs;

	public OutputSetting mOutputSetting;
	public String mDstFile;
	public int mErrorCode;

	public PlayData() {
		mPathSrc = null;
		mDsdFormat = DefAudio.DSDDEC_Format_UNKNOWN;
		mDsdSampleRate = 0;
		mDsdChannel = 0;
		mLengthMs = 0;
		mOutputSetting = new OutputSetting();
		mDstFile = null;
		mErrorCode = Def.ERROR_UNKNOWN;
	}

	/**
	 * The id is the source path, which PlayListMgr stores as its current entry and searches by.
	 */
	public String getId() {
		return mPathSrc;
	}

	public boolean checkId(String id) {
		return Funcs.isEqual(this.getId(), id);
	}

	/**
	 * Returns the file-name part of the source path from Funcs.getFname, or an empty string when
	 * that yields null, so callers such as the notification title never get null.
	 */
	public String getName() {
		String name  = Funcs.getFname(mPathSrc);
		if( name == null ) {
			name = "";
		}
		return name;
	}

	public void setDefault() {
		mPathSrc = null;
		mDsdFormat = DefAudio.DSDDEC_Format_UNKNOWN;
		mDsdSampleRate = 0;
		mDsdChannel = 0;
		mLengthMs = 0;
		mOutputSetting.setDefault();
		mDstFile = null;
		mErrorCode = Def.ERROR_UNKNOWN;
	}

	public boolean serialize(Serializer serializer, int id) { 
		if( serializer == null ) return false;
		serializer.in("PlayData" + id); 
		if( serializer != null ) {
			if( serializer.isRead() ) {
				// Resetting first means each getter below is given the just-reset default as its
				// fallback value.
				this.setDefault();
				this.mPathSrc   = serializer.getStr("mPathSrc",   mPathSrc); 
				this.mDsdFormat = serializer.getInt("mDsdFormat", mDsdFormat); 
				this.mDsdSampleRate = serializer.getInt("mDsdSampleRate", mDsdSampleRate); 
				this.mDsdChannel = serializer.getInt("mDsdChannel", mDsdChannel); 
				this.mLengthMs = serializer.getLong("mLengthMs", mLengthMs); 
				this.mDstFile = serializer.getStr("mDstFile", mDstFile); 
				this.mErrorCode = serializer.getInt("mErrorCode", mErrorCode); 
			} else {
				serializer.putStr("mPathSrc",   this.mPathSrc); 
				serializer.putInt("mDsdFormat", this.mDsdFormat); 
				serializer.putInt("mDsdSampleRate", this.mDsdSampleRate); 
				serializer.putInt("mDsdChannel", this.mDsdChannel); 
				serializer.putLong("mLengthMs", this.mLengthMs); 
				serializer.putStr("mDstFile", this.mDstFile); 
				serializer.putInt("mErrorCode", this.mErrorCode); 
			}
		}
		// Runs for both read and write after the flat fields, so the output setting is stored as
		// the nested section "DstSt1" inside this entry's section and is read back in the same
		// order.
		this.mOutputSetting.serialize(serializer , 1);
		serializer.out();
		return true; 
	}

	/**
	 * Returns false when either argument is null, even when both are; otherwise returns true only
	 * when the two source paths match.
	 */
	public static boolean isEqual(PlayData data1, PlayData data2) {
		boolean ret = false;
		if( data1 == null || data2 == null ) return ret;
		ret = data1.checkId( data2.getId() );
		return ret;
	}

}
