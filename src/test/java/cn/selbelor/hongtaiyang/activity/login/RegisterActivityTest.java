package cn.selbelor.hongtaiyang.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.utils.SpUtils;

public class RegisterActivityTest extends AppTestBase {

    @Test
    public void registerLogsTheNewUserIn() {
        consent();
        newUser("13700000001", "abc12345");
        assertFalse(pref(SpUtils.Access_TOKEN).isEmpty());
        assertEquals("13700000001", pref("mobile"));
    }
}
