package jp.gr.java_conf.appdev.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.gr.java_conf.appdev.AppHost;
import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.main.ui.EditableListLayout;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.playlist.PlayListMgr;
import jp.gr.java_conf.appdev.testutil.DsdFiles;

/** Job 4: "Start" on the playlist screen, confirmed, has the bound service convert the playlist. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Saves the playlist the app loads at start: pairs of source file and output setting, all into out. */
	private static void savePlayList(File out, Object... entries) {
		PlayListMgr list = new PlayListMgr(RuntimeEnvironment.getApplication());
		for (int i = 0; i < entries.length; i += 2) {
			PlayData data = new PlayData();
			data.mPathSrc = ((File) entries[i]).getPath();
			data.mOutputSetting.mPathDst = out.getPath();
			data.mOutputSetting.mDstType = (Integer) entries[i + 1];
			list.add(data);
		}
		list.save();
	}

	/**
	 * Taps the playlist's button 0 (Start, or Stop while converting) and answers OK to its
	 * confirmation, whose texts it returns.
	 */
	private static List<String> tapStartStopAndConfirm(AppHost host) {
		AppHost.tap(host.activity().findViewById(0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		List<String> texts = AppHost.texts(confirm.getWindow().getDecorView());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		return texts;
	}

	private static void awaitEndToast(AppHost host, long timeoutMs) {
		String end = host.activity().getString(R.string.end_fileconverting);
		AppHost.idleUntil(() -> end.equals(ShadowToast.getTextOfLatestToast()), timeoutMs);
	}

	/** The playlist row that shows the given name. */
	private static EditableListLayout.ListItem row(AppHost host, String name) {
		View v = AppHost.findByText(host.activity().getWindow().getDecorView(), name);
		while (!(v instanceof EditableListLayout.ListItem)) {
			v = (View) v.getParent();
		}
		return (EditableListLayout.ListItem) v;
	}

	/** The tint of the playlist row that shows the given name. */
	private static int rowColor(AppHost host, String name) {
		return ((ColorDrawable) row(host, name).getLayout().getBackground()).getColor();
	}

	private static String magic(File f) throws Exception {
		return new String(Arrays.copyOf(Files.readAllBytes(f.toPath()), 4), "US-ASCII");
	}

	@Test
	public void startConvertsEachEntryIntoItsFolder() throws Exception {
		File out = tmp.newFolder("out");
		File a = DsdFiles.writeDsf(tmp.newFile("a.dsf"), DsdFiles.DSD64, 300);
		File b = DsdFiles.writeDff(tmp.newFile("b.dff"), DsdFiles.DSD64, 300);
		File c = DsdFiles.writeDsf(tmp.newFile("c.dsf"), DsdFiles.DSD64, 300);
		assertTrue(new File(out, "c.wav").createNewFile());
		savePlayList(out, a, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT, b, Def.DSD_DEC_SETTING_OGG_44100HZ_16BIT,
				c, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT);
		AppHost host = AppHost.launch();

		assertTrue(host.screenTexts().contains("Start"));
		Object shown = row(host, "c").getObject();
		tapStartStopAndConfirm(host);
		awaitEndToast(host, 20000);
		// command 730 reloads the list the service saved, then 200 redraws it from the reloaded
		// entries
		AppHost.idleUntil(() -> row(host, "c").getObject() != shown, 20000);

		String[] files = out.list();
		Arrays.sort(files);
		assertArrayEquals(new String[] {"a.wav", "b.ogg", "c.wav"}, files);
		assertEquals("RIFF", magic(new File(out, "a.wav")));
		assertEquals("OggS", magic(new File(out, "b.ogg")));
		assertEquals(0, new File(out, "c.wav").length());

		PlayListMgr list = ReflectionHelpers.<AppData>getField(host.activity(), "mAppData").getPlayListMgr();
		assertEquals(Def.ERROR_SUCCESS, list.get(0).mErrorCode);
		assertEquals(new File(out, "a.wav").getPath(), list.get(0).mDstFile);
		assertEquals(Def.ERROR_ALREADYEXISTFILE, list.get(2).mErrorCode);
		// no row is tinted: the entry whose output existed neither
		assertEquals(0, rowColor(host, "c"));
		assertEquals(0, rowColor(host, "a"));
		assertEquals(0, rowColor(host, "b"));
	}

	@Test
	public void stopBreaksTheRunAndLeavesNoTmpFile() throws Exception {
		File out = tmp.newFolder("out");
		// a 100 ms tone, then zero bytes (a sparse file) up to a minute of DSD64
		File src = DsdFiles.writeDsf(tmp.newFile("long.dsf"), DsdFiles.DSD64, 100);
		long bytesPerCh = DsdFiles.DSD64 / 8 * 60L;
		long data = 12 + (bytesPerCh + 4095) / 4096 * 4096 * 2;
		try (RandomAccessFile f = new RandomAccessFile(src, "rw")) {
			f.seek(12);
			f.writeLong(Long.reverseBytes(80 + data));
			f.seek(64);
			f.writeLong(Long.reverseBytes(bytesPerCh * 8));
			f.seek(84);
			f.writeLong(Long.reverseBytes(data));
			f.setLength(80 + data);
		}
		savePlayList(out, src, Def.DSD_DEC_SETTING_WAV_705600HZ_24BIT);
		AppHost host = AppHost.launch();

		tapStartStopAndConfirm(host);
		AppHost.idleUntil(() -> out.list().length > 0, 20000);
		assertArrayEquals(new String[] {"long.wav.tmp"}, out.list());
		assertTrue(tapStartStopAndConfirm(host).contains("Stop converting the files?"));
		awaitEndToast(host, 20000);

		assertArrayEquals(new String[0], out.list());
	}
}
