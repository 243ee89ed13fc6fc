package cn.selbelor.hongtaiyang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.RuleDialog;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstStartAsksConsentThenOpensMain() {
        assertTrue(app() instanceof MyApplication);
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RuleDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_sure).performClick();
        assertEquals("1", app().getSharedPreferences("notice_protocol", Context.MODE_PRIVATE).getString("notice_protocol", ""));
        runFor(1000);
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void secondStartSkipsTheDialog() {
        consent();
        start(SplashActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        runFor(1000);
        assertEquals(MainActivity.class.getName(), nextStarted());
    }
}
