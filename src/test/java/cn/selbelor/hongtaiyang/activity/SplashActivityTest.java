/*
 * Tests the splash screen. At the first start it shows the consent dialog, whose two links open
 * the agreements; accepting stores the consent and opens Main after 1000 ms, and declining ends
 * the process. With consent already stored, it opens Main with no dialog, and leaving it at once
 * opens nothing. launch() is shared with other tests to reach MainActivity the way the launcher
 * does.
 */
package cn.selbelor.hongtaiyang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.RuleDialog;

public class SplashActivityTest extends AppTestBase {

    /** Starts the app as the launcher does, after the consent given earlier, and returns the MainActivity it opens. */
    public static MainActivity launch() {
        // The consent is stored first so no dialog blocks; 1000 ms of looper time cover the splash
        // delay, and next() opens the Main it started.
        consent();
        start(SplashActivity.class);
        runFor(1000);
        return next();
    }

    @Test
    public void leavingTheSplashAtOnceOpensNothing() {
        consent();
        SplashActivity splash = start(SplashActivity.class);
        // Tearing the splash down before its delay ends must also drop the pending start of Main.
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(splash), "controller").pause().stop().destroy();
        runFor(1000);
        assertNull(nextStarted());
    }

    @Test
    public void firstStartAsksConsentThenOpensMain() {
        assertTrue(app() instanceof MyApplication);
        start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RuleDialog);
        assertTrue(dialog.isShowing());

        // the two links open the agreements, as the backend holds them, to read only
        TextView content = dialog.findViewById(R.id.tv_content);
        // Both links are ClickableSpans in the dialog text; their order in the text decides which
        // agreement each must open.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertAgreement(content, links[0], "用户协议");
        assertAgreement(content, links[1], "隐私政策");

        dialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(!dialog.isShowing());
        // Accepting stores "1" under notice_protocol in the preferences file of the same name.
        assertEquals("1", app().getSharedPreferences("notice_protocol", Context.MODE_PRIVATE).getString("notice_protocol", ""));
        // 999 ms start nothing and the 1000th starts Main, which pins the delay to exactly one
        // second.
        runFor(999);
        assertNull(nextStarted());
        runFor(1);
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    /**
     * Clicks the link and opens the page it starts. The page must carry the title, hide the agree
     * button and load HTML with the title as its h3. It is then finished so the next link starts
     * clean.
     */
    private static void assertAgreement(TextView content, ClickableSpan link, String title) {
        link.onClick(content);
        Activity page = next();
        assertEquals(title, text(page, R.id.tv_title));
        assertEquals(View.GONE, page.findViewById(R.id.tv_agree).getVisibility());
        WebView web = page.findViewById(R.id.web_agreement);
        waitFor("the " + title, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>" + title + "</h3>"));
        page.finish();
    }

    @Test
    public void decliningEndsTheApp() {
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Stays -1 unless System.exit is called; the array lets the anonymous class write it.
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // The manager turns System.exit into a SecurityException so the JVM survives; the empty
        // checkPermission lets every other check pass, and the finally puts the previous manager
        // back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            dialog.findViewById(R.id.tv_cancle).performClick();
            // Reached only if declining returns without calling System.exit.
            fail("the app went on");
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(before);
        }
        // Exit status 0, the splash finishing and no consent stored are all required.
        assertEquals(0, exit[0]);
        assertTrue(splash.isFinishing());
        assertEquals("", app().getSharedPreferences("notice_protocol", Context.MODE_PRIVATE).getString("notice_protocol", ""));
        // Nothing may be started after the delay either.
        runFor(1000);
        assertNull(nextStarted());
    }

    @Test
    public void secondStartSkipsTheDialog() {
        consent();
        start(SplashActivity.class);
        // No dialog may be shown at all when consent is already stored.
        assertNull(ShadowDialog.getLatestDialog());
        runFor(1000);
        assertEquals(MainActivity.class.getName(), nextStarted());
    }
}
