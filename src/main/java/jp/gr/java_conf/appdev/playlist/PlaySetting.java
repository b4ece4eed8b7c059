/*
 * Creates a fixed array of OUTPUTSETTING_NUM output settings and fills each slot with a fresh
 * default OutputSetting, so no slot is null.
 */
package jp.gr.java_conf.appdev.playlist;

//==================================================
// 再生時の出力/変換設定データ
//==================================================
public class PlaySetting {

	private final static int OUTPUTSETTING_NUM = 3;
	private OutputSetting[] mOutputSettingList;

	public PlaySetting() {
		mOutputSettingList = new OutputSetting[OUTPUTSETTING_NUM];
		for(int i1 = 0; i1 < mOutputSettingList.length; i1++) {
			mOutputSettingList[i1] = new OutputSetting();
		}
	}

}
