/*
 * Tests PlayerMgr's play thread on short DSF files made by DsdFiles, using conversion to WAV in
 * two formats, the skip of an existing output file, and playback into the shadow AudioTrack with
 * Stop followed at once by Play. Each test fills the PlayListMgr, saves it and then calls play().
 * The listener's onPlayEnd reports each entry's error code and onThreadEnd reports the thread's
 * end, and those callbacks are all the tests see of the thread.
 */
package jp.gr.java_conf.appdev.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.playlist.PlayListMgr;
import jp.gr.java_conf.appdev.testutil.DsdFiles;

@RunWith(RobolectricTestRunner.class)
public class PlayerMgrTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Saves a conversion playlist of one entry, runs the play thread to its end, returns the entry's error codes. */
	private static List<Integer> convert(File src, int setting, File dir) throws Exception {
		// A plain list is enough here because it is read only after end.await, and the latch's
		// countDown and await order the thread's writes before that read.
		final List<Integer> errors = new ArrayList<>();
		final CountDownLatch end = new CountDownLatch(1);
		PlayerMgr player = new PlayerMgr(RuntimeEnvironment.getApplication(), new PlayerMgr.OnPlayListener() {
			public void onPlayListPosChanged(String id) {
			}
			public void onPlay(int state, long ms) {
			}
			public void onPlayEnd(String id, int errorCode) {
				errors.add(errorCode);
			}
			public void onThreadEnd() {
				end.countDown();
			}
		});
		PlayListMgr list = player.getPlayListMgr();
		list.setDefault(true);
		PlayData data = new PlayData();
		data.mPathSrc = src.getPath();
		data.mOutputSetting.mPathDst = dir.getPath();
		data.mOutputSetting.mDstType = setting;
		list.add(data);
		// False selects conversion to files, unlike the playback test, which sets true.
		list.setPlay(false);
		list.save();
		assertTrue(player.play());
		// Waits at most 30 seconds for onThreadEnd, and fails on a hang instead of blocking the
		// test run.
		assertTrue(end.await(30, TimeUnit.SECONDS));
		return errors;
	}

	/** Checks the WAV's format and that it lasts the source's 500 ms, give or take one block. */
	private static void assertWav(File wav, int rate, int bits) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
			// Reads the 44-byte canonical WAV header, where offset 22 holds the channel count, 24
			// the sample rate, 34 the bits per sample and 40 the data size.
			byte[] h = new byte[44];
			f.readFully(h);
			ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(2, b.getShort(22));
			assertEquals(rate, b.getInt(24));
			assertEquals(bits, b.getShort(34));
			// The data size must equal the rest of the file, so nothing may follow the samples.
			assertEquals(f.length() - 44, b.getInt(40));
			// Bytes per second are rate × 2 channels × bits / 8; for example, 44100 Hz at 16 bits
			// gives 176400 bytes per second, so 500 ms takes 88200 bytes.
			double ms = 1000.0 * b.getInt(40) / (rate * 2 * bits / 8);
			// The output may not fall short of 500 ms and may run over it by less than 23.3 ms.
			assertTrue("length " + ms, ms >= 500 && ms < 500 + 23.3);
		}
	}

	@Test
	public void convertsPlaylistEntryToWav() throws Exception {
		File src = DsdFiles.writeDsf(tmp.newFile("tone.dsf"), DsdFiles.DSD64, 500);
		File out16 = tmp.newFolder("out16");
		File out24 = tmp.newFolder("out24");

		assertEquals(List.of(Def.ERROR_SUCCESS), convert(src, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT, out16));
		// The output is named after the source with a .wav extension, and no other file is
		// written.
		assertArrayEquals(new String[] {"tone.wav"}, out16.list());
		assertWav(new File(out16, "tone.wav"), 44100, 16);

		assertEquals(List.of(Def.ERROR_SUCCESS), convert(src, Def.DSD_DEC_SETTING_WAV_176400HZ_24BIT, out24));
		assertWav(new File(out24, "tone.wav"), 176400, 24);

		// the output exists: the entry is marked and the file is left alone
		long before = new File(out16, "tone.wav").length();
		// A third run into out16 finds tone.wav already there; the unchanged size checked below
		// shows that the file was not rewritten.
		assertEquals(List.of(Def.ERROR_ALREADYEXISTFILE), convert(src, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT, out16));
		assertArrayEquals(new String[] {"tone.wav"}, out16.list());
		assertEquals(before, new File(out16, "tone.wav").length());
	}

	/**
	 * A play format equal to the decoder's own still reaches the track, and Play right after Stop
	 * starts only when the stopped thread has ended.
	 */
	@Test
	public void playsInTheDecodersFormatAndRestartsAfterTheStoppedThread() throws Exception {
		File src = DsdFiles.writeDsf(tmp.newFile("tone.dsf"), DsdFiles.DSD64, 500);
		// Starts with no permits, so every write that reaches the track blocks the play thread, as
		// a busy device would, until permits are released.
		final Semaphore device = new Semaphore(0);
		final AtomicInteger bytes = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			bytes.addAndGet(data.length);
			device.acquireUninterruptibly();
		});
		final List<String> events = Collections.synchronizedList(new ArrayList<>());
		PlayerMgr player = new PlayerMgr(RuntimeEnvironment.getApplication(), new PlayerMgr.OnPlayListener() {
			public void onPlayListPosChanged(String id) {
			}
			public void onPlay(int state, long ms) {
			}
			public void onPlayEnd(String id, int errorCode) {
				events.add("end");
			}
			public void onThreadEnd() {
				events.add("thread end");
			}
		});
		PlayListMgr list = player.getPlayListMgr();
		list.setDefault(true);
		PlayData data = new PlayData();
		data.mPathSrc = src.getPath();
		list.add(data);
		list.setPlay(true);
		// DSD64 decodes to 176400 Hz, 2 ch, 16 bit
		assertTrue(list.getPCMFormatPlay().set(176400, 2, 16));
		list.save();
		assertTrue(player.play());
		// Polls for up to about 5 seconds until the first data has reached the track.
		for (int i = 0; i < 500 && bytes.get() == 0; i++) {
			Thread.sleep(10);
		}
		assertTrue(bytes.get() > 0);

		// the track holds the first thread until the device plays on
		player.stop();
		// Releases the device from another thread after 500 ms; play() below waits for the stopped
		// thread, so a release made only from this thread would never come.
		new Thread(() -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// Enough permits that no later write blocks again.
			device.release(100000);
		}).start();
		assertTrue(player.play());
		// When play() returns, the old thread has already reported both its end events and the new
		// thread has reported nothing, which shows that play() waited.
		assertEquals(List.of("end", "thread end"), new ArrayList<>(events));
		// The restarted run then adds its own "end" and "thread end", four events in all.
		for (int i = 0; i < 1000 && events.size() < 4; i++) {
			Thread.sleep(10);
		}
		assertEquals(4, events.size());
	}
}
