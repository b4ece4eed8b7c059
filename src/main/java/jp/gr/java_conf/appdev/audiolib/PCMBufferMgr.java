/*
 * Keeps a ring of 100 byte arrays that all share one size, so a producer can queue PCM blocks and
 * a consumer can take them in FIFO order. allocBuf must run before push, because slots start with
 * null arrays. push writes to the slot after mMostNewIndex. pop, pop(byte[]) and popAndPlay scan
 * forward from the slot after the newest one, which is the oldest position, and take the first
 * enabled slot. Every public method is synchronized on the instance.
 */
package jp.gr.java_conf.appdev.audiolib;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.player.PCMPlay;

public class PCMBufferMgr {

	public static class PCMBufffer {
		public byte[] mBuffer = null;
		public boolean mEnable = false;
	}

	/**
	 * The slot push wrote last; while it is -1 every pop variant returns nothing.
	 */
	public int mMostNewIndex = -1;
	public List<PCMBufffer> mPCMBuffferList = new ArrayList<>();
	public int mBufferNum = 100;

	public PCMBufferMgr() {
		for (int i = 0; i < mBufferNum; i++) {
			PCMBufffer l = new PCMBufffer();
			mPCMBuffferList.add(l);
		}
	}

	/**
	 * Clears the flags only; mMostNewIndex is kept, so the next push continues at the following
	 * slot.
	 */
	public synchronized void reset() {
		for (PCMBufffer l : mPCMBuffferList) {
			l.mEnable = false;
		}
	}

	/**
	 * Reallocates all slots only when slot 0's size differs from argSize and returns true only
	 * then; for example, allocBuf(4096) twice gives true, then false, with contents kept.
	 */
	public synchronized boolean allocBuf(int argSize) {
		boolean lRet = false;

		PCMBufffer l = mPCMBuffferList.get(0);

		if(l.mBuffer == null || l.mBuffer.length != argSize) {
			for (PCMBufffer b : mPCMBuffferList) {
				b.mBuffer = new byte[argSize];
				b.mEnable = false;
			}
			lRet = true;

			mMostNewIndex = -1;
		}

		return(lRet);
	}


	public synchronized boolean push(byte[] argBuf) {
		boolean lRet = true;

		int ln = mMostNewIndex;
		if (ln >= 0) {
			ln++;
		} else {
			ln = 0;
		}

		// Wraps around, so the push after slot 99 goes to slot 0.
		if (ln >= mPCMBuffferList.size()) {
			ln = 0;
		}
		mMostNewIndex = ln;

		PCMBufffer l = mPCMBuffferList.get(ln);
		// ByteBuffer.put throws BufferOverflowException if argBuf is longer than the slot; a
		// shorter argBuf leaves the slot's tail bytes from earlier data.
		copyByte(l.mBuffer, argBuf);

		// An enabled slot was never popped, so its unread block has just been replaced, and push
		// reports false.
		if (l.mEnable) {
			// enable エントリが上書きされている場合
			lRet = false;
		} else {
			l.mEnable = true;
		}

		return(lRet);
	}

	public synchronized byte[] pop() {
		if (mMostNewIndex >= 0) {
			int ln = mMostNewIndex;
			// Example: with newest = 2 and slots 1 and 2 enabled, the scan checks 3..99, then 0,
			// then 1 and returns slot 1, the older block; the scan ends after checking the newest
			// slot.
			do {
				ln++;
				if (ln >= mPCMBuffferList.size()) {
					ln = 0;
				}

				PCMBufffer l = mPCMBuffferList.get(ln);
				if (l.mEnable) {
					l.mEnable = false;
					// The slot's own array is returned, so a later push into this slot overwrites
					// what the caller holds.
					return(l.mBuffer);
				}
			} while (ln != mMostNewIndex);
		}

		return(null);
	}


	public synchronized boolean pop(byte[] argBuf) {
		boolean lRet = false;

		if (mMostNewIndex >= 0) {
			int ln = mMostNewIndex;
			do {
				ln++;
				if (ln >= mPCMBuffferList.size()) {
					ln = 0;
				}

				PCMBufffer l = mPCMBuffferList.get(ln);
				if (l.mEnable) {
					l.mEnable = false;
					// argBuf must be at least as long as the slot, or copyByte throws.
					copyByte(argBuf, l.mBuffer);
					lRet = true;
					break;
				}
			} while (ln != mMostNewIndex);
		}

		return(lRet);
	}

	public synchronized boolean popAndPlay(PCMPlay argPCMPlay) {
		boolean lRet = false;

		if (mMostNewIndex >= 0) {
			int ln = mMostNewIndex;
			do {
				ln++;
				if (ln >= mPCMBuffferList.size()) {
					ln = 0;
				}

				PCMBufffer l = mPCMBuffferList.get(ln);
				if (l.mEnable) {
					l.mEnable = false;
					// write runs while the lock is held, so push and the other pops wait until it
					// returns; then a pusher waiting for this buffer is woken.
					argPCMPlay.write(l.mBuffer, l.mBuffer.length);
					notifyAll();
					lRet = true;
					break;
				}
			} while (ln != mMostNewIndex);
		}

		return(lRet);
	}

	private static void copyByte(byte[] argDst, byte[] argSrc) {
		ByteBuffer lDst = ByteBuffer.wrap(argDst);
		lDst.put(argSrc, 0 , argSrc.length);
	}

}
