package com.raltenia.smartsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetuplibrary.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/** Drives the app as Android and its user do: launches, started screens, results, threads. */
public class App {

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

    /** A new start of the app's process: static state gone, files kept. */
    public static void restartProcess() throws Exception {
        Field instance = Config.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The app's context with the given text as its raw tyre sizes. */
    public static Context withTyres(final String csv) {
        final Resources resources = RuntimeEnvironment.getApplication().getResources();
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream(csv.getBytes());
                    }
                };
            }
        };
    }

    public static void bluetoothOn(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the screen that the given one asked for last. */
    public static <T extends Activity> T startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail(from.getLocalClassName() + " started nothing");
        }
        return start(next);
    }

    /** Runs the main looper until the condition holds, while the app's threads and timers work. */
    public static void await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the started screen finishes and hands its result, as it stood at the finish, back
     * to the one that asked; returns that result code.
     */
    public static int finishInto(final Activity started, Activity from) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return started.isFinishing();
            }
        }, 30000);
        int resultCode = shadowOf(started).getResultCode();
        Intent resultData = shadowOf(started).getResultIntent();
        controllers.remove(started).pause().stop().destroy();
        shadowOf(from).receiveResult(started.getIntent(), resultCode, resultData);
        idle();
        return resultCode;
    }

    /** The screen leaves the foreground, as when the user goes to the home screen. */
    public static void stop(Activity activity) {
        controllers.get(activity).pause().stop();
        idle();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the latest dialog. */
    public static void answerDialog(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    /** Turns the shopkeeper mode switch of the settings screen on and answers the prompt. */
    public static void enterPassword(Activity settings, String password) {
        settings.findViewById(R.id.shopkeeperModeSwitch).performClick();
        idle();
        assertEquals(settings.getString(R.string.PROMPT_ENTER_ACTIVATION_PASSWORD), latestDialogMessage());
        ((EditText) shadowOf(latestDialog()).getView()).setText(password);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
    }

    public static String latestDialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /** Taps the text, or the cell that holds it, as a user does. */
    public static void tap(Activity activity, String text) {
        View view = find(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The view that shows the text. */
    public static View find(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no " + text + " on " + activity.getLocalClassName());
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The name of the drawable resource that an image view shows. */
    public static String drawableName(ImageView view) {
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        return id == -1 ? "?" : view.getResources().getResourceEntryName(id);
    }

    /** The texts that a screen shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            texts.add("[" + drawableName((ImageView) view) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
