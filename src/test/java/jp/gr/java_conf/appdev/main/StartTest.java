/*
 * Robolectric tests that drive the main activity through AppHost. They cover the first start with
 * its consent form and storage request, the denial path that leads to the app's system settings
 * page, the ad requests made by the banners on three screens, and settings changed on the settings
 * screen reaching the main screen. Helpers deliver the permission result with the same pause,
 * result and resume order Android uses, count dialogs by their text, and search view trees for the
 * banner. The assertions rely on the main looper being idled between steps, so that posted work
 * has run before anything is checked.
 */
package jp.gr.java_conf.appdev.main;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.gr.java_conf.appdev.AppHost;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.service.MainService;
import jp.gr.java_conf.appdev.settings.SettingsTest;
import jp.gr.java_conf.appdev.settings.data.ItemListApp;

/** Starting the app (job 1), its ad banners (job 10) and the return from the settings (job 8). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The one permission the start-up is expected to request; answerStorageRequest fails if the
     * request holds anything more or anything else.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static void waitForPlaylist(AppHost host) {
        // The playlist screen shows "0 files" only once start-up has finished with an empty list,
        // so reaching that text marks the end of start-up; 10000 is the limit handed to
        // AppHost.idleUntil.
        AppHost.idleUntil(() -> host.screenTexts().contains("0 files"), 10000);
    }

    private static String dialogTexts(AlertDialog dlg) {
        // Reads the whole dialog window through its decor view, so the title, the message and the
        // buttons are all searched as one string.
        return AppHost.texts(dlg.getWindow().getDecorView()).toString();
    }

    /** How many of the dialogs shown so far hold the given text. */
    private static long shownDialogsWith(String text) {
        // getShownDialogs still holds dialogs that were dismissed, so the count catches a dialog
        // shown twice even when the first one was closed.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> AppHost.texts(d.getWindow().getDecorView()).contains(text)).count();
    }

    /**
     * Answers the storage request as Android does: its dialog is an activity of its own, so the
     * app pauses, gets the result, then resumes.
     */
    private static void answerStorageRequest(AppHost host, int result) {
        // Takes the latest requestPermissions call, and the next line checks that it asked for
        // storage alone.
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity()).getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Grants the permission in the shadow application before the result arrives, so any
            // permission check the app makes while handling the result or resuming agrees with the
            // result code.
            host.grantStorage();
        }
        // Without this pause and resume, code tied to the activity's lifecycle would not run
        // around the result as it does on a device.
        host.controller.pause();
        // Hands back the app's own request code, so the app can match the result to its request.
        host.activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        host.controller.resume();
    }

    @Test
    public void firstRunAsksConsentAndPermissionShowsHelpOnceAndBindsService() {
        AppHost host = new AppHost();
        MainActivity activity = host.startActivity();
        assertTrue(dialogTexts(ShadowAlertDialog.getLatestAlertDialog()).contains(activity.getString(R.string.gdpr_nonpersonalized)));
        // The negative button answers "non-personalized", as ConsentTest also shows.
        AppHost.answerConsent(BUTTON_NEGATIVE);

        answerStorageRequest(host, PackageManager.PERMISSION_GRANTED);
        waitForPlaylist(host);
        // start-up ran once: one help dialog, one bound connection, the settings list of its defaults
        AppHost.runFor(500);
        assertEquals(1, shownDialogsWith(activity.getString(R.string.help_initapp)));

        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertTrue(dialogTexts(help).contains(activity.getString(R.string.help_initapp)));
        // getNextStartedService takes the service from the queue of started services, so only the
        // first start is checked here.
        assertEquals(MainService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        // The settings list is read from the activity's private mAppData field through reflection,
        // with no public getter involved.
        ItemListApp settings = ReflectionHelpers.<AppData>getField(activity, "mAppData").getItemListApp();
        // Compares the ids in row order, so both the set of rows and their order must match.
        assertEquals(List.of(ItemListApp.SETTING_DSD28DEC, ItemListApp.SETTING_DSD56DEC, ItemListApp.SETTING_DSD112DEC,
                ItemListApp.SETTING_DSTFOLDER, ItemListApp.SETTING_APPINFO, ItemListApp.SETTING_GDPR),
                settings.stream().map(item -> item.mId).collect(Collectors.toList()));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // A last foreground notification shows that the service called startForeground.
        assertNotNull(shadowOf(host.service).getLastForegroundNotification());

        // a second start: neither the form nor the help
        help.dismiss();
        // The full teardown makes the following startActivity build a new activity instead of
        // resuming the old one.
        host.controller.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        host.startActivity();
        waitForPlaylist(host);
        // An unchanged dialog count means the second start showed neither the consent form nor the
        // help.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void denialShowsOneRationaleThatOpensAppSettingsAndTheAppStartsOnReturn() {
        AppHost host = new AppHost();
        MainActivity activity = host.startActivity();
        AppHost.answerConsent(BUTTON_NEGATIVE);

        // denied with "don't ask again": Android gives no rationale, and the app asks no more
        answerStorageRequest(host, PackageManager.PERMISSION_DENIED);
        // Keeps the request that was answered; the assertSame below proves that showing the
        // rationale made no new request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        AppHost.runFor(500);
        assertEquals(1, shownDialogsWith(activity.getString(R.string.needpermission)));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogTexts(rationale).contains(activity.getString(R.string.needpermission)));
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // The rationale's positive button must open the app's entry in the system settings,
        // checked through its action and its "package:" data URI.
        rationale.getButton(BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Stands for the user granting storage on the settings page; the pause and resume then
        // play the return to the app, where start-up must finish without asking again.
        host.grantStorage();
        host.controller.pause().resume();
        waitForPlaylist(host);
    }

    @Test
    public void bannersAskNonPersonalizedAdsWhenConsentSaysSo() {
        AppHost host = AppHost.launch();    // answers "non-personalized"
        assertNonPersonalizedBanner(host.activity());

        View root = host.activity().getWindow().getDecorView();
        AppHost.tap(AppHost.findByText(root, "Add"));
        // Builds each following screen from the very intent the main screen started, so it starts
        // as it would on a device.
        Intent chooser = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertNonPersonalizedBanner(Robolectric.buildActivity(jp.gr.java_conf.appdev.fselect.MainActivity.class, chooser).setup().get());

        AppHost.tap(AppHost.findByText(root, "Settings"));
        Intent settings = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertNonPersonalizedBanner(Robolectric.buildActivity(jp.gr.java_conf.appdev.settings.MainActivity.class, settings).setup().get());
    }

    @Test
    public void settingsAndConsentChosenThereReachTheMainScreenOnReturn() {
        AppHost host = AppHost.launch();    // answers "non-personalized"
        AppHost.tap(AppHost.findByText(host.activity().getWindow().getDecorView(), "Settings"));
        ShadowActivity.IntentForResult started = shadowOf(host.activity()).getNextStartedActivityForResult();
        // The settings screen is started for result under request code 110, and the result sent
        // back below has to carry it.
        assertEquals(110, started.requestCode);
        jp.gr.java_conf.appdev.settings.MainActivity settings = Robolectric.buildActivity(
                jp.gr.java_conf.appdev.settings.MainActivity.class, started.intent).setup().get();
        SettingsTest.tapRow(settings, ItemListApp.SETTING_DSD28DEC);
        // Item 0 is the first DSD64 choice, which SettingsTest shows is stored as 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SettingsTest.tapRow(settings, ItemListApp.SETTING_GDPR);
        // The positive button on the GDPR row chooses personalized ads, as ConsentTest shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        AppHost.idle();

        // Returns with RESULT_CANCELED, so the main screen has to pick up the new settings even
        // without an OK result.
        shadowOf(host.activity()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));    // the banner reloads after 1 s
        AdView banner = findBanner(host.activity().getWindow().getDecorView());
        // No AdMob extras means no "npa" flag, so the reloaded banner asks for personalized ads.
        assertEquals(null, banner.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        AppData appData = ReflectionHelpers.getField(host.activity(), "mAppData");
        // The value 1 chosen on the settings screen is now in the main screen's own settings.
        assertEquals(1, appData.getItemListApp().getValueInt(ItemListApp.SETTING_DSD28DEC, 0));
    }

    private static void assertNonPersonalizedBanner(Activity activity) {
        // Idles first, so any banner loading that was posted has run before the request is read.
        AppHost.idle();
        AdView banner = findBanner(activity.getWindow().getDecorView());
        // The activity's class name is the failure message, naming the screen that has no banner.
        assertNotNull(activity.getClass().getName(), banner);
        // "npa" set to "1" is AdMob's flag for non-personalized ads.
        assertEquals("1", banner.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    private static AdView findBanner(View view) {
        // Depth-first search that returns the first AdView in child order, or null when the tree
        // holds none.
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
