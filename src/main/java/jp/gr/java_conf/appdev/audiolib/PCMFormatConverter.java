/*
 * Converts interleaved little-endian PCM from one format to another, changing sample rate, channel
 * count and bit depth in one pass. init must succeed first; until it does, calcDstBufferSize and
 * convert return 0 and isEqualSrcDstPcmFormat returns false. convert sizes its output with
 * calcDstBufferSize and picks the nearest source frame for each destination frame. It reads each
 * sample into a double in -1.0..1.0 with getDataValue and writes it in the destination encoding
 * with setDataValue, without any filtering.
 */
package jp.gr.java_conf.appdev.audiolib;

public class PCMFormatConverter {

	/**
	 * True only after both formats passed validation in init; finish clears it.
	 */
	private boolean mInitialize = false;

	private PCMFormat mFormatSrc = new PCMFormat();
	private PCMFormat mFormatDst = new PCMFormat();

	static private double tmpValue = 0;
	static private double tmpAddValue = 0.001;

	// --------------------------------------------------
	//
	//

	public boolean isInitialized() {
		return (mInitialize);
	}

	public boolean init(int argSrcSampleRate, int argSrcChannels, int argSrcBit, int argDstSampleRate, int argDstChannels, int argDstBit) {
		boolean lRet = false;
		do {
			// Clearing first means a failed init leaves the converter uninitialized even if an
			// earlier init had succeeded.
			finish();

			if (!mFormatSrc.set(argSrcSampleRate, argSrcChannels, argSrcBit)) {
				break;
			}
			if (!mFormatDst.set(argDstSampleRate, argDstChannels, argDstBit)) {
				break;
			}

			mInitialize = true;
		} while (false);
		lRet = isInitialized();
		return (lRet);
	}

	public boolean finish() {
		boolean lRet = false;
		do {
			mInitialize = false;
			lRet = true;
		} while (false);
		return (lRet);
	}

	public boolean isEqualSrcDstPcmFormat() {
		boolean lRet = false;
		do {
			if (!isInitialized()) {
				break;
			}

			// True only when rate, channels and bits all match.
			lRet = mFormatDst.isEqual(mFormatSrc);
		} while (false);
		return (lRet);
	}

	// calcDstBufferSize
	public int calcDstBufferSize(int argSrcSize) {
		int lRet = 0;
		do {
			if (!isInitialized()) {
				break;
			}

			// srcFrameSize(byte数)
			int lSrcFrameSize = (mFormatSrc.mBit / 8) * mFormatSrc.mChannels;
			int lDstFrameSize = (mFormatDst.mBit / 8) * mFormatDst.mChannels;
			// Example: 44100 Hz stereo 16-bit has a 4-byte frame, so 88200 bytes last 0.5 s; at
			// 48000 Hz stereo 16-bit that gives 0.5 × 48000 × 4 = 96000 bytes.
			double lSrcTime = argSrcSize / (double) (mFormatSrc.mSampleRate * lSrcFrameSize);
			int lDstBufferSize = (int) (lSrcTime * mFormatDst.mSampleRate * lDstFrameSize);
			// Rounds down to whole destination frames, for example 96002 bytes to 96000 with a
			// 4-byte frame, so no partial frame is written.
			lDstBufferSize = (lDstBufferSize / lDstFrameSize) * lDstFrameSize;
			lRet = lDstBufferSize;
		} while (false);
		return (lRet);
	}

	// convert
	//   return: dst size
	public int convert(byte[] argSrcBuf, int argSrcBufLen, byte[] argDstBuf) {
		int lRet = 0;
		do {
			if (!isInitialized()) {
				break;
			}

			if (argSrcBufLen <= 0) {
				break;
			}

			// argDstBuf must hold at least this many bytes.
			int lDstBufLen = calcDstBufferSize(argSrcBufLen);

			// srcFrameSize(byte数)
			int lSrcFrameSize = (mFormatSrc.mBit / 8) * mFormatSrc.mChannels;
			int lDstFrameSize = (mFormatDst.mBit / 8) * mFormatDst.mChannels;

			// Trailing source bytes that do not fill a whole frame are ignored.
			int lSrcEnd = argSrcBufLen / lSrcFrameSize;
			int lDstEnd = lDstBufLen / lDstFrameSize;
			for (int lDstIndex = 0; lDstIndex < lDstEnd; lDstIndex++) {
				double lSrcFrameP = (double) lDstIndex * (double) lSrcEnd;
				try {
					// 最近値の補間
					int lSrcFrame = (int) Math.round(lSrcFrameP / lDstEnd);
					// Needed when upsampling: with lSrcEnd 2 and lDstEnd 4, frame 3 gives 1.5,
					// which rounds to 2, past the last frame, and is clamped to 1.
					if (lSrcFrame >= lSrcEnd) {
						lSrcFrame = lSrcEnd - 1;
					}

					// Only destination channels are looped over, so source channels beyond the
					// destination count are dropped.
					for (int ch = 0; ch < mFormatDst.mChannels; ch++) {
						int lchSrc = 0;

						// src に無い ch は src の最終 ch を使う
						if (ch < mFormatSrc.mChannels) {
							lchSrc = ch;
						} else {
							lchSrc = mFormatSrc.mChannels - 1;
						}

						// 最近値 補間
						double lSrcVal = getDataValue(argSrcBuf, lSrcFrame, lchSrc, mFormatSrc);

						setDataValue(argDstBuf, lDstIndex, ch, mFormatDst, lSrcVal);
					}
				} catch(Exception e) {
					// Any exception while reading or writing, such as an index past an array end,
					// ends the frame loop; frames already written stay in argDstBuf.
					break;
				}
			}

			lRet = lDstBufLen;
		} while (false);
		return (lRet);
	}

