/*
 * Covers resetting a password by SMS from Home's login prompt: the number, the code and a
 * confirmed new password are entered, and then the login screen underneath must refuse the old
 * password and accept the new one. A second case shows that an unregistered number gets no code
 * and that submitting first asks for one.
 */
package cn.selbelor.hongtaiyang.activity.login;

import static cn.selbelor.hongtaiyang.activity.login.RegisterActivityTest.assertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.SplashActivityTest;
import cn.selbelor.hongtaiyang.utils.SpUtils;

public class ForgetPwdActivityTest extends AppTestBase {

    @Test
    public void aForgottenPasswordIsReplacedBySms() {
        // This registers the account and wipes stored preferences, so the app starts as a guest.
        LoginActivityTest.signedUpEarlier("13707100031", "abc12345");
        MainActivity main = SplashActivityTest.launch();
        click(main, R.id.tv_2_login_right_now);
        LoginActivity login = next();
        click(login, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = next();
        type(forget, R.id.et_mobile, "13707100031");
        click(forget, R.id.tv_get_code);
        // The get-code button disables itself while its countdown runs, which marks the code as
        // sent.
        waitFor("the SMS code", () -> !forget.findViewById(R.id.tv_get_code).isEnabled());
        type(forget, R.id.et_code, smsCode("13707100031"));
        type(forget, R.id.et_pwd, "xyz98765");
        type(forget, R.id.et_confirm_pwd, "xyz98765");
        assertMessage(forget, R.id.tv_commit, "密码修改成功");
        assertTrue(forget.isFinishing());

        // back on the login screen: the old password no longer works, the new one does
        type(login, R.id.et_mobile, "13707100031");
        type(login, R.id.et_pwd, "abc12345");
        assertMessage(login, R.id.tv_login, "密码错误");
        type(login, R.id.et_pwd, "xyz98765");
        click(login, R.id.tv_login);
        waitFor("the login", () -> login.isFinishing());
        assertFalse(pref(SpUtils.Access_TOKEN).isEmpty());
        // A successful login opens Home next.
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void anUnknownNumberGetsNoCode() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.et_mobile, "13707100039");
        assertMessage(forget, R.id.tv_get_code, "该手机号未注册");
        // The button stays enabled, so no countdown started.
        assertTrue(forget.findViewById(R.id.tv_get_code).isEnabled());
        assertMessage(forget, R.id.tv_commit, "请先获取手机验证码");
    }
}
