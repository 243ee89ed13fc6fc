package cn.selbelor.hongtaiyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;

import java.io.IOException;
import java.util.List;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.activity.PayResultActivity;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.activity.login.RegisterActivity;
import cn.selbelor.hongtaiyang.activity.mine.AddNewAddressActivity;
import cn.selbelor.hongtaiyang.activity.mine.ChargeActivity;
import cn.selbelor.hongtaiyang.activity.mine.MapSearchActivity;
import cn.selbelor.hongtaiyang.activity.mine.MyAddressListActivity;
import cn.selbelor.hongtaiyang.activity.mine.SelectMapActivity;
import cn.selbelor.hongtaiyang.activity.order.ReserveTimeActivity;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;
import cn.selbelor.hongtaiyang.activity.service.ServiceDetailActivity;
import cn.selbelor.hongtaiyang.adapter.ImageSelectAdapter;
import cn.selbelor.hongtaiyang.adapter.MyAddressAdapter;
import cn.selbelor.hongtaiyang.adapter.ReserveTimeAdapter;
import cn.selbelor.hongtaiyang.domain.ReserveTimeBean;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import cn.selbelor.hongtaiyang.utils.ossutils.OSSUtils;
import io.rong.imkit.RongIM;
import stubs.backend.Backend;

/**
 * Shared set-up of the job tests: the backend stand-in on the port the app's Api.IP points at (one per test
 * class: within a class its state lives on across tests, so each test uses its own phone numbers), and the host's
 * part of running the app: starting activities, following the ones the app starts, letting time pass.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Each test's app is a new process on a device: the app's static location starts as MyApplication sets it, and
     * the chat service keeps nothing of an earlier process.
     */
    @Before
    public void newProcess() {
        RongIM.init(app());
        MyApplication.latitude = 22.543537;
        MyApplication.longitude = 114.057964;
        MyApplication.province = "";
        MyApplication.city = "";
        MyApplication.area = "";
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

    /** Waits until the screen has the upload settings (OSS) it fetches when it opens, as a person reading it would. */
    protected static void ossReady() {
        waitFor("the OSS settings", () -> OSSUtils.Companion.getMBean() != null);
    }

    /** Taps the delete mark of the picked image at this index in the form's grid; returns the images left. */
    protected static List<String> deletePhoto(GridView grid, int at) {
        ImageSelectAdapter picked = (ImageSelectAdapter) grid.getAdapter();
        picked.getView(at, null, grid).findViewById(R.id.iv_delete_m2).performClick();
        return new ArrayList<>(picked.getData());
    }

    /** Lets the app's own delays run for ms of app time. */
    protected static void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (network answers come from other threads). */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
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
        waitFor("the auto-login", () -> !pref(SpUtils.USER_ID).isEmpty() && pref("mobile").equals(mobile));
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

    /**
     * SpUtils keeps the first SharedPreferences it is given in a static field, which outlives the test's app: without
     * this, a test would read the logins and settings of the tests before it.
     */
    @Before
    public void forgetCachedPreferences() throws ReflectiveOperationException {
        Field cached = SpUtils.class.getDeclaredField("sharedPreferences");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /**
     * The activities of a test are never destroyed, so they would stay subscribed to the static EventBus and get the
     * next tests' events: each test's app starts with a new bus.
     */
    @After
    public void forgetEventBusSubscribers() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    // ---- booking: shared by the order tests

    /** The row at this adapter position, laid out and shown. */
    protected static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, vh);
        return vh.itemView;
    }

    /** The first activity of this class the app has started, or null; passes over (drops) the others started before it. */
    private static Intent drainTo(Class<?> cls) {
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (activityClass(i) == cls) return i;
        }
        return null;
    }

    /** Waits until the app starts an activity of this class and returns its intent (others started meanwhile dropped). */
    protected static Intent startedIntent(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor("the start of " + cls.getSimpleName(), () -> (found[0] = drainTo(cls)) != null);
        return found[0];
    }

    /** Starts the activity of this class the app started, as the system would. */
    protected static <T extends Activity> T next(Class<T> cls) {
        return start(startedIntent(cls));
    }

    /**
     * newUser (password abc12345) and the rest of its registration, which goes on after newUser returns: the profile is
     * saved (pref "mobile") and Home started; that start is passed over.
     */
    protected static void newCustomer(String mobile) {
        newUser(mobile, "abc12345");
        waitFor("the profile", () -> pref("mobile").equals(mobile));
        clearStarted();
    }

    /** The dialog shown last that holds this view, once shown. */
    protected static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        waitFor("a dialog with " + app().getResources().getResourceEntryName(id), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Hands the result the finished child set back to the activity that started it for a result. */
    protected static void returnResult(Activity parent, Activity child) {
        assertTrue("the screen did not close", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Tops the logged-in user's balance up in ChargeActivity, paid by Alipay: the test, not the app, sets the Alipay
     * stand-in to paid for this one payment and sends the provider's notice for the order string it was handed.
     */
    protected static void topUp(String amount) {
        ChargeActivity charge = start(ChargeActivity.class);
        type(charge, R.id.et_money, amount);
        clearStarted();
        PayTask.lastOrderInfo = null;
        PayTask.nextResult = "9000";
        try {
            click(charge, R.id.tv_charge);
            startedIntent(PayResultActivity.class);
        } finally {
            PayTask.nextResult = "6001";
        }
        String biz = PayTask.lastOrderInfo.replaceAll(".*biz_content=([^&]*).*", "$1");
        Matcher m = Pattern.compile("\"out_trade_no\":\"([^\"]+)\"").matcher(URLDecoder.decode(biz, StandardCharsets.UTF_8));
        assertTrue(m.find());
        assertTrue(Backend.paymentNotify(m.group(1)));
        clearStarted();
    }

    /**
     * The booking form as a user fills it: Home's first service, "立即下单", a new address added through the address
     * screens (at the map's first point) and chosen, the first free slot of ReserveTimeActivity. The pay method and
     * submit are left to the caller.
     */
    protected static OrderOrderActivity bookingForm() {
        return bookingForm(null, slot -> true);
    }

    /** The same, with the address at a place found through the map's search, and the first free slot that fits. */
    protected static OrderOrderActivity bookingForm(String place, Predicate<String> slot) {
        OrderOrderActivity form = openBookingForm();
        click(form, R.id.ll_select_address_1);
        Activity list = next(MyAddressListActivity.class);
        addAddress(list, "王小明", pref("mobile"), place);
        rowAt(list.findViewById(R.id.rl_list), 0).performClick();
        returnResult(form, list);
        click(form, R.id.ll_select_order_time);
        Activity time = next(ReserveTimeActivity.class);
        pickFreeSlot(time, slot);
        returnResult(form, time);
        return form;
    }

    /** The program's start after consent, Home's first service (修脚护理 of 王芳), "立即下单": the empty booking form. */
    protected static OrderOrderActivity openBookingForm() {
        consent();
        MainActivity main = start(MainActivity.class);
        RecyclerView home = main.findViewById(R.id.rl_list);
        waitFor("the services", () -> home.getAdapter().getItemCount() > 1);
        rowAt(home, 1).performClick();
        Activity detail = next(ServiceDetailActivity.class);
        Intent[] form = new Intent[1];
        waitFor("the booking form", () -> {
            click(detail, R.id.tv_direct_order);
            return (form[0] = drainTo(OrderOrderActivity.class)) != null;
        });
        return start(form[0]);
    }

    /**
     * Adds an address from the address list through AddNewAddressActivity and the map (SelectMapActivity): at the
     * map's first point, or at the first place its search (MapSearchActivity) offers for the word place. Returns once
     * the list shows it (name: not yet among the user's addresses).
     */
    protected static void addAddress(Activity list, String name, String mobile, String place) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        click(list, R.id.tv_operation);
        Activity add = next(AddNewAddressActivity.class);
        type(add, R.id.tv_name, name);
        type(add, R.id.tv_mobile, mobile);
        click(add, R.id.tv_revolution_friend);
        click(add, R.id.tv_get_location);
        Activity map = next(SelectMapActivity.class);
        waitFor("the place", () -> !text(map, R.id.tv_position_detail).isEmpty());
        if (place != null) {
            click(map, R.id.ed_search);
            Activity search = next(MapSearchActivity.class);
            type(search, R.id.ed_search, place);
            RecyclerView tips = search.findViewById(R.id.rv);
            waitFor("the tips", () -> tips.getAdapter() != null && tips.getAdapter().getItemCount() > 0);
            rowAt(tips, 0).performClick();
            waitFor("the found place", () -> text(map, R.id.tv_simple_location).startsWith(place));
        }
        type(map, R.id.et_address_description, "3栋1201");
        click(map, R.id.tv_confirm);
        returnResult(add, map);
        click(add, R.id.tv_save);
        MyAddressAdapter rows = (MyAddressAdapter) ((RecyclerView) list.findViewById(R.id.rl_list)).getAdapter();
        waitFor("the saved address in the list", () -> add.isFinishing() && rows.getData().stream().anyMatch(a -> a.userName.equals(name)));
    }

    /** Picks the first free time slot ("HH:mm") that fits, trying the days in order, and confirms it; returns it. */
    protected static String pickFreeSlot(Activity time, Predicate<String> fits) {
        RecyclerView days = time.findViewById(R.id.rv_top);
        ReserveTimeAdapter slots = (ReserveTimeAdapter) ((RecyclerView) time.findViewById(R.id.rv_bottom)).getAdapter();
        waitFor("the slots", () -> !slots.getData().isEmpty());
        for (int day = 0; day < 7; day++) {
            if (day > 0) {
                ReserveTimeBean.DataBean before = slots.getData().get(0);
                rowAt(days, day).performClick();
                waitFor("the slots of day " + day, () -> slots.getData().get(0) != before);
            }
            for (int i = 0; i < slots.getData().size(); i++) {
                ReserveTimeBean.DataBean slot = slots.getData().get(i);
                if (slot.isWork == 0 && fits.test(slot.timestr)) {
                    rowAt(time.findViewById(R.id.rv_bottom), i).performClick();
                    click(time, R.id.tv_submit);
                    return slot.timestr;
                }
            }
        }
        fail("no free slot in 7 days");
        return null;
    }

    /** Books through the app (bookingForm) and pays by balance after a top-up; returns the order id. */
    protected static String bookPaidOrder() {
        topUp("2000");
        return payByBalance(bookingForm());
    }

    /** Submits the filled booking form paying by balance and confirms; returns the order id once paid. */
    protected static String payByBalance(OrderOrderActivity form) {
        click(form, R.id.ll_bc_pay);
        click(form, R.id.tv_order);
        Dialog sure = dialogWith(R.id.tv_notice_text);
        assertEquals("是否确定用余额支付?", text(sure.getWindow().getDecorView(), R.id.tv_notice_text));
        sure.findViewById(R.id.tv_sure).performClick();
        waitFor("the payment", form::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        clearStarted();
        return pref("pay_order");
    }

    /** The texts of the shown TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