	// --------------------------------------------------
	// sub routine
	//

	// getDataValue (-1.0 .. 1.0)
	public static double getDataValue(byte[] argBuf, int argFrame, int argCh, PCMFormat argFormat) {
		double lRet = 0.0;
		do {
			// Byte offset is (frame × channels + ch) × bytes per sample; for example, 16-bit
			// stereo, frame 3, channel 1 gives (6 + 1) × 2 = 14.
			int lPos = (argFrame * argFormat.mChannels) + argCh;
			lPos = lPos * (argFormat.mBit / 8);
			switch (argFormat.mBit) {
				case 8:
					int lData8 = (argBuf[lPos + 0] & 0xff);
					// 8-bit samples are unsigned around 128: 0 gives -1.0, 128 gives 0.0 and 255
					// gives 0.9921875.
					lRet = (double) (lData8) / 128.0 - 1.0;
					break;

				case 16:
					int lData16 = ((argBuf[lPos + 0] & 0xff))
							| ((argBuf[lPos + 1] & 0xff) << 8);
					// Two's complement: 0x8000 gives -32768 / 32768 = -1.0 and 0x7FFF gives 1.0,
					// since negatives are divided by 32768 and positives by 32767.
					if ((lData16 & 0x8000) != 0) {
						lData16 = 0x10000 - lData16;
						lRet = (double) (-lData16) / 32768.0;
					} else {
						lRet = (double) (lData16) / 32767.0;
					}
					break;

				case 24:
				case 32:
					// Only the three high bytes of a 32-bit sample are read, so 32-bit input keeps
					// 24 bits of precision.
					if (argFormat.mBit == 32) { // skip empty byte
						lPos++;
					}
					int lData24 = ((argBuf[lPos + 0] & 0xff))
							| ((argBuf[lPos + 1] & 0xff) << 8)
							| ((argBuf[lPos + 2] & 0xff) << 16)
							;
					if ((lData24 & 0x800000) != 0) {
						lData24 = 0x1000000 - lData24;
						lRet = (double) (-lData24) / 8388608.0;
					} else {
						lRet = (double) (lData24) / 8388607.0;
					}
					break;
			}
		} while (false);
		return (lRet);
	}

	// setDataValue (-1.0 .. 1.0)
	public static boolean setDataValue(byte[] argBuf, int argFrame, int argCh, PCMFormat argFormat, double argValue) {
		boolean lRet = false;
		do {
			int lPos = (argFrame * argFormat.mChannels) + argCh;
			lPos = lPos * (argFormat.mBit / 8);
			double lValue = argValue;
			// Clamping makes out-of-range input saturate at full scale.
			if (lValue < -1.0) {
				lValue = -1.0;
			} else if (lValue > 1.0) {
				lValue = 1.0;
			}
			lRet = true;
			switch (argFormat.mBit) {
				case 8:
					// -1.0 gives 0, 0.0 gives 128, and 1.0 gives 256, which is clamped to 255.
					int lData8 = (int)((lValue + 1.0) * 128.0);
					if (lData8 < 0) {
						lData8 = 0;
					} else if (lData8 > 255) {
						lData8 = 255;
					}
					argBuf[lPos + 0] = (byte)(lData8);
					break;

				case 16:
					int lData16 = 0;
					if (lValue < 0.0) {
						// -1.0 gives 0x10000 - 32768 = 0x8000, -0.5 gives 0xC000 and 0.5 gives
						// 16383; a tiny negative value yields 0x10000, which the masks below store
						// as 0.
						lData16 = 0x10000 - (int)(-lValue * 32768.0);
					} else {
						lData16 = (int)(lValue * 32767.0);
					}
					argBuf[lPos + 0] = (byte)(lData16 & 0xff);
					argBuf[lPos + 1] = (byte)((lData16 & 0xff00) >>> 8);
					break;

				case 32:
				case 24:
					// LittleEndian:
					//   low byte  (=argBuf[lPos+0])
					//   high byte (=argBuf[lPos+2])
					int lData24 = 0;
					if (lValue < 0.0) {
						// Same scheme as 16-bit at 24-bit scale: -1.0 gives 0x800000 and 1.0 gives
						// 8388607.
						lData24 = 0x1000000 - (int)(-lValue * 8388608.0);
					} else {
						lData24 = (int)(lValue * 8388607.0);
					}
					if (argFormat.mBit == 32) { // skip empty byte
						// A 32-bit sample gets a zero low byte, with the 24-bit value in its three
						// high bytes.
						argBuf[lPos + 0] = 0;
						lPos++;
					}
					argBuf[lPos + 0] = (byte)(lData24 & 0xff);
					argBuf[lPos + 1] = (byte)((lData24 & 0xff00) >>> 8);
					argBuf[lPos + 2] = (byte)((lData24 & 0xff0000) >>> 16);
					break;

				default:
					// Any other bit depth writes nothing and returns false.
					lRet = false;
					break;
			}
		} while (false);
		return (lRet);
	}

}
