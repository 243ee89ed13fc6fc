/*
 * Checks Settings reached from Mine. One long test walks the local switches and their persistence
 * into a reopened screen, the notification settings intent, cache clearing, the dial intent, both
 * agreements in read-only mode and the version dialog. The others check that logout empties the
 * stored token and id and opens Login, that cancelling the account clears the device while the
 * backend keeps the account, and what a guest sees.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;
import cn.selbelor.hongtaiyang.utils.SpUtils;

/** Settings from Mine: local switches, cache, version, contact, agreements, logout and account cancellation. */
public class SettingActivityTest extends AccountTestBase {

    /**
     * Reads a Switch's checked state by id; the cast fails if the view is of another type.
     */
    private static boolean checked(Activity screen, int id) {
        return ((Switch) screen.findViewById(id)).isChecked();
    }

    /**
     * Taps the button, waits for the confirmation dialog, checks its question and presses tv_sure.
     */
    private static void confirm(Activity screen, int button, String question) {
        click(screen, button);
        Dialog sure = dialog(R.id.tv_notice_text);
        // The text is read from the dialog's decor view because the dialog sits in its own window,
        // not in the screen.
        assertEquals(question, text(sure.getWindow().getDecorView(), R.id.tv_notice_text));
        sure.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void theSettingsWork() throws IOException {
        newUser("13711101001", PWD);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 4096-byte file in the cache dir makes sure the shown size is not zero before clearing.
        Files.write(new File(app().getCacheDir(), "cached.bin").toPath(), new byte[4096]);
        MainActivity main = mine();
        SettingActivity settings = menu(main, "设置");
        assertEquals("V1.0", text(settings, R.id.tv_version_name));
        assertNotEquals("0.0Byte", text(settings, R.id.tv_cache_size));
        // The contact phone comes from the backend, so it is polled.
        waitFor("the contact phone", () -> text(settings, R.id.tv_contact_us).equals("400-860-1234"));

        assertTrue(checked(settings, R.id.mine_setting_switch));               // both switches start on
        // The tap turns the switch off; the stored value is checked on a freshly opened Settings.
        click(settings, R.id.mine_setting_switch);
        click(settings, R.id.mine_recommendation_layout);
        ContentRecommendationActivity recommendation = next();
        assertTrue(checked(recommendation, R.id.content_recommendation_switch));
        click(recommendation, R.id.content_recommendation_switch);
        // A new Settings instance reads the saved switch values, showing both changes were stored,
        // not only shown.
        SettingActivity again = menu(main, "设置");
        assertFalse(checked(again, R.id.mine_setting_switch));
        click(again, R.id.mine_recommendation_layout);
        assertFalse(checked(next(), R.id.content_recommendation_switch));

        click(again, R.id.mine_system_layout);
        Intent notifications = shadowOf(app()).getNextStartedActivity();
        // The system row opens the notification settings page for this app's package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(app().getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        click(again, R.id.ll_clear_cache);
        waitForToast("清除缓存成功~");
        // After clearing, the shown size reads 0.0Byte.
        assertEquals("0.0Byte", text(again, R.id.tv_cache_size));

        click(again, R.id.ll_contact_us);
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI uses the same phone the screen shows.
        assertEquals("tel:400-860-1234", dial.getDataString());

        // Each pair is the row id and the flag the agreement screen receives: 2 for privacy, 1 for
        // the user agreement.
        for (int[] agreement : new int[][]{{R.id.ll_private_protocol, 2}, {R.id.ll_user_protocol, 1}}) {
            click(again, agreement[0]);
            RegistProtocolActivity read = next();
            assertEquals(agreement[1], read.getIntent().getIntExtra("flag", 0));
            assertEquals(View.GONE, read.findViewById(R.id.tv_agree).getVisibility());      // to read, not to agree
            // The flag chooses which agreement page loads.
            assertTrue(page(read).contains(agreement[1] == 2 ? "<h3>隐私政策</h3>" : "<h3>用户协议</h3>"));
        }

        click(again, R.id.ll_check_version);          // the backend's version is this one's
        Dialog newest = dialog(R.id.tv_version);
        assertEquals("当前已是最新版本(1)", text(newest.getWindow().getDecorView(), R.id.tv_version));
        newest.findViewById(R.id.tv_sure).performClick();
        // Confirming the version dialog also finishes Settings.
        assertTrue(again.isFinishing());
    }

    @Test
    public void logoutWipesTheDeviceAndOpensLogin() {
        newUser("13711101002", PWD);
        MainActivity main = mine();
        SettingActivity settings = menu(main, "设置");
        confirm(settings, R.id.tv_logout, "确定退出该帐号？");
        // Logout stores empty strings for the token and user id, so none of the old values remain.
        assertEquals("", pref(SpUtils.Access_TOKEN));
        assertEquals("", pref(SpUtils.USER_ID));
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(settings.isFinishing());
        // Back on Home, the Mine tab now shows the guest name.
        click(main, R.id.ll_tab5);
        waitFor("a guest", () -> text(main, R.id.tv_nickname).equals("游客"));
    }

    @Test
    public void cancellingTheAccountOnlyWipesTheDevice() {
        newUser("13711101003", PWD);
        MainActivity main = mine();
        SettingActivity settings = menu(main, "设置");
        // The cancel row uses the same confirmation dialog with its own question.
        confirm(settings, R.id.ll_logout_account, "确定注销该帐号？");
        assertEquals("", pref(SpUtils.Access_TOKEN));
        assertNull(nextStarted());                    // Home, not Login
        assertTrue(settings.isFinishing());
        login("13711101003", PWD);                     // the backend still has the account
    }

    @Test
    public void aGuestHasNoLogoutAndLogsInForFeedback() {
        SettingActivity settings = menu(mine(), "设置");
        // Without a login neither the logout button nor the cancel row is shown.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_logout_account).getVisibility());
        click(settings, R.id.ll_feedback);
        // A guest tapping feedback is sent to Login and told to log in first.
        assertEquals(LoginActivity.class.getName(), nextStarted());
        waitForToast("请先进行登录");
    }
}
