/*
 * Sends push broadcasts to the app the way the push service delivers them, then checks what the
 * receiver does. It looks at the sound loaded into the media player, the notice dialog shown, the
 * screen started and the main tab selected. Flag 2 or 3 concerns an order, 20 asks about adding
 * time and 30 opens the system messages; unknown flags, empty extras and in-app messages change
 * nothing. The cold-start cases clear MainActivity.activity so the notice must pass through the
 * splash screen. A @Before hook records every sound source into played, in order.
 */
package cn.selbelor.hongtaiyang.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.ChatTestBase;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.SplashActivity;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.activity.setting.SettingActivity;
import stubs.backend.Backend;

/** Notifications as the push service delivers them, while the app runs and on a cold start. */
public class JPushReceiverTest extends ChatTestBase {
    /** The sounds the app had the media player load, in order. */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void listenToTheSpeaker() {
        // Keys each data source by its file offset, so the same raw resource opened twice gives
        // equal DataSources and sound() can be compared with what the app loaded.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 1000 ms duration with no preparation delay, so playback needs
            // no further setup.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private static DataSource sound(int raw) {
        // Opens the raw resource the same way the app does, which yields the same offset and so
        // the same key.
        AssetFileDescriptor fd = app().getResources().openRawResourceFd(raw);
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    /** A notification arrived or opened, its extras as the backend sends them: {"extra":"{flag, value}"}. */
    private static void push(String kind, int flag, String value) {
        try {
            // The inner object is serialised to a string before being stored under "extra", so the
            // extras hold JSON inside a JSON string.
            push(kind, new JSONObject().put("extra", new JSONObject().put("flag", flag).put("value", value).toString()).toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static void push(String kind, String extras) {
        // Uses the action the receiver listens for and limits the intent to this app's package.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.KIND", kind)
                .putExtra("cn.jpush.android.TITLE", "订单提醒")
                .putExtra("cn.jpush.android.MESSAGE", "您的订单有新进展")
                .putExtra("cn.jpush.android.EXTRA", extras));
        // Idling the main looper delivers the broadcast and runs whatever it posts before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notice of the last shown notice dialog (a loading dialog may come up after it). */
    private static String dialogText() {
        // A later matching dialog overwrites an earlier one, so the newest notice wins; this stays
        // null when none is showing.
        String shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_notice_text) != null) shown = text(d.getWindow().getDecorView(), R.id.tv_notice_text);
        }
        return shown;
    }

    @Test
    public void anOrderNoticeRingsRefreshesTheOrderAndOpensIt() {
        consent();
        newUser("13712100021", "abc12345");
        String order = bookPaidOrder();

        push("opened", 2, order);
        ServiceOrderDetailActivity detail = next();
        assertEquals(order, detail.id);
        waitFor("the paid order", () -> text(detail, R.id.tv_title).equals("待接单"));

        // One minute is enough because the backend answers a paid order one minute after payment.
        Backend.advanceClock(1);                    // the technician accepts, the backend sends the notice
        push("arrived", 3, order);
        // An arriving order notice plays the msg sound exactly once.
        assertEquals(List.of(sound(R.raw.msg)), played);
        waitFor("the accepted order", () -> text(detail, R.id.tv_title).equals("待服务"));
    }

    @Test
    public void theAddTimeNotice() {
        consent();
        newUser("13712100022", "abc12345");
        String order = bookPaidOrder();

        // Flag 20 plays clock3 and first asks whether to open the order.
        push("arrived", 20, order);
        assertEquals(List.of(sound(R.raw.clock3)), played);
        assertEquals("服务时间已到，请到\n订单中查看详细信息？", dialogText());
        dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick();
        ServiceOrderDetailActivity detail = next();
        assertEquals(order, detail.id);
        waitFor("the add-time question", () -> "您的订单服务时间到了是否要加钟？".equals(dialogText()));
        dialogWith(R.id.tv_notice_text).dismiss();

        // the same order's page is open: neither sound nor question
        push("arrived", 20, order);
        // The count stays at one: no second sound was loaded.
        assertEquals(1, played.size());
        assertNull(dialogText());

        // Opening the notification still starts a fresh detail page, which asks again.
        push("opened", 20, order);
        ServiceOrderDetailActivity opened = next();
        assertEquals(order, opened.id);
        waitFor("the add-time question", () -> "您的订单服务时间到了是否要加钟？".equals(dialogText()));
    }

    @Test
    public void aSystemMessageNoticeOpensTheSystemMessages() {
        consent();
        newUser("13712100023", "abc12345");
        MainActivity main = start(MainActivity.class);
        Activity settings = start(SettingActivity.class);

        push("arrived", 30, "");
        assertEquals(List.of(sound(R.raw.msg)), played);

        push("opened", 30, "");
        // Opening the notice closes the screen on top, bringing the main screen forward.
        assertTrue(settings.isFinishing());
        // Tab index 3 is selected, and the system-message label takes the colour the test expects
        // for it.
        assertEquals(3, main.which);
        assertTrue(main.fragmentForth.isVisible());
        assertEquals(0xFFF37600, ((TextView) main.findViewById(R.id.tv_system_msg)).getCurrentTextColor());
    }

    @Test
    public void aFlagTheAppDoesNotKnowChangesNothing() {
        consent();
        newUser("13712100024", "abc12345");
        MainActivity main = start(MainActivity.class);
        // Both delivery kinds are tried with an unknown flag and with empty extras.
        for (String kind : new String[]{"arrived", "opened"}) {
            push(kind, 7, "123");
            push(kind, "{}");
        }
        push("message", 3, "123");                  // an in-app message, not a notification
        assertEquals(List.of(), played);
        assertNull(nextStarted());
        assertNull(dialogText());
        assertEquals(0, main.which);
    }

    @Test
    public void onAColdStartTheNoticeGoesThroughTheSplash() {
        consent();
        newUser("13712100025", "abc12345");
        String order = bookPaidOrder();
        MainActivity.activity = null;               // the app was closed: no main screen alive

        push("opened", 3, order);
        SplashActivity splash = next();
        // Advances time so the splash screen moves on to the main screen.
        runFor(1000);
        MainActivity main = next();
        // The main screen the splash started has registered itself as the live one.
        assertSame(main, MainActivity.activity);
        ServiceOrderDetailActivity detail = next();
        assertEquals(order, detail.id);
        waitFor("the order", () -> text(detail, R.id.tv_title).equals("待接单"));
        assertTrue(splash.isFinishing());

        MainActivity.activity = null;               // closed again
        push("opened", 30, "");
        next();
        runFor(1000);
        main = next();
        // A system-message notice on a cold start lands on the home tab and opens nothing further.
        assertEquals(0, main.which);                // the app opens on its home page
        assertNull(nextStarted());
    }
}
