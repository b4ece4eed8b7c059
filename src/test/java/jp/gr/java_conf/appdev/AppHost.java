package jp.gr.java_conf.appdev;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.gr.java_conf.appdev.common.CustomButton;
import jp.gr.java_conf.appdev.main.MainActivity;
import jp.gr.java_conf.appdev.service.MainService;

/**
 * The host's part of running the app under Robolectric: the storage permission, the real
 * MainService registered for bindService (Robolectric creates no service), main.MainActivity,
 * and the main looper run while the app's worker threads post their commands.
 */
public final class AppHost {

    public final Application app;
    public final ServiceController<MainService> serviceController;
    public final MainService service;
    public ActivityController<MainActivity> controller;

    public AppHost() {
        app = RuntimeEnvironment.getApplication();
        serviceController = Robolectric.buildService(MainService.class).create();
        service = serviceController.get();
        Intent intent = new Intent(app, MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MainService.class), service.onBind(intent));
    }

    /** Starts the app as a user who has granted storage and answers the consent form. */
    public static AppHost launch() {
        AppHost host = new AppHost();
        host.grantStorage();
        host.startActivity();
        answerConsent(DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> host.screenTexts().stream().anyMatch(t -> t.endsWith(" files")), 10000);
        return host;
    }

    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public MainActivity startActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public MainActivity activity() {
        return controller.get();
    }

    /** Answers the first-run consent form, if it shows. */
    public static void answerConsent(int button) {
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if (form != null && form.isShowing()) {
            form.getButton(button).performClick();
            idle();
        }
    }

    /** Runs the main looper, delivering the commands posted so far. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds, while
     * the app's threads work and post their (also delayed) commands.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the app for the given time, as idleUntil does, so that what is still to come has come. */
    public static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    /** A tap: the app's own buttons click on the touch events, not on performClick. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** The first shown view under root whose text (a button's caption too) is the given one. */
    public static View findByText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text.equals(textOf(root))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public List<String> screenTexts() {
        return texts(activity().getWindow().getDecorView());
    }

    /** The texts of the shown views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = textOf(view);
        if (text != null && text.length() > 0) {
            out.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof CustomButton) {
            return ReflectionHelpers.getField(view, "mText");
        }
        return null;
    }
}
