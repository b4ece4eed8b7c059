/*
 * Builds short stereo DSD test files. modulate turns a sine into a 1-bit stream for each channel,
 * and writeDsf and writeDff wrap the two channels in the DSF or DSDIFF container. Each writer
 * sizes its ByteBuffer in advance from the header and data lengths, fills it, and hands it to
 * write, which saves the bytes up to the buffer's position.
 */
package jp.gr.java_conf.appdev.testutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes short stereo DSD test files: a TONE_HZ sine, LEVEL on the left channel and LEVEL / 2 on
 * the right, through a second-order delta-sigma modulator.
 */
public final class DsdFiles {
	/**
	 * 64 × 44100 samples per second.
	 */
	public static final int DSD64 = 2822400;
	public static final int TONE_HZ = 1000;
	public static final double LEVEL = 0.5;
	private static final int CHANNELS = 2;
	private static final int DSF_BLOCK = 4096;

	/** DSD bits of one channel, one byte per 8 samples, most significant bit first. */
	private static byte[] modulate(int rate, int ms, double level) {
		// One bit per sample: rate × ms / 1000 samples, divided by 8 bytes; for example, 2822400 ×
		// 500 / 1000 = 1411200 bits, or 176400 bytes. The multiplication is done in long to avoid
		// int overflow.
		byte[] out = new byte[(int) ((long) rate * ms / 1000 / 8)];
		double s1 = 0, s2 = 0;
		for (int i = 0; i < out.length * 8; i++) {
			// The output bit comes from the sign of the second integrator before this step's
			// update, so the feedback uses the previous decision.
			double q = s2 >= 0 ? 1.0 : -1.0;
			double x = level * Math.sin(2 * Math.PI * TONE_HZ * i / rate);
			s1 += x - q;
			s2 += s1 - q;
			if (q > 0) {
				// A +1 sets the bit at position i % 8 counted from the top, and a −1 leaves the
				// bit at the array's default of 0.
				out[i / 8] |= (byte) (0x80 >> (i % 8));
			}
		}
		return out;
	}

	/** DSF: per-channel blocks of 4096 bytes, least significant bit first. */
	public static File writeDsf(File file, int rate, int ms) throws IOException {
		byte[][] ch = {modulate(rate, ms, LEVEL), modulate(rate, ms, LEVEL / 2)};
		// Rounds up to whole blocks; for example, 176400 bytes take 44 blocks, with the last one
		// padded.
		int blocks = (ch[0].length + DSF_BLOCK - 1) / DSF_BLOCK;
		// The data chunk's 12-byte header plus the padded blocks of both channels.
		long dataSize = 12 + (long) blocks * DSF_BLOCK * CHANNELS;
		// 28 bytes for the DSD chunk and 52 for the fmt chunk, in DSF's little-endian byte order.
		ByteBuffer b = ByteBuffer.allocate((int) (28 + 52 + dataSize)).order(ByteOrder.LITTLE_ENDIAN);
		b.put("DSD ".getBytes()).putLong(28).putLong(28 + 52 + dataSize).putLong(0);
		// DSF fmt fields: format version 1, format id 0, channel type 2, channel count, sampling
		// frequency, 1 bit per sample, samples per channel, block size per channel and a reserved
		// 0.
		b.put("fmt ".getBytes()).putLong(52).putInt(1).putInt(0).putInt(2).putInt(CHANNELS)
				.putInt(rate).putInt(1).putLong(ch[0].length * 8L).putInt(DSF_BLOCK).putInt(0);
		b.put("data".getBytes()).putLong(dataSize);
		for (int blk = 0; blk < blocks; blk++) {
			for (byte[] c : ch) {
				for (int i = blk * DSF_BLOCK; i < (blk + 1) * DSF_BLOCK; i++) {
					// Integer.reverse moves bit 0 to bit 31, and >>> 24 brings the reversed byte
					// back down, so the order becomes least significant bit first; positions past
					// the data are padded with 0.
					b.put(i < c.length ? (byte) (Integer.reverse(c[i] & 0xff) >>> 24) : 0);
				}
			}
		}
		return write(file, b);
	}

	public static File writeDff(File file, int rate, int ms) throws IOException {
		return writeDff(file, rate, ms, "DSD ");
	}

	/** DFF with the given CMPR type: one byte per channel in turn, most significant bit first. */
	public static File writeDff(File file, int rate, int ms, String compression) throws IOException {
		byte[][] ch = {modulate(rate, ms, LEVEL), modulate(rate, ms, LEVEL / 2)};
		// 4 for "SND " plus the FS chunk (12 + 4), CHNL (12 + 2 + 4 per channel) and CMPR (12 + 4
		// + 1 + 15); for 2 channels that is 74.
		int prop = 4 + (12 + 4) + (12 + 2 + 4 * CHANNELS) + (12 + 4 + 1 + 15);
		long data = (long) ch[0].length * CHANNELS;
		// DSDIFF is big-endian, which is ByteBuffer's default order, so no order is set.
		ByteBuffer b = ByteBuffer.allocate((int) (12 + 4 + 16 + 12 + prop + 12 + data));
		// The FRM8 size counts everything after its own 12-byte header.
		b.put("FRM8".getBytes()).putLong(4 + 16 + 12 + prop + 12 + data).put("DSD ".getBytes());
		b.put("FVER".getBytes()).putLong(4).putInt(0x01050000);
		b.put("PROP".getBytes()).putLong(prop).put("SND ".getBytes());
		b.put("FS  ".getBytes()).putLong(4).putInt(rate);
		b.put("CHNL".getBytes()).putLong(2 + 4 * CHANNELS).putShort((short) CHANNELS)
				.put("SLFTSRGT".getBytes());
		// CMPR: the 4-character type, a count byte of 14, the 14-character name and a pad byte, so
		// the chunk has an even length.
		b.put("CMPR".getBytes()).putLong(4 + 1 + 15).put(compression.getBytes()).put((byte) 14)
				.put("not compressed".getBytes()).put((byte) 0);
		b.put("DSD ".getBytes()).putLong(data);
		for (int i = 0; i < ch[0].length; i++) {
			// Interleaves the channels byte by byte, left then right.
			b.put(ch[0][i]).put(ch[1][i]);
		}
		return write(file, b);
	}

	private static File write(File file, ByteBuffer b) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes only up to the buffer's position, which is the number of bytes filled.
			out.write(b.array(), 0, b.position());
		}
		return file;
	}
}
