/*
 * Drives the folder chooser activity under Robolectric, started with a list type and a path. One
 * test enters a subfolder and checks that select returns it with RESULT_OK. The other creates a
 * folder in output mode, is refused selection of an unwritable folder, and cancels with no result
 * intent.
 */
package jp.gr.java_conf.appdev.fselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jp.gr.java_conf.appdev.AppHost;
import jp.gr.java_conf.appdev.dsddec.R;

@RunWith(RobolectricTestRunner.class)
public class FolderChooserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the intent as callers do. setup() runs the activity through create, start and resume,
     * and idle then delivers anything posted meanwhile.
     */
    private static MainActivity start(int type, String path) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        it.putExtra("key_flisttype", type);
        it.putExtra("key_path", path);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, it).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first search for the first EditText, used to reach the input field inside the
     * new-folder dialog.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void browseIntoFolderAndSelectIt() throws Exception {
        File sub = tmp.newFolder("dsd");
        MainActivity activity = start(1, tmp.getRoot().getPath());

        // Relies on the layout: ViewFList is the content root, and its second child is the
        // ListView.
        ViewFList view = (ViewFList) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) view.getChildAt(1);
        // List items are File objects, matched with equals against the created folder.
        int pos = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (sub.equals(list.getItemAtPosition(i))) pos = i;
        }
        // Clicking the row enters the folder, and the select button then returns that current
        // folder.
        list.performItemClick(null, pos, 0);
        // AppHost.tap sends touch events, which the app's buttons respond to.
        AppHost.tap(activity.findViewById(R.id.btn_select));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the absolute path.
        assertEquals(sub.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("key_path"));
    }

    @Test
    public void outputTypeMakesNewFolderRefusesUnwritableOneAndCancelReturnsNothing() {
        MainActivity activity = start(2, tmp.getRoot().getPath());
        // Output mode (type 2) offers the new-folder button.
        AppHost.tap(activity.findViewById(R.id.btn_mkdir));
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dlg.getWindow().getDecorView()).setText("out");
        // OK in the dialog creates the typed name under the current folder.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(tmp.getRoot(), "out").isDirectory());

        // /proc/self cannot be written to, not even by root.
        MainActivity unwritable = start(2, "/proc/self");
        AppHost.tap(unwritable.findViewById(R.id.btn_select));
        Dialog error = ShadowDialog.getLatestDialog();
        // The error must be a new dialog, not the leftover new-folder dialog.
        assertNotSame(dlg, error);
        assertTrue(error.isShowing());
        assertFalse(unwritable.isFinishing());
        // Refused selection sets no result, so the code stays at the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unwritable).getResultCode());

        error.dismiss();
        // Cancel finishes the activity without a result intent.
        AppHost.tap(unwritable.findViewById(R.id.btn_cancel));
        assertTrue(unwritable.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unwritable).getResultCode());
        assertNull(shadowOf(unwritable).getResultIntent());
    }
}
