package jp.gr.java_conf.appdev.main;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.gr.java_conf.appdev.AppHost;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.service.MainService;

/** Starting the app (job 1) and its ad banners (job 10). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static void waitForPlaylist(AppHost host) {
        AppHost.idleUntil(() -> host.screenTexts().contains("0 files"), 10000);
    }

    private static String dialogTexts(AlertDialog dlg) {
        return AppHost.texts(dlg.getWindow().getDecorView()).toString();
    }

    @Test
    public void firstRunAsksConsentAndPermissionShowsHelpOnceAndBindsService() {
        AppHost host = new AppHost();
        MainActivity activity = host.startActivity();
        assertTrue(dialogTexts(ShadowAlertDialog.getLatestAlertDialog()).contains(activity.getString(R.string.gdpr_nonpersonalized)));
        AppHost.answerConsent(BUTTON_NEGATIVE);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        host.grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitForPlaylist(host);

        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertTrue(dialogTexts(help).contains(activity.getString(R.string.help_initapp)));
        assertEquals(MainService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNotNull(shadowOf(host.service).getLastForegroundNotification());

        // a second start: neither the form nor the help
        help.dismiss();
        host.controller.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        host.startActivity();
        waitForPlaylist(host);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rationaleOpensAppSettingsAndTheAppStartsOnReturn() {
        AppHost host = new AppHost();
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        MainActivity activity = host.startActivity();
        AppHost.answerConsent(BUTTON_NEGATIVE);

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogTexts(rationale).contains(activity.getString(R.string.needpermission)));
        rationale.getButton(BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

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
        Intent chooser = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertNonPersonalizedBanner(Robolectric.buildActivity(jp.gr.java_conf.appdev.fselect.MainActivity.class, chooser).setup().get());

        AppHost.tap(AppHost.findByText(root, "Settings"));
        Intent settings = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertNonPersonalizedBanner(Robolectric.buildActivity(jp.gr.java_conf.appdev.settings.MainActivity.class, settings).setup().get());
    }

    private static void assertNonPersonalizedBanner(Activity activity) {
        AppHost.idle();
        AdView banner = findBanner(activity.getWindow().getDecorView());
        assertNotNull(activity.getClass().getName(), banner);
        assertEquals("1", banner.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    private static AdView findBanner(View view) {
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
