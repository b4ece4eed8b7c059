/*
 * Exercises the main screen's playlist through a launched app host: adding the DSD files of a
 * folder picked in a chooser, checking and deleting rows in edit mode, and dragging a row's mark
 * to reorder. Each test ends by reloading the list from storage with a fresh PlayListMgr, so what
 * is checked is the saved list and not only the screen. The helpers seed a saved list before
 * launch, answer the chooser with a result intent, and build touch events from on-screen view
 * positions.
 */
package jp.gr.java_conf.appdev.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.AppHost;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.playlist.PlayListMgr;
import jp.gr.java_conf.appdev.testutil.DsdFiles;

/** Jobs 3 (add DSD files) and 7 (edit the playlist) through main.MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void addAddsTheDsdFilesOfTheChosenFolderOnce() throws Exception {
        // The folder holds one DSF, one DFF and a text file, and only the two DSD files are
        // expected to be added, hence the toast "2 files added.".
        File dir = new File(Environment.getExternalStorageDirectory(), "dsd");
        dir.mkdirs();
        DsdFiles.writeDsf(new File(dir, "a.dsf"), DsdFiles.DSD64, 1000);
        DsdFiles.writeDff(new File(dir, "b.dff"), DsdFiles.DSD64, 1000);
        Files.write(new File(dir, "c.txt").toPath(), "text".getBytes());
        AppHost host = AppHost.launch();

        Intent chooser = add(host, dir, "2 files added.");
        assertEquals("jp.gr.java_conf.appdev.fselect.MainActivity", chooser.getComponent().getClassName());
        assertEquals(1, chooser.getIntExtra("key_flisttype", 0));
        List<String> texts = host.screenTexts();
        assertTrue(texts.toString(), texts.contains("2 files"));
        // Each row's duration text follows its format label, and the length argument 1000 is
        // expected to show as 00:01.
        assertEquals("00:01", texts.get(texts.indexOf("DSF  2.8MHz  2ch") + 1));
        assertEquals("00:01", texts.get(texts.indexOf("DFF  2.8MHz  2ch") + 1));
        assertEquals(2, saved(host).size());

        // The chooser opens at the folder chosen last time; the files listed are not added again.
        chooser = add(host, dir, "0 files added.");
        // The second chooser gets the previous folder as key_path, and adding the same files again
        // leaves the count at two and reports zero added.
        assertEquals(dir.getPath(), chooser.getStringExtra("key_path"));
        assertTrue(host.screenTexts().contains("2 files"));
        assertEquals(2, saved(host).size());
    }

    @Test
    public void editChecksDeletesAndSavesTheList() {
        AppHost host = launchWith("a", "b", "c");
        View root = host.activity().getWindow().getDecorView();
        AppHost.tap(AppHost.findByText(root, "Edit"));
        List<View> boxes = views(root, R.id.checkbox_selectdata);

        // The all-items box selects every row and a second tap clears them all. Then only the
        // second row, b, is checked before Delete, which leaves two rows.
        AppHost.tap(root.findViewById(R.id.checkbox_allitem));
        for (View box : boxes) {
            assertTrue(box.isSelected());
        }
        AppHost.tap(root.findViewById(R.id.checkbox_allitem));
        AppHost.tap(boxes.get(1));
        AppHost.tap(AppHost.findByText(root, "Delete"));
        assertTrue(host.screenTexts().contains("2 files"));
        AppHost.tap(AppHost.findByText(root, "Complete"));

        assertEquals("[a, c]", names(saved(host)));
        // Complete leaves edit mode, so the Edit button is back.
        assertNotNull(AppHost.findByText(root, "Edit"));
    }

    @Test
    public void draggingTheMarkReordersTheSavedList() {
        AppHost host = launchWith("a", "b", "c");
        View root = host.activity().getWindow().getDecorView();
        AppHost.tap(AppHost.findByText(root, "Edit"));
        List<View> marks = views(root, R.id.dragmark);

        // The first row's mark, dragged over the second and then the third row, moves one slot each.
        touch(root, MotionEvent.ACTION_DOWN, marks.get(0));
        // Over the second row, a swaps with b, giving b, a, c; over the third row it swaps with c,
        // giving b, c, a.
        touch(root, MotionEvent.ACTION_MOVE, marks.get(1));
        touch(root, MotionEvent.ACTION_MOVE, marks.get(2));
        touch(root, MotionEvent.ACTION_UP, marks.get(2));
        AppHost.tap(AppHost.findByText(root, "Complete"));

        assertEquals("[b, c, a]", names(saved(host)));
    }

    /** Taps "Add" and answers the folder chooser with dir; returns the chooser's intent. */
    private static Intent add(AppHost host, File dir, String toast) {
        // Cleared so that the wait below can't be met by the toast of an earlier add.
        ShadowToast.reset();
        AppHost.tap(AppHost.findByText(host.activity().getWindow().getDecorView(), "Add"));
        ShadowActivity.IntentForResult chooser = shadowOf(host.activity()).getNextStartedActivityForResult();
        // The chooser must be started for result with request code 100, and receiveResult then
        // answers that request with the folder in key_path.
        assertEquals(100, chooser.requestCode);
        shadowOf(host.activity()).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("key_path", dir.getPath()));
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Runs pending work so that the refreshed row count is on screen before the caller reads
        // it.
        AppHost.idle();
        return chooser.intent;
    }

    /** Starts the app with a saved playlist of the given names. */
    private static AppHost launchWith(String... names) {
        PlayListMgr list = new PlayListMgr(RuntimeEnvironment.getApplication());
        for (String name : names) {
            PlayData data = new PlayData();
            // Only the source path is set, and names() expects the name to come back as the bare
            // file name, so "/music/a.dsf" should give a.
            data.mPathSrc = "/music/" + name + ".dsf";
            list.add(data);
        }
        list.save();
        AppHost host = AppHost.launch();
        // Confirms the app loaded the seeded list; for example, three names show "3 files".
        assertTrue(host.screenTexts().contains(names.length + " files"));
        return host;
    }

    private static PlayListMgr saved(AppHost host) {
        // A new manager loaded from storage shows only what the app saved.
        PlayListMgr list = new PlayListMgr(host.app);
        list.load();
        return list;
    }

    private static String names(PlayListMgr list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.get(i).getName());
        }
        return out.toString();
    }

    /** A touch at the centre of the view, given in screen coordinates to the window's root. */
    private static void touch(View root, int action, View at) {
        int[] pos = new int[2];
        at.getLocationOnScreen(pos);
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and the point is the view's centre in screen
        // coordinates. The event is dispatched from the root so that the hierarchy routes it to
        // the view under that point.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                pos[0] + at.getWidth() / 2f, pos[1] + at.getHeight() / 2f, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        AppHost.idle();
    }

    private static List<View> views(View view, int id) {
        List<View> out = new ArrayList<>();
        // Depth-first, parent before children, so matches come back in layout order, which the
        // tests take as row order.
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return out;
    }
}
