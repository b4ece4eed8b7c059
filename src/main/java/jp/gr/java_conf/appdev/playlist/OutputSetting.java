/*
 * Holds one output target: a destination path and an output type, which defaults to
 * Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT with no path. serialize reads or writes both values inside
 * a section named "DstSt" plus the caller's id. Before a read it resets the fields and passes them
 * to the getters as fallback values. copy also resets first, so a null source leaves the defaults.
 */
package jp.gr.java_conf.appdev.playlist;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.Tools;

//==================================================
// 再生時の出力/変換設定データ
//==================================================
public class OutputSetting {
	public String mPathDst;
	public int mDstType;

	public OutputSetting() {
		this.setDefault();
	}

	public void setDefault() {
		mPathDst = null;
		mDstType = Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT;
	}

	public boolean serialize(Serializer serializer, int id) { 
		if( serializer == null ) return false;
		serializer.in("DstSt" + id); 
		if( serializer != null ) {
			if( serializer.isRead() ) {
				this.setDefault();
				this.mPathDst = serializer.getStr("mPathDst", mPathDst); 
				this.mDstType = serializer.getInt("mDstType", mDstType);
			} else {
				serializer.putStr("mPathDst",   this.mPathDst); 
				serializer.putInt("mDstType", this.mDstType); 
			}
		}
		serializer.out();
		return true; 
	}

	public void copy(OutputSetting src) {
		this.setDefault();
		if( src != null ) {
			this.mPathDst = Tools.copyStr(src.mPathDst);
			this.mDstType = src.mDstType;
		}
	}

}
