/*
 * Tests logging in with a password. signedUpEarlier leaves an existing account on a signed-out
 * device. The first case logs in from Home's prompt and checks the stored session and profile. The
 * second steps through each validation message in the order checked, then the links to register
 * and to reset.
 */
package cn.selbelor.hongtaiyang.activity.login;

import static cn.selbelor.hongtaiyang.activity.login.RegisterActivityTest.assertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.SplashActivityTest;
import cn.selbelor.hongtaiyang.utils.SpUtils;

public class LoginActivityTest extends AppTestBase {
    /** An account made earlier: registered, then this device starts with no session. */
    static void signedUpEarlier(String mobile, String password) {
        newUser(mobile, password);
        // commit writes synchronously, so the next launch already finds no session.
        SpUtils.getDefaultSharedPreferences(app()).edit().clear().commit();
    }

    @Test
    public void aGuestLogsInFromHome() {
        signedUpEarlier("13707100021", "abc12345");
        MainActivity main = SplashActivityTest.launch();
        click(main, R.id.tv_2_login_right_now);
        LoginActivity login = next();
        type(login, R.id.et_mobile, "13707100021");
        type(login, R.id.et_pwd, "abc12345");
        click(login, R.id.tv_login);
        waitFor("the login", () -> login.isFinishing());

        assertFalse(pref(SpUtils.Access_TOKEN).isEmpty());
        assertFalse(pref(SpUtils.USER_ID).isEmpty());
        assertEquals("13707100021", pref(SpUtils.mobile));
        // The chat token is expected to be the user id prefixed with rong-; a user id of 42 would
        // give rong-42.
        assertEquals("rong-" + pref(SpUtils.USER_ID), pref(SpUtils.RONG_TOKEN));
        MainActivity home = next();
        assertEquals(View.GONE, home.findViewById(R.id.ll_bottom_login_layout).getVisibility());
        click(home, R.id.ll_tab5);
        // This gives the Mine tab time to bind its header.
        runFor(100);
        // The default nickname is 用户 plus the number's last four digits, so 13707100021 gives
        // 用户0021.
        assertEquals("用户0021", text(home, R.id.tv_nickname));
    }

    @Test
    public void wrongInputShowsItsMessage() {
        signedUpEarlier("13707100022", "abc12345");
        LoginActivity login = start(LoginActivity.class);
        assertMessage(login, R.id.tv_login, "请输入手机号");
        // Ten digits fail the format check.
        type(login, R.id.et_mobile, "1370710002");
        assertMessage(login, R.id.tv_login, "请输入正确的手机号");
        type(login, R.id.et_mobile, "13707100022");
        assertMessage(login, R.id.tv_login, "请输入密码");

        type(login, R.id.et_pwd, "abc12346");
        assertMessage(login, R.id.tv_login, "密码错误");
        // An unregistered number reports the missing account, even with a wrong password.
        type(login, R.id.et_mobile, "13707100029");
        assertMessage(login, R.id.tv_login, "账号不存在，请先注册");
        // Failed attempts store no token.
        assertEquals("", pref(SpUtils.Access_TOKEN));
        assertFalse(login.isFinishing());

        click(login, R.id.tv_register);
        assertEquals(RegisterActivity.class.getName(), nextStarted());
        click(login, R.id.tv_forget_pwd);
        assertEquals(ForgetPwdActivity.class.getName(), nextStarted());
    }
}
