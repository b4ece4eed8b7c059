/*
 * Keeps the ordered list of PlayData entries, the current entry's id, a loop mode, a play flag and
 * the playback PCM format, and persists them in a Serializer store and section both named
 * "PlayListMgr". The current entry is tracked by id rather than index, so lookups scan the list
 * for a matching source path. moveNext picks the following entry from the loop mode, a direction
 * and whether the move was manual, then stores the result as the new current id. load and save
 * include the list; the OnlyParam variants handle only the scalar settings and the PCM format.
 */
package jp.gr.java_conf.appdev.playlist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.audiolib.DefAudio;
import jp.gr.java_conf.appdev.audiolib.PCMFormat;
import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDbg;

//==================================================
// 再生リスト管理
//==================================================
public class PlayListMgr {
	/**
	 * Entries are held in play order; add rejects null but allows duplicates, and searches return
	 * the first entry whose id matches.
	 */
	private List<PlayData> mPlayDataList;
	private String mCurrentDataId;
	private int mLoopType;
	private boolean mPlayFlag;
	private PCMFormat mPCMFormatPlay;
	private Context mContext;

	public PlayListMgr(Context context) {
		mPlayDataList = new ArrayList<PlayData>();
		mCurrentDataId = null;
		mLoopType = DefAudio.LOOP_LIST;
		mPlayFlag = true;
		mPCMFormatPlay = new PCMFormat();
		mContext = context;
	}

	private Context getContext() {
		return mContext;
	}

	public boolean isPlay() {
		return mPlayFlag;
	}

	public PCMFormat getPCMFormatPlay() {
		return mPCMFormatPlay;
	}

	public void setPlay(boolean flag) {
		mPlayFlag = flag;
	}

	public List<PlayData> getPlayDataList() {
		return mPlayDataList;
	}

	public boolean add(PlayData data) {
		boolean ret = false;
		if( data == null ) return ret;
		ret = mPlayDataList.add(data);
		return ret;
	}

	public void clear() {
		mPlayDataList.clear();
	}

	public boolean remove(PlayData data) {
		boolean ret = false;
		if( data == null ) return ret;
		ret = mPlayDataList.remove(data);
		return ret;
	}

	/**
	 * The current id is read and written under the same lock that moveTop and moveNext hold, so
	 * those moves see a consistent value.
	 */
	synchronized public String getCurrentDataId() {
		return mCurrentDataId;
	}

	synchronized public void setCurrentDataId(String id) {
		mCurrentDataId = id;
	}

	public int size() {
		return mPlayDataList.size();
	}

	/**
	 * Returns null instead of throwing for an out-of-range index; moveNext relies on this when it
	 * asks for index + 1 past the last entry.
	 */
	public PlayData get(int idx) {
		PlayData ret = null;
		if( idx < 0 || idx >= this.size() ) return ret;
		ret = mPlayDataList.get(idx);
		return ret;
	}

	/**
	 * Linear scan that returns the index of the first entry whose id equals id, or -1 when id is
	 * null or nothing matches.
	 */
	public int searchByDataId(String id) {
		int ret = -1;
		if( id == null ) return ret;
		for(int i1 = 0; i1 < this.size(); i1++) {
			PlayData data = this.get(i1);
			if( data == null ) continue;
			if( !data.checkId(id) ) continue;
			ret = i1;
			break;
		}
		return ret;
	}

	public PlayData getByDataId(String id) {
		PlayData ret = null;
		if( id == null ) return ret;
		for(int i1 = 0; i1 < this.size(); i1++) {
			PlayData data = this.get(i1);
			if( data == null ) continue;
			if( !data.checkId(id) ) continue;
			ret = data;
			break;
		}
		
		return ret;
	}

	/**
	 * Null when there is no current id or when the id no longer matches any entry, for example
	 * after that entry was removed.
	 */
	public PlayData getCurrentData() {
		PlayData ret = null;
		ret = this.getByDataId(this.getCurrentDataId());
		return ret;
	}

