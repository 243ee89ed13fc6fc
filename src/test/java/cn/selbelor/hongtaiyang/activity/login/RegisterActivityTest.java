/*
 * Tests sign-up. The first case starts from Home's login prompt, agrees to both agreements,
 * requests and enters the SMS code, sets a password and ends auto-logged-in on Home. The second
 * walks through every message the get-code and register buttons give, in the order the screen
 * checks them. assertMessage is shared with the other login tests: it taps a view and compares the
 * next toast.
 */
package cn.selbelor.hongtaiyang.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.SplashActivityTest;
import cn.selbelor.hongtaiyang.utils.SpUtils;

public class RegisterActivityTest extends AppTestBase {

    @Test
    public void aGuestSignsUpFromHomeAndIsLoggedIn() {
        MainActivity main = SplashActivityTest.launch();
        click(main, R.id.tv_2_login_right_now);
        LoginActivity login = next();
        click(login, R.id.tv_register);
        RegisterActivity reg = next();

        for (String agreement : new String[]{"注册协议", "隐私政策"}) {
            // Each tap on the box toasts which agreement is still unread and opens it,
            // registration first, so the loop runs once per agreement.
            assertMessage(reg, R.id.iv_agree, "请先阅读并同意《" + agreement + "》");
            Activity page = next();
            runFor(4000);
            assertFalse(page.findViewById(R.id.tv_agree).isEnabled());
            runFor(1000);                              // read for 5 s
            click(page, R.id.tv_agree);
        }
        ImageView box = reg.findViewById(R.id.iv_agree);
        // Once both are agreed, the box shows the selected checkbox image.
        assertEquals(R.mipmap.checkbox_select, shadowOf(box.getDrawable()).getCreatedFromResId());

        type(reg, R.id.et_mobile, "13707100011");
        getCode(reg);
        type(reg, R.id.et_code, smsCode("13707100011"));
        type(reg, R.id.et_pwd, "abc12345");
        type(reg, R.id.et_confirm_pwd, "abc12345");
        click(reg, R.id.tv_register_next);
        waitFor("the auto-login", () -> reg.isFinishing());
        // The default nickname is 用户 plus the number's last four digits, 0011 here.
        assertEquals("用户0011", pref(SpUtils.nickName));
        assertFalse(pref(SpUtils.Access_TOKEN).isEmpty());

        MainActivity home = next();
        assertEquals(View.GONE, home.findViewById(R.id.ll_bottom_login_layout).getVisibility());
        click(home, R.id.ll_tab5);
        runFor(100);
        assertEquals("用户0011", text(home, R.id.tv_nickname));
    }

    @Test
    public void mistakesShowTheCodesMessages() {
        newUser("13707100012", "abc12345");           // a number already taken
        RegisterActivity reg = start(RegisterActivity.class);
        assertMessage(reg, R.id.tv_register_next, "请先阅读并同意《注册协议》");
        // The register tap also opened the user agreement, flag 1.
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(RegistProtocolActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("flag", 0));
        for (int agreement = 1; agreement <= 2; agreement++) {
            click(reg, R.id.iv_agree);
            Activity protocol = next();
            runFor(5000);
            click(protocol, R.id.tv_agree);
        }

        assertMessage(reg, R.id.tv_get_code, "请输入手机号");
        // Ten digits starting with 2 fail the format check.
        type(reg, R.id.et_mobile, "2370710001");
        assertMessage(reg, R.id.tv_get_code, "请输入正确的手机号");
        type(reg, R.id.et_mobile, "13707100012");
        click(reg, R.id.tv_get_code);
        waitForToast("该手机号已注册");

        type(reg, R.id.et_mobile, "13707100013");
        assertMessage(reg, R.id.tv_register_next, "请先获取手机验证码");
        getCode(reg);
        assertMessage(reg, R.id.tv_register_next, "请输入手机验证码");
        String code = smsCode("13707100013");
        // This picks a six-digit code other than the real one: 000000, or 000001 when the real
        // code is 000000.
        type(reg, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        assertMessage(reg, R.id.tv_register_next, "验证码错误");
        type(reg, R.id.et_code, code);
        assertMessage(reg, R.id.tv_register_next, "请输入密码");
        type(reg, R.id.et_pwd, "abc12345");
        assertMessage(reg, R.id.tv_register_next, "请确认密码");
        type(reg, R.id.et_confirm_pwd, "abc12346");
        assertMessage(reg, R.id.tv_register_next, "两次密码输入不一致");
        // The length rule of 8 to 32 is checked before the mix rule of at least two kinds among
        // digits, letters and symbols. abc 12345 has letters and digits yet gets the mix message.
        for (String[] rule : new String[][]{{"abc1234", "请输入8-32位密码"}, {"abcdefgh", "密码需包含数字、字母、符号至少2种或以上元素"},
                {"12345678", "密码需包含数字、字母、符号至少2种或以上元素"}, {"abc 12345", "密码需包含数字、字母、符号至少2种或以上元素"}}) {
            type(reg, R.id.et_pwd, rule[0]);
            type(reg, R.id.et_confirm_pwd, rule[0]);
            assertMessage(reg, R.id.tv_register_next, rule[1]);
        }
    }

    private static void getCode(RegisterActivity reg) {
        click(reg, R.id.tv_get_code);
        waitFor("the SMS code", () -> !reg.findViewById(R.id.tv_get_code).isEnabled());
    }

    /** Taps the view and checks the message then shown. */
    static void assertMessage(Activity a, int tap, String message) {
        // Counting toasts before the tap makes a repeat of the same text still count as a new
        // message.
        int shown = ShadowToast.shownToastCount();
        click(a, tap);
        waitFor("a message", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
