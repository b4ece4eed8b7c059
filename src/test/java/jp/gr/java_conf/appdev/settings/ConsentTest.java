/*
 * Tests GDPRReqMgr on the settings activity. The first execute shows the consent form and stores
 * the answer, while a later manager answers from the store with no form. A choice made on the
 * settings screen's GDPR row is what a separately built manager loads. The listener writes each
 * answer into mAnswer, and the tests clear it between calls.
 */
package jp.gr.java_conf.appdev.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.gr.java_conf.appdev.settings.data.ItemListApp;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr.ADConsent;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private ADConsent mAnswer;
    /**
     * Stays null until the manager calls back, so a null value shows that no answer has been given
     * yet.
     */
    private final GDPRReqMgr.OnResultListener mListener = (isSuccess, code, consent) -> mAnswer = consent;

    /** Built as main.AppData builds it. */
    private static GDPRReqMgr mainScreenMgr(MainActivity activity) {
        return new GDPRReqMgr(activity, "pub-XXXXXXXXXXXXXXXX", "https://privacy.example/policy.html");
    }

    private static void click(AlertDialog dlg, int button) {
        dlg.getButton(button).performClick();
        // Idles the main looper so that whatever the click posts, including the listener call,
        // runs before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstExecuteAsksAndLaterOnesAnswerFromStore() {
        MainActivity activity = SettingsTest.start();
        GDPRReqMgr first = mainScreenMgr(activity);
        first.testMode(0);
        first.execute(mListener);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // execute does not answer before the form is answered.
        assertNull(mAnswer);
        click(form, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ADConsent.ADNonPersonalizedOk, mAnswer);

        mAnswer = null;
        // A new manager answers at once from the stored consent; assertSame below shows that no
        // new dialog was created.
        mainScreenMgr(activity).execute(mListener);
        assertEquals(ADConsent.ADNonPersonalizedOk, mAnswer);
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void answerOnSettingsScreenIsWhatMainScreenLoads() {
        MainActivity activity = SettingsTest.start();
        GDPRReqMgr main = mainScreenMgr(activity);
        SettingsTest.tapRow(activity, ItemListApp.SETTING_GDPR);
        // The positive button stores personalized consent, which load on the other manager then
        // reads.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        main.load();
        assertEquals(ADConsent.ADPersonalizedOk, main.getCurrentConsent());
    }
}
