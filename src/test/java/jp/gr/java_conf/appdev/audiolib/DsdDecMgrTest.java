/*
 * Tests DsdDecMgr on synthetic DSD64 files from DsdFiles. It covers native-rate decoding of DSF
 * and DFF, conversion to 44100 Hz with seeking, and refusal of a text file and a DST-coded DFF.
 * Decoded PCM is checked by fitting the known tone on each channel (level, phase, residual) and by
 * block sizes, padding and reported time.
 */
package jp.gr.java_conf.appdev.audiolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.gr.java_conf.appdev.testutil.DsdFiles;

@RunWith(RobolectricTestRunner.class)
public class DsdDecMgrTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new test object per test, so each test has its own decoder; one decoder may
	 * still open several handles in turn.
	 */
	private final DsdDecMgr dec = new DsdDecMgr();

	/** Decodes everything left with copyBuf (or copyBufCvt), checking each call gives size bytes. */
	private byte[] readAll(long h, int size, boolean cvt) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[size];
		int n;
		// Reading ends at the first call returning 0 or less. A short block fails the size check,
		// so every block must be full.
		while ((n = cvt ? dec.copyBufCvt(h, b) : dec.copyBuf(h, b)) > 0) {
			assertEquals(size, n);
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Fits the test tone to 10 cycles from frame start (a whole number of cycles after the file's
	 * start), checks its level on channel ch and that its phase starts at 0, and that little
	 * else is left.
	 */
	private static void assertTone(byte[] pcm, int rate, int bits, int ch, int start, double level) {
		PCMFormat fmt = new PCMFormat();
		fmt.set(rate, 2, bits);
		// n samples span exactly 10 tone cycles, so the sine and cosine projections below are not
		// disturbed by partial cycles.
		int n = rate * 10 / DsdFiles.TONE_HZ;
		double sin = 0, cos = 0, res = 0;
		for (int i = 0; i < n; i++) {
			double w = 2 * Math.PI * DsdFiles.TONE_HZ * i / rate;
			double v = PCMFormatConverter.getDataValue(pcm, start + i, ch, fmt);
			// Weight 2/n turns each projection into the amplitude of that component. A tone
			// starting at phase 0 is pure sine, so cos must come out near 0.
			sin += v * Math.sin(w) * 2 / n;
			cos += v * Math.cos(w) * 2 / n;
		}
		for (int i = 0; i < n; i++) {
			double w = 2 * Math.PI * DsdFiles.TONE_HZ * i / rate;
			// Subtracts the fitted tone; what is left (noise, distortion) is collected as mean
			// square.
			double e = PCMFormatConverter.getDataValue(pcm, start + i, ch, fmt) - sin * Math.sin(w) - cos * Math.cos(w);
			res += e * e / n;
		}
		// Level may be off by 3 percent of the expected value.
		assertEquals("level", level, sin, level * 0.03);
		assertEquals("phase", 0, cos, 0.01);
		assertTrue("residual " + Math.sqrt(res), Math.sqrt(res) < 0.005);
	}

	@Test
	public void decodesDsfAndDffTo176400() throws Exception {
		File dsf = DsdFiles.writeDsf(tmp.newFile("a.dsf"), DsdFiles.DSD64, 500);
		File dff = DsdFiles.writeDff(tmp.newFile("a.dff"), DsdFiles.DSD64, 500);
		// Each case pairs a container format with the PCM bit depth passed to open: DSF at 16
		// bits, DFF at 32.
		int[][] cases = {{DefAudio.DSDDEC_Format_DSF, 16}, {DefAudio.DSDDEC_Format_DFF, 32}};
		for (int[] c : cases) {
			File f = c[0] == DefAudio.DSDDEC_Format_DSF ? dsf : dff;
			long h = dec.open(f.getPath(), c[1]);
			assertTrue(h != 0);
			assertEquals(c[0], dec.getDsdFileFormat(h));
			// DSD64 is 2822400 Hz, and PCM comes out at one sixteenth of that, 176400 Hz. 500 ms
			// of it is 88200 samples.
			assertEquals(2822400, dec.getDsdSampleRate(h));
			assertEquals(176400, dec.getPcmSampleRate(h));
			assertEquals(2, dec.getPcmChannels(h));
			assertEquals(c[1], dec.getPcmBit(h));
			assertEquals(88200, dec.getPcmTotalSamples(h));
			int size = (int) dec.getBufferSize(h);
			// Bytes per stereo frame: 4 at 16 bits, 8 at 32.
			int frame = 2 * c[1] / 8;
			byte[] pcm = readAll(h, size, false);
			// every block is full, the last one padded with silence
			assertEquals((88200 + size / frame - 1) / (size / frame) * size, pcm.length);
			// Sample 1764 is 10 ms in at 176400 Hz. The left channel carries the full level, the
			// right half of it.
			assertTone(pcm, 176400, c[1], 0, 1764, DsdFiles.LEVEL);
			assertTone(pcm, 176400, c[1], 1, 1764, DsdFiles.LEVEL / 2);
			// The final frame is padding, so it must be all zero bytes.
			assertArrayEquals(new byte[frame], Arrays.copyOfRange(pcm, pcm.length - frame, pcm.length));
			assertEquals(500, dec.getCurrentTimeMs(h));
			// close returns 1 on success.
			assertEquals(1, dec.close(h));
		}
	}

	@Test
	public void convertsTo44100AndSeeks() throws Exception {
		File dsf = DsdFiles.writeDsf(tmp.newFile("a.dsf"), DsdFiles.DSD64, 500);
		long h = dec.open(dsf.getPath(), 16);
		// The returned converted block size must match what a PCMFormatConverter from 176400/2/16
		// to 44100/2/16 computes for the decoder's own block size.
		int size = (int) dec.initFormatCvt(h, 44100, 2, 16);
		PCMFormatConverter cvt = new PCMFormatConverter();
		cvt.init(176400, 2, 16, 44100, 2, 16);
		assertEquals(cvt.calcDstBufferSize((int) dec.getBufferSize(h)), size);
		byte[] pcm = readAll(h, size, true);
		// 500 ms at 44100 Hz is 22050 frames of 4 bytes, 88200 bytes. The last block's padding may
		// add less than one block.
		assertTrue(pcm.length >= 22050 * 4 && pcm.length < 22050 * 4 + size);
		assertTone(pcm, 44100, 16, 0, 441, DsdFiles.LEVEL);
		assertTone(pcm, 44100, 16, 1, 441, DsdFiles.LEVEL / 2);

		// seek returns the position it reached, here exactly 250 ms.
		assertEquals(250, dec.seek(h, 250));
		assertEquals(250, dec.getCurrentTimeMs(h));
		byte[] b = new byte[size];
		assertEquals(size, dec.copyBufCvt(h, b));
		assertTone(b, 44100, 16, 0, 0, DsdFiles.LEVEL);
		// One converted block advances time by the 4096 source samples the test expects: 4096 *
		// 1000 / 176400 is 23 in integer division, giving 273 ms.
		assertEquals(250 + 4096 * 1000 / 176400, dec.getCurrentTimeMs(h));
		// Seeking past the end stops at the 500 ms length, after which no data is left.
		assertEquals(500, dec.seek(h, 60000));
		assertEquals(0, dec.copyBufCvt(h, b));
		dec.close(h);
	}

	@Test
	public void opensNoOtherFile() throws Exception {
		File txt = tmp.newFile("a.dsf");
		Files.write(txt.toPath(), "not a DSD file, only some text".getBytes());
		// A .dsf name alone is not enough: open returns 0 for content without a DSD header.
		assertEquals(0, dec.open(txt.getPath(), 16));
		// A DFF whose compression type is "DST " is refused as well.
		File dst = DsdFiles.writeDff(tmp.newFile("dst.dff"), DsdFiles.DSD64, 20, "DST ");
		assertEquals(0, dec.open(dst.getPath(), 16));
	}
}