	/**
	 * Makes the first entry current and returns its id; on an empty list it returns null and
	 * leaves the current id unchanged.
	 */
	synchronized public String moveTop() {
		String ret = null;
		PlayData data = this.get(0);
		if( data != null ) {
			this.setCurrentDataId(data.getId());
			ret = this.getCurrentDataId();
		}
		return ret;
	}

	/**
	 * dir >= 0 steps forward and a negative dir steps back. Whatever is computed, null included,
	 * becomes the new current id at the end, so a call that finds no target clears the current
	 * entry.
	 */
	synchronized public String moveNext(int dir, boolean fManual) { 
		ToolDbg.logout("moveNext( " + dir + " , " + fManual + " )");  
		String ret = null;
		ToolDbg.logout("moveNext size " + this.size());  
		if( this.size() > 0 ) {
			// With the play flag off, dir and the loop mode are ignored and the entry after the
			// current one is returned. Example: with size 3 and current index 2, get(3) gives
			// null.
			if( !this.isPlay() ) {
				ToolDbg.logout("moveNext !isPlay()");  
				int index = this.searchByDataId(this.getCurrentDataId());
				ToolDbg.logout("moveNext index = " + index);  
				if( index >= 0 ) {
					PlayData data = this.get(index + 1);
					if( data != null ) {
						ret = data.getId();
					}
				}
			} else {
				int index = this.searchByDataId(this.getCurrentDataId());
				ToolDbg.logout("moveNext index = " + index);
				// When the current id is not in the list, the first entry becomes current
				// regardless of dir and the loop mode.
				if( index < 0 ) {
					PlayData data = this.get(0);
					if( data != null ) {
						this.setCurrentDataId(data.getId());
						ret = this.getCurrentDataId();
					}
				} else {
					boolean fMove = false;
					boolean fRoop = false;
					ToolDbg.logout("moveNext mLoopType = " + mLoopType);
					// fMove means step to a neighbour and fRoop means wrap at the ends. LOOP_NONE
					// moves only on manual moves. LOOP_LIST always moves but wraps only when the
					// move is manual, so automatic play stops after the last entry. LOOP_ONE
					// repeats the current entry unless the move is manual. LOOP_ALL always moves
					// and wraps. LOOP_RANDOM draws a random index when the move is automatic,
					// possibly the current one. Any other mode sets neither flag and yields null.
					switch( mLoopType ) {
					case DefAudio.LOOP_NONE:
						if( fManual ) {
							fRoop = true;
							fMove = true;
						}
						break;
					case DefAudio.LOOP_LIST:
						fMove = true;
						if( fManual ) {
							fRoop = true;
						}
						break;
					case DefAudio.LOOP_ONE:
						if( fManual ) {
							fRoop = true;
							fMove = true;
						} else {
							ret = this.getCurrentDataId();
						}
						break;
					case DefAudio.LOOP_ALL:
						fRoop = true;
						fMove = true;
						break;
					case DefAudio.LOOP_RANDOM:
						if( fManual ) {
							fRoop = true;
							fMove = true;
						} else {
							// Math.random() lies in [0,1), so r is in 0..size-1; with size 4, a
							// draw of 0.9 gives r = 3.
							int r = (int)( Math.random() * this.size() );
							PlayData data = this.get(r);
							if( data != null ) {
								ret = data.getId();
							}
						}
						break;
					}
					ToolDbg.logout("moveNext ret (1) = " + ret);
					if( ret == null ) {
						ToolDbg.logout("moveNext fMove = " + fMove);  
						if( fMove ) {
							// Example: with size 3, index 2 and dir 1, the new index is 3; with
							// wrapping it becomes 0, and without wrapping the move is invalid and
							// the result is null. Index 0 with dir -1 wraps to 2.
							int new_index = 0;
							if( dir >= 0 ) {
								new_index = 1;
							} else {
								new_index = -1;
							}
							new_index = index + new_index;
							ToolDbg.logout("moveNext index(new) = " + new_index); 
							ToolDbg.logout("moveNext fRoop = " + fRoop);
							// 範囲外かつループなしの場合は移動先なし
							boolean fValid = true;
							if( fRoop ) {
								if( new_index < 0 ) {
									new_index = this.size()-1; 
								} else if( new_index >= this.size() ) {
									new_index = 0;
								}
							} else {
								if( new_index < 0 || new_index >= this.size() ) {
									fValid = false;
								}
							}
							if( fValid ) {
								ToolDbg.logout("moveNext index(2) = " + new_index);
								PlayData data = this.get(new_index);
								ToolDbg.logout("moveNext data = " + data);
								if( data != null ) {
									ret = data.getId();
								}
							}
						}
					}
				}
			}
		}
		// The result is stored even when it is null, so reaching the end of the list, or an
		// unknown mode, clears the current entry.
		this.setCurrentDataId(ret);
		ToolDbg.logout("moveNext -end-> " + ret);
		return ret;
	}

