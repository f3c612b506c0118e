package com.galdarix.smart.manufacture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.blankj.utilcode.util.SPUtils;
import com.galdarix.smart.manufacture.adapter.MicroAppAdapter;
import com.galdarix.smart.manufacture.db.AppDatabase;
import com.galdarix.smart.manufacture.entity.MicroListViewItem;
import com.galdarix.smart.manufacture.fragment.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app in Robolectric the way Android would: the launcher intent first, then every
 * activity the app starts, each brought to the front; finished activities are destroyed. The
 * backend stand-in server is started on this machine and the app's hosts point at it.
 */
public class AppRunner {
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    /** Activities started for a result: their caller and the intent that started them. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** The intents the app sent to other apps, oldest first, for the test that plays those apps. */
    public final List<Intent> outside = new ArrayList<>();
    public final BackendServer server;

    public AppRunner() {
        try {
            server = BackendServer.start(new File("stubs/server/backend-data.json").toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("manufacture.backend", server.url());
        // the device has its shared storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the user has allowed what the app asks for
        try {
            shadowOf(app()).grantPermissions(app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Robolectric makes a new Application per test, but library caches live on in the JVM.
        SPUtils.getInstance().clear();
        AppDatabase.getInstance().userDao().deleteUser();
        // FileProvider keeps the folders of the app it first served; each test's app has its own
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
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
        open();
        return afterSplash();
    }

    /** Starts the launcher activity; returns the splash screen. */
    public Activity open() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    /** Lets the splash's second pass; returns the screen the app goes on to. */
    public Activity afterSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return settle();
    }

    /** Runs the main looper and starts what the app asked to start, until nothing more happens. */
    public Activity settle() {
        for (int round = 0; round < 50; round++) {
            idle();
            runStartedServices();
            IntentForResult next = nextStarted();
            if (next == null) {
                reap();
                idle();
                next = nextStarted();
                if (next == null) {
                    break;
                }
            }
            Activity caller = top();
            start(next.intent);
            if (next.requestCode >= 0 && top() != caller) {
                callers.put(top(), new Object[]{caller, next.intent});
            }
        }
        return top();
    }

    private static IntentForResult nextStarted() {
        shadowOf(app()).getNextStartedActivity();
        return shadowOf(app()).getNextStartedActivityForResult();
    }

    /** Runs the services the app started, as the system would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
                continue;  // another app's service (bound, as the Weibo app's sign-on)
            }
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types the user and password on the login screen and taps 登录; returns where the app lands. */
    public Activity login(String user, String password) {
        Activity login = top();
        ((TextView) login.findViewById(R.id.etUserName)).setText(user);
        ((TextView) login.findViewById(R.id.etPwd)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        waitFor(AppRunner::replied);
        settle();
        if (find(MainActivity.class) != null) {
            // Main's start-up calls: main-auth opens the role's micro-app, the update check its dialog
            waitFor(() -> replied() && shownDialog() != null);
        }
        return settle();
    }

    /** True when no progress dialog is waiting for the server. */
    public static boolean replied() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** The dialog on screen, other than a progress dialog, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Logs in and goes back to the main screen, closing the update dialog and the role's micro-app. */
    public MainActivity loginToMain(String user, String password) {
        launch();
        login(user, password);
        return toMain();
    }

    /** Goes back to the main screen, closing the update dialog and the role's micro-app. */
    public MainActivity toMain() {
        while (!(top() instanceof MainActivity)) {
            if (shownDialog() != null) {
                shownDialog().dismiss();
            }
            back();
        }
        return (MainActivity) top();
    }

    /** The text of the latest toast, also of one shown with its own view (ToastUtils). */
    public static String latestToast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Closes every activity and starts the app again from the launcher, as after a restart. */
    public Activity restart() {
        for (ActivityController<? extends Activity> c : live) {
            c.get().finish();
        }
        reap();
        return launch();
    }

    private void start(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
            outside.add(intent);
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
                Object[] caller = callers.remove(c.get());
                if (caller != null && !((Activity) caller[0]).isFinishing()) {
                    shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                            shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                live.remove(c);
                c.pause().stop().destroy();
                removed = true;
            }
        }
        if (removed && !live.isEmpty()) {
            ActivityController<? extends Activity> top = live.get(live.size() - 1);
            if (top.get().isFinishing()) {
                // it finished on the result it got: Android does not resume it
                reap();
            } else {
                top.restart().start().resume();
            }
        }
    }

    /** The live activity of that class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (ActivityController<? extends Activity> c : live) {
            if (c.get().getClass() == cls && !c.get().isFinishing()) {
                return (T) c.get();
            }
        }
        return null;
    }

    public Activity top() {
        return live.isEmpty() ? null : live.get(live.size() - 1).get();
    }

    /** Goes back to the main screen and taps the app's cell on the workbench (首页); returns where the app lands. */
    public Activity tapApp(String appId) {
        MainActivity main = toMain();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        RecyclerView list = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                list = fragment.getView().findViewById(R.id.mRecyclerView);
            }
        }
        List<MicroListViewItem> items = ((MicroAppAdapter) list.getAdapter()).getmData();
        waitFor(() -> items.stream().anyMatch(item -> appId.equals(item.getAppId())));
        int position = 0;
        while (!appId.equals(items.get(position).getAppId())) {
            position++;
        }
        row(list, position).performClick();
        return settle();
    }

    /** Presses Back on the top activity. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** Scrolls the list to the row, lays it out and returns the row's view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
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
        Dialog dialog = shownDialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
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
