/*
 * Tests the main screen with its five tabs, reached through the splash. It covers tab switching
 * and the login guard on the second and fourth tabs, the update check against the backend's
 * version, the location fix, and the push alias and IM badge at a logged-in launch. It also covers
 * the logout caused by a token the backend rejects. The private helpers read the state: assertTab
 * compares each tab label's colour with the highlight colour and names the visible fragment found
 * by page(). answered() waits out backend replies, and updateDialog() finds a shown dialog that
 * holds the update button.
 */
package cn.selbelor.hongtaiyang.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.service.JPushMessageReceiver;
import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.fragment.Fragment1Test;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import io.rong.imkit.MessageStore;
import io.rong.imlib.model.Conversation;

public class MainActivityTest extends AppTestBase {
    /**
     * Tab label ids in bar order; assertTab scans all of them, and if several were in the
     * highlight colour the last one would win.
     */
    private static final int[] TABS = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab5};

    @Test
    public void tabsSwitchAndGuestsAreSentToLogin() {
        MainActivity main = SplashActivityTest.launch();
        assertTab(main, "首页", "Fragment1");
        tap(main, R.id.ll_tab3);
        assertTab(main, "送健康", "Fragment3");
        tap(main, R.id.ll_tab5);
        assertTab(main, "我的", "Fragment5");
        assertEquals("游客", text(page(main).getView(), R.id.tv_nickname));
        // For a guest, each guarded tab shows the login toast and starts the login screen while
        // the Mine tab stays selected.
        for (int guarded : new int[]{R.id.ll_tab2, R.id.ll_tab4}) {
            tap(main, guarded);
            assertEquals("请先进行登录", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), nextStarted());
            assertTab(main, "我的", "Fragment5");
        }
        tap(main, R.id.ll_tab1);
        assertTab(main, "首页", "Fragment1");

        // After registering, a fresh launch lets both guarded tabs open and starts no other
        // activity.
        newUser("13707100001", "abc12345");
        main = SplashActivityTest.launch();
        tap(main, R.id.ll_tab2);
        assertTab(main, "动态", "Fragment2");
        tap(main, R.id.ll_tab4);
        assertTab(main, "消息", "Fragment4");
        assertNull(nextStarted());
    }

    @Test
    public void launchStoresTheSystemFlagAndOffersOnlyANewerVersion() {
        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        SplashActivityTest.launch();
        // The poll ends once the launch has stored "0" under SpUtils.huaweiVerify.
        waitFor("the system flag", () -> "0".equals(pref(SpUtils.huaweiVerify)));
        answered();
        // The installed versionCode equals the backend's, so no update dialog may appear.
        assertNull("the backend holds this very version", updateDialog());

        // an older app installed: the backend's version is newer
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        SplashActivityTest.launch();
        assertEquals("1. 优化预约流程\n2. 修复已知问题", text(dialogWith(R.id.tv_update).getWindow().getDecorView(), R.id.tv_content));
    }

    @Test
    public void anUpdateWaitsForTheStoragePermission() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        MainActivity main = SplashActivityTest.launch();
        // Without storage permission the update is held back: the activity asks for it with
        // request code 12 and shows no dialog yet.
        waitFor("the permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(12, asked.requestCode);
        assertNull(updateDialog());
        // Granting the permissions is not enough on its own; the result callback is called by hand
        // with every permission granted, and only then must the dialog appear.
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(12, asked.requestedPermissions, granted);
        dialogWith(R.id.tv_update);
    }

    @Test
    public void theDeviceLocationIsTakenOnRefreshAndAtTheNextLaunch() {
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Emptied so the assertions below can only pass through a fresh fix.
        MyApplication.province = "";
        MyApplication.area = "";
        MainActivity main = SplashActivityTest.launch();
        // The pull on the refresh layout starts the refresh that takes the location; 1000 ms of
        // looper time let it finish.
        Fragment1Test.pull(main.findViewById(R.id.refresh), 600);
        runFor(1000);
        assertEquals("深圳市", text(main, R.id.tv_location));  // amap.location 22.5405,113.953

        // A fresh launch fills province and area from the device fix.
        SplashActivityTest.launch();
        runFor(100);
        assertEquals("广东省", MyApplication.province);
        assertEquals("南山区", MyApplication.area);
    }

    @Test
    public void theFirstFixReplacesTheDefaultPlace() {
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        consent();
        // Emptied so that only the first fix can set the area; the test gives consent but no
        // login.
        MyApplication.area = "";
        start(MainActivity.class);
        runFor(100);
        assertEquals("南山区", MyApplication.area);
        // The 1e-9 delta makes the latitude match the fix almost exactly.
        assertEquals(22.5405, MyApplication.latitude, 1e-9);
    }

    @Test
    public void aLoggedInLaunchSetsThePushAliasAndConnectsTheChat() {
        start(SplashActivity.class);                // the first start: consent given, the SDKs start
        dialogWith(R.id.btn_sure).findViewById(R.id.btn_sure).performClick();
        newUser("13707100002", "abc12345");
        String userId = pref(SpUtils.USER_ID);
        // Clears earlier broadcasts so only this launch's broadcasts are counted; exactly one
        // alias, equal to the stored user id, must be sent.
        shadowOf(app()).clearBroadcastIntents();
        MainActivity main = SplashActivityTest.launch();
        List<String> aliases = new ArrayList<>();
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (sent.hasExtra(JPushMessageReceiver.ALIAS)) aliases.add(sent.getStringExtra(JPushMessageReceiver.ALIAS));
        }
        assertEquals(List.of(userId), aliases);
        runFor(100);
        // No unread messages yet, so the Messages badge is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_oval_count4).getVisibility());

        // a technician writes while the app is closed; the next launch shows it on the Messages tab
        MessageStore.receive(Conversation.ConversationType.PRIVATE, "20003", "您好，今天下午可以上门");
        main = SplashActivityTest.launch();
        runFor(100);
        // The message received while the app was closed is counted at launch.
        assertEquals("1", text(main, R.id.tv_oval_count4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_oval_count4).getVisibility());

        // another arrives while Home shows: the badge rises at once
        MessageStore.receive(Conversation.ConversationType.PRIVATE, "20003", "我已出发");
        runFor(100);
        assertEquals("2", text(main, R.id.tv_oval_count4));
    }

    @Test
    public void aTokenTheBackendDoesNotKnowLogsTheUserOut() {
        // A token the backend rejects must make the launch show a toast, clear both token and user
        // id, and start the login screen, while Main stays on Home.
        newUser("13707100003", "abc12345");
        SpUtils.putData(app(), SpUtils.Access_TOKEN, "a-token-the-backend-does-not-know");
        MainActivity main = SplashActivityTest.launch();
        waitForToast("登录失效，请重新登录");
        waitFor("the login screen", () -> LoginActivity.class.getName().equals(nextStarted()));
        assertEquals("", pref(SpUtils.Access_TOKEN));
        assertEquals("", pref(SpUtils.USER_ID));
        assertTab(main, "首页", "Fragment1");
    }

    private static void tap(MainActivity main, int tab) {
        click(main, tab);
        runFor(100);
    }

    /** The highlighted tab label and the page shown. */
    private static void assertTab(MainActivity main, String label, String page) {
        // The ARGB colour of the highlighted label; a label in any other colour counts as not
        // selected.
        int selected = 0xFFF37600;
        String highlighted = null;
        for (int id : TABS) {
            TextView tv = main.findViewById(id);
            if (tv.getCurrentTextColor() == selected) highlighted = tv.getText().toString();
        }
        assertEquals(label, highlighted);
        assertEquals(page, page(main).getClass().getSimpleName());
    }

    /** The page the tab bar shows. */
    private static Fragment page(MainActivity main) {
        // The first visible fragment, or null when none is visible, in which case assertTab throws
        // on getClass().
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    /** Lets the backend answer the calls made so far. */
    private static void answered() {
        // The condition depends only on the clock, so the wait lasts about 500 ms of real time
        // whatever the backend does.
        long end = System.currentTimeMillis() + 500;
        waitFor("the answers", () -> System.currentTimeMillis() > end);
    }

    /** The update dialog if shown, else null. */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing is checked because Robolectric's shown-dialog list also keeps dialogs that
            // were later dismissed.
            if (d.isShowing() && d.findViewById(R.id.tv_update) != null) return d;
        }
        return null;
    }
}