	/**
	 * When withList is false the entries are kept, which is how the OnlyParam load resets only the
	 * settings.
	 */
	public void setDefault(boolean withList) {
		if( withList ) {
			mPlayDataList.clear();
		}
		mCurrentDataId = null;
		mLoopType = DefAudio.LOOP_LIST;
		mPlayFlag = true;
		mPCMFormatPlay.reset();
	}

	/**
	 * The four wrappers differ only in direction and whether the entry list is included.
	 */
	public boolean saveOnlyParam() {
		return this.serialize(this.getContext(), false, false);
	}

	public boolean save() {
		return this.serialize(this.getContext(), false, true);
	}

	public boolean loadOnlyParam() {
		return this.serialize(this.getContext(), true, false);
	}

	public boolean load() {
		return this.serialize(this.getContext(), true, true);
	}

	/**
	 * Returns false for a null context or a failed open; close is called only after a successful
	 * open.
	 */
	private boolean serialize(Context context, boolean isRead, boolean withList) { 
		boolean ret = true;
		if( context == null ) return false;
		Serializer serializer = new Serializer(context);

		if( serializer.open(isRead, "PlayListMgr") ) {
			ret = this.serialize(serializer, withList);
			serializer.close();
		} else {
			ret = false;
		}
		return ret;
	}

	private boolean serialize(Serializer serializer, boolean withList) {
		if( serializer == null ) return false;
		serializer.in("PlayListMgr"); 
		if( serializer != null ) {
			if( serializer.isRead() ) {
				// With withList true this also empties the list, so loaded entries are not
				// appended to the old ones.
				this.setDefault(withList);
				if( withList ) {
					// The stored count decides how many indexed PlayData sections are read, with 0
					// passed as the fallback; indices match the order save wrote them in.
					int nnum = serializer.getInt("num", 0);
					for(int i1 = 0; i1 < nnum; i1++) {
						PlayData data = new PlayData();
						data.serialize(serializer, i1);
						mPlayDataList.add(data);
					}
				}
				this.mCurrentDataId = serializer.getStr("mCurrentDataId", mCurrentDataId); 
				this.mLoopType = serializer.getInt("mLoopType", mLoopType); 
				this.mPlayFlag = serializer.getBool("mPlayFlag", mPlayFlag); 
			} else {
				if( withList ) {
					int nnum = this.size();
					serializer.putInt("num", nnum); 
					for(int i1 = 0; i1 < nnum; i1++) {
						PlayData data = this.get(i1);
						if( data != null ) {
							data.serialize(serializer, i1);
						}
					}
				}
				serializer.putStr("mCurrentDataId", this.mCurrentDataId); 
				serializer.putInt("mLoopType", this.mLoopType); 
				serializer.putBool("mPlayFlag", this.mPlayFlag); 
			}
		}
		// Sits outside the read/write branch, so the PCM format is stored as section 1 in every
		// variant, the OnlyParam ones included.
		this.mPCMFormatPlay.serialize(serializer, 1);
		serializer.out();
		return true; 
	}

}
