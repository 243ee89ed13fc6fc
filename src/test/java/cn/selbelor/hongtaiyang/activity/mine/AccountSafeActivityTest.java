/*
 * Runs the two-step password change from Mine's 账号安全 menu. Step one checks that the number is the
 * signed-in account's and verifies its SMS code. Step two validates and saves the new password,
 * and success closes both steps. The first case proves the change by failing with the old password
 * and logging in with the new one; the second walks through each message in the order checked.
 * clickFor clears earlier toasts first, so a repeated message is still seen.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.utils.SpUtils;

/** Changing the password from Mine's 账号安全: an SMS code, then the new password. */
public class AccountSafeActivityTest extends AccountTestBase {

    @Test
    public void thePasswordIsChangedAndOnlyTheNewOneLogsIn() {
        newUser("13711100401", PWD);
        AccountSafeActivity safe = menu(mine(), "账号安全");
        click(safe, R.id.ll_fix_pwd);
        FixPwdStep1Activity step1 = next();
        type(step1, R.id.et_mobile, "13711100401");
        getCode(step1, R.id.tv_get_code);
        type(step1, R.id.et_code, smsCode("13711100401"));
        click(step1, R.id.tv_next);
        FixPwdStep2Activity step2 = next();
        type(step2, R.id.et_pwd, "new#2024pw");
        type(step2, R.id.et_confirm_pwd, "new#2024pw");
        click(step2, R.id.tv_confirm);
        waitForToast("密码修改成功");
        assertTrue(step2.isFinishing());
        assertTrue(step1.isFinishing());

        // Clearing stored data signs the user out, so the login screen checks the credentials
        // afresh.
        SpUtils.clearData(app());
        LoginActivity old = start(LoginActivity.class);
        type(old, R.id.et_mobile, "13711100401");
        type(old, R.id.et_pwd, PWD);
        clickFor(old, R.id.tv_login, "密码错误");
        login("13711100401", "new#2024pw");
    }

    @Test
    public void theCodeIsCheckedAndTheNewPasswordFollowsTheRules() {
        newUser("13711100402", PWD);
        FixPwdStep1Activity step1 = start(FixPwdStep1Activity.class);
        clickFor(step1, R.id.tv_get_code, "请输入手机号");
        type(step1, R.id.et_mobile, "2371110040");
        clickFor(step1, R.id.tv_get_code, "请输入正确的手机号");
        // A well-formed number that belongs to another user is refused, because codes go only to
        // the number bound to the signed-in account.
        type(step1, R.id.et_mobile, "13800138000");                   // another user's number
        clickFor(step1, R.id.tv_get_code, "请输入当前账号绑定的手机号");
        type(step1, R.id.et_mobile, "13711100402");
        clickFor(step1, R.id.tv_next, "请先获取验证码");
        getCode(step1, R.id.tv_get_code);
        clickFor(step1, R.id.tv_next, "请输入验证码");
        String code = smsCode("13711100402");
        // This uses any code but the real one.
        type(step1, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        clickFor(step1, R.id.tv_next, "验证码有误");
        type(step1, R.id.et_code, code);
        click(step1, R.id.tv_next);
        FixPwdStep2Activity step2 = next();

        clickFor(step2, R.id.tv_confirm, "请输入密码");
        type(step2, R.id.et_pwd, "abc12345");
        clickFor(step2, R.id.tv_confirm, "请确认密码");
        type(step2, R.id.et_confirm_pwd, "abc12346");
        clickFor(step2, R.id.tv_confirm, "两次密码输入不一致");
        // These are 7 and 33 characters, just outside the 8 to 32 range.
        for (String tooShortOrLong : new String[]{"abc1234", "abcdefghij1234567890abcdefghij123"}) {
            type(step2, R.id.et_pwd, tooShortOrLong);
            type(step2, R.id.et_confirm_pwd, tooShortOrLong);
            clickFor(step2, R.id.tv_confirm, "请输入8-32位密码");
        }
        // Letters only and digits only each have a single kind, below the two required.
        for (String oneKind : new String[]{"abcdefgh", "12345678"}) {
            type(step2, R.id.et_pwd, oneKind);
            type(step2, R.id.et_confirm_pwd, oneKind);
            clickFor(step2, R.id.tv_confirm, "密码需包含数字、字母、符号至少2种或以上元素");
        }
        // None of the rejected attempts closed step two.
        assertFalse(step2.isFinishing());
    }
}
