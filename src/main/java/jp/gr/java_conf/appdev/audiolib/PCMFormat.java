/*
 * Describes a PCM stream by sample rate, channel count and bit depth. set and the static isEnable
 * accept only positive rate and channel values with 8, 16, 24 or 32 bits, and a rejected set
 * leaves all three fields 0. serialize reads or writes the three fields inside a named section of
 * a Serializer, choosing direction by isRead, and copy duplicates another instance.
 */
package jp.gr.java_conf.appdev.audiolib;

import jp.gr.java_conf.appdev.tools.Serializer;

public class PCMFormat {
	public int mSampleRate = 0;
	public int mChannels = 0;
	public int mBit = 0;

	// set
	public boolean set(int argSampleRate, int argChannels, int argBit) {
		boolean lRet = false;
		do {
			// Resetting first means a rejected format leaves 0/0/0 rather than the previous
			// values.
			reset();
			if (!isEnable(argSampleRate, argChannels, argBit)) {
				break;
			}

			mSampleRate = argSampleRate;
			mChannels = argChannels;
			mBit = argBit;
			lRet = true;
		} while (false);
		return (lRet);
	}

	// reset
	public void reset() {
		mSampleRate = 0;
		mChannels = 0;
		mBit = 0;
	}

	public boolean isEnable() {
		return (isEnable(mSampleRate, mChannels, mBit));
	}

	public boolean isEqual(PCMFormat argFormat) {
		boolean lRet = false;
		do {
			if (argFormat == null) {
				break;
			}
			if (mSampleRate != argFormat.mSampleRate) {
				break;
			}
			if (mChannels != argFormat.mChannels) {
				break;
			}
			if (mBit != argFormat.mBit) {
				break;
			}
			lRet = true;
		} while (false);
		return (lRet);
	}

	public boolean serialize(Serializer argSer, int argIdx) {
		boolean lRet = false;
		do {
			if (argSer == null) {
				break;
			}
			// The section name carries the index, for example argIdx 2 gives "PCMFormat2"; out()
			// closes the section after either branch.
			argSer.in("PCMFormat" + argIdx);
			do {
				if (argSer == null) {
					break;
				}

				if (argSer.isRead()) {
					reset();
					// The values just reset to 0 are passed as getInt's second argument.
					mSampleRate = argSer.getInt("mSampleRate", mSampleRate);
					mChannels = argSer.getInt("mChannels", mChannels);
					mBit = argSer.getInt("mBit", mBit);
				} else {
					argSer.putInt("mSampleRate", mSampleRate);
					argSer.putInt("mChannels", mChannels);
					argSer.putInt("mBit", mBit);
				}
				lRet = true;
			} while (false);
			argSer.out();
		} while (false);
		return (lRet);
	}

	// copy
	public void copy(PCMFormat argFormat) {
		do {
			// A null argFormat leaves this object all zero.
			reset();
			if (argFormat == null) {
				break;
			}
			mSampleRate = argFormat.mSampleRate;
			mChannels = argFormat.mChannels;
			mBit = argFormat.mBit;
		} while (false);
	}

	// -----
	// Subroutine
	//

	// isEnable
	public static boolean isEnable(int argSampleRate, int argChannels, int argBit) {
		boolean lRet = false;
		do {
			// For example (44100, 2, 16) passes, while (44100, 2, 20) fails on the bit check and
			// (0, 2, 16) on the rate check.
			if (argSampleRate <= 0) {
				break;
			}
			if (argChannels <= 0) {
				break;
			}
			// 対応bit 8/16/24/32
			if (!(argBit == 8 || argBit == 16 || argBit == 24 || argBit == 32)) {
				break;
			}
			// OK
			lRet = true;
		} while (false);
		return (lRet);
	}
}
