package com.galdarix.smart.manufacture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app in Robolectric the way Android would: the launcher intent first, then every
 * activity the app starts, each brought to the front; finished activities are destroyed. The
 * backend stand-in server is started on this machine and the app's hosts point at it.
 */
public class AppRunner {
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    public final BackendServer server;

    public AppRunner() {
        try {
            server = BackendServer.start(new File("stubs/server/backend-data.json").toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("manufacture.backend", server.url());
    }

    public void stop() {
        server.stop();
        System.clearProperty("manufacture.backend");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity and follows the app until it settles; returns the top activity. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    /** Runs the main looper and starts what the app asked to start, until nothing more happens. */
    public Activity settle() {
        for (int round = 0; round < 50; round++) {
            idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null) {
                reap();
                idle();
                next = shadowOf(app()).getNextStartedActivity();
                if (next == null) {
                    break;
                }
            }
            start(next);
        }
        return top();
    }

    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : live) {
                c.get().finish();
            }
            reap();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            for (int i = live.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = live.get(i);
                boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                        || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == live.size() - 1);
                if (single && c.get().getClass() == cls && !c.get().isFinishing()) {
                    // singleTask clears the activities above the one it brings back
                    for (ActivityController<? extends Activity> above : live.subList(i + 1, live.size())) {
                        above.get().finish();
                    }
                    boolean resumed = i == live.size() - 1;
                    reapAbove(c);
                    if (resumed) {
                        c.pause();
                    } else {
                        c.restart().start();
                    }
                    c.newIntent(intent).resume();
                    return;
                }
            }
            pauseTop(null);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            live.add(controller);
            controller.setup();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void pauseTop(ActivityController<? extends Activity> keep) {
        if (!live.isEmpty()) {
            ActivityController<? extends Activity> top = live.get(live.size() - 1);
            if (top != keep && !top.get().isFinishing()) {
                top.pause().stop();
            }
        }
    }

    private void reapAbove(ActivityController<? extends Activity> keep) {
        for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
            if (c != keep && c.get().isFinishing()) {
                live.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    /** Destroys finished activities and resumes the one that comes to the front. */
    private void reap() {
        boolean removed = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
            if (c.get().isFinishing()) {
                live.remove(c);
                c.pause().stop().destroy();
                removed = true;
            }
        }
        if (removed && !live.isEmpty()) {
            ActivityController<? extends Activity> top = live.get(live.size() - 1);
            top.restart().start().resume();
        }
    }

    public Activity top() {
        return live.isEmpty() ? null : live.get(live.size() - 1).get();
    }

    /** Presses Back on the top activity. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** The texts a user sees: the top activity's, then the open dialog's. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            } else if (((TextView) view).getHint() != null) {
                texts.add("[" + ((TextView) view).getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
