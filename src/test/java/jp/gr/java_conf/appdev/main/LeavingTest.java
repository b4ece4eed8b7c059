/*
 * Drives the app through a Robolectric host and checks when its service stops itself after the
 * controller is paused. With no work running it stops at once; while a conversion is running it
 * stops only after the conversion ends. The second test saves a one-item playlist before launch,
 * starts the conversion through the Start button and its confirmation dialog, and waits for the
 * temporary output before pausing.
 */
package jp.gr.java_conf.appdev.main;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.gr.java_conf.appdev.AppHost;
import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.playlist.PlayListMgr;
import jp.gr.java_conf.appdev.testutil.DsdFiles;

/** Leaving the app (job 9): command 510 on pause, and the service's own stop after a conversion. */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pausingWithNothingRunningStopsTheService() {
        AppHost host = AppHost.launch();
        // Checked first so that the later stop can be put down to the pause and not to the launch.
        assertFalse(shadowOf(host.service).isStoppedBySelf());
        host.controller.pause();
        AppHost.idleUntil(() -> shadowOf(host.service).isStoppedBySelf(), 5000);
    }

    @Test
    public void pausingDuringConversionLetsItFinishThenTheServiceStops() throws Exception {
        File src = DsdFiles.writeDsf(tmp.newFile("tone.dsf"), DsdFiles.DSD64, 3000);
        File out = tmp.newFolder("out");
        PlayListMgr list = new PlayListMgr(RuntimeEnvironment.getApplication());
        PlayData data = new PlayData();
        data.mPathSrc = src.getPath();
        data.mOutputSetting.mPathDst = out.getPath();
        data.mOutputSetting.mDstType = Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT;
        list.add(data);
        list.save();

        AppHost host = AppHost.launch();
        AppHost.tap(AppHost.findByText(host.activity().getWindow().getDecorView(), "Start"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // The .tmp file shows the converter has begun writing, so the pause below lands
        // mid-conversion.
        AppHost.idleUntil(() -> new File(out, "tone.wav.tmp").exists(), 5000);    // it runs

        host.controller.pause();
        // Half a second of main-looper time passes, and the service must still be running because
        // the conversion is not done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shadowOf(host.service).isStoppedBySelf());

        AppHost.idleUntil(() -> shadowOf(host.service).isStoppedBySelf(), 30000);
        // A canonical WAV header is 44 bytes, so a longer file holds sample data.
        assertTrue(new File(out, "tone.wav").length() > 44);
        // The end-of-conversion toast shows the job ran to its end.
        assertEquals(host.app.getString(R.string.end_fileconverting), ShadowToast.getTextOfLatestToast());
    }
}
