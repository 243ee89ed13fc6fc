package cn.selbelor.hongtaiyang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.activity.login.RegisterActivity;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import stubs.backend.Backend;

/**
 * Shared set-up of the job tests: the backend stand-in on the port the app's Api.IP points at (one per test
 * JVM; its state lives on across tests, so each test uses its own phone numbers), and the host's part of
 * running the app: starting activities, following the ones the app starts, letting time pass.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (backend == null) {
            backend = Backend.start();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The privacy consent a first start asks for, as given earlier. */
    protected static void consent() {
        app().getSharedPreferences("notice_protocol", Context.MODE_PRIVATE).edit().putString("notice_protocol", "1").commit();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
    }

    protected static <T extends Activity> T start(Intent intent) {
        return Robolectric.<T>buildActivity(activityClass(intent), intent).setup().get();
    }

    /** Starts the activity the app started last (as the system would) and returns it. */
    protected static <T extends Activity> T next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return start(intent);
    }

    /** The class of the next started activity, without starting it. */
    protected static String nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : activityClass(intent).getName();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> Class<T> activityClass(Intent intent) {
        ComponentName cn = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app().getPackageManager());
        assertNotNull("no activity for " + intent, cn);
        try {
            return (Class<T>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's own delays run for ms of app time. */
    protected static void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (network answers come from other threads). */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast shows the text. */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
    }

    protected static String smsCode(String mobile) {
        return Backend.lastSmsCode(mobile);
    }

    /** Forgets the activities started so far. */
    protected static void clearStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drained
        }
    }

    protected static String pref(String key) {
        return SpUtils.getString(app(), key, "");
    }

    /** Registers a new user the way a person does in RegisterActivity and leaves them logged in. */
    protected static void newUser(String mobile, String password) {
        RegisterActivity reg = start(RegisterActivity.class);
        for (int agreement = 1; agreement <= 2; agreement++) {
            click(reg, R.id.iv_agree);             // opens the agreement that is still unread
            Activity protocol = next();
            runFor(5000);                          // it can be agreed to after 5 s of reading
            click(protocol, R.id.tv_agree);
        }
        type(reg, R.id.et_mobile, mobile);
        String before = text(reg, R.id.tv_get_code);
        click(reg, R.id.tv_get_code);
        waitFor("the SMS code", () -> !text(reg, R.id.tv_get_code).equals(before));
        type(reg, R.id.et_code, smsCode(mobile));
        type(reg, R.id.et_pwd, password);
        type(reg, R.id.et_confirm_pwd, password);
        click(reg, R.id.tv_register_next);
        waitFor("the auto-login", () -> !pref(SpUtils.USER_ID).isEmpty());
        clearStarted();
    }

    /** Logs in through LoginActivity. */
    protected static void login(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, password);
        click(login, R.id.tv_login);
        waitFor("the login", () -> !pref(SpUtils.USER_ID).isEmpty());
        clearStarted();
    }
}
