/*
 * Tests the settings MainActivity: the DSD64 choice dialog and its saving, the app info dialog,
 * and the round trip through the folder chooser for the output folder. Saved values are checked by
 * loading a fresh ItemListApp. start and tapRow are also used by ConsentTest and StartTest.
 */
package jp.gr.java_conf.appdev.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.gr.java_conf.appdev.settings.data.Item;
import jp.gr.java_conf.appdev.settings.data.ItemListApp;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static MainActivity start() {
        // setup() runs the activity through create, start and resume, so its list is ready to tap.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the settings row of the given item id and returns that row's item. */
    public static Item tapRow(MainActivity activity, int id) {
        // Relies on the content view's first child being the ViewSettings and that view's second
        // child being the list; a change of layout makes these casts fail.
        ViewSettings view = (ViewSettings) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) view.getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            Item item = (Item) list.getItemAtPosition(i);
            if (item.mId == id) {
                // Clicks by list position with a null view and id 0, which is enough to reach the
                // list's item click listener.
                list.performItemClick(null, i, 0);
                // Idles so that the dialog or activity start posted by the click exists before the
                // caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return item;
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void dsd64FormatChoiceIsSaved() {
        MainActivity activity = start();
        tapRow(activity, ItemListApp.SETTING_DSD28DEC);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // choices 1, 100, 103, 178: the default 100 is checked
        assertEquals(1, dlg.getListView().getCheckedItemPosition());
        // Choosing item 0 stores the value 1.
        shadowOf(dlg).clickOnItem(0);

        // A fresh ItemListApp that loads from storage shows that the value was saved, not just
        // held in memory.
        ItemListApp saved = new ItemListApp(activity);
        saved.load();
        assertEquals(1, saved.getValueInt(ItemListApp.SETTING_DSD28DEC, 0));
    }

    @Test
    public void appInfoShowsVersion() {
        MainActivity activity = start();
        tapRow(activity, ItemListApp.SETTING_APPINFO);
        ShadowAlertDialog dlg = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("DSD Decoder", dlg.getTitle().toString());
        assertEquals("Version 1.0", dlg.getMessage().toString());
    }

    @Test
    public void chosenOutputFolderComesBackIntoList() throws Exception {
        MainActivity activity = start();
        Item item = tapRow(activity, ItemListApp.SETTING_DSTFOLDER);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(jp.gr.java_conf.appdev.fselect.MainActivity.class.getName(), started.intent.getComponent().getClassName());
        // The chooser must be started with key_flisttype set to 2.
        assertEquals(2, started.intent.getIntExtra("key_flisttype", 0));

        String path = tmp.newFolder("out").getAbsolutePath();
        // Answers like the chooser would, with RESULT_OK and the chosen folder under key_path.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("key_path", path));

        // The same Item object the row showed now has the path as its description.
        assertEquals(path, item.mValueDescription);
        ItemListApp saved = new ItemListApp(activity);
        saved.load();
        assertEquals(path, saved.getValueString(ItemListApp.SETTING_DSTFOLDER, null));
    }
}
