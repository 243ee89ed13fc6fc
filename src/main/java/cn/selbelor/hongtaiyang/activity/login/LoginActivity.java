/*
 * Reuses RegisterActivity's fields and login() behind its own layout. A login tap must pass the
 * mobile and password checks before login() runs, and the other two taps only open the register or
 * password reset screens.
 */
package cn.selbelor.hongtaiyang.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.utils.MyUtils;

/**
 * 登录: mobile and password. A successful login goes on as RegisterActivity's login after
 * registering: token, user info, JPush alias, main screen, then the real-name check. Register and
 * password reset start from here.
 */
public class LoginActivity extends RegisterActivity {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_login);
        setTitlePadding();
        setTitleText("登录");
    }

    @Override
    public void initViews() {
        // et_mobile and et_pwd are inherited from RegisterActivity; assigning them here points
        // them at this layout's inputs.
        et_mobile = findViewById(R.id.et_mobile);
        et_pwd = findViewById(R.id.et_pwd);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                String mobile = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                }
                // A mobile passes only if it starts with 1 and has exactly 11 characters:
                // 13812345678 passes, while 1381234567 (10 characters) or 23812345678 fails.
                if (!mobile.startsWith("1") || mobile.length() != 11) {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入密码");
                    return;
                }
                // Reached only when all three checks pass; any failure shows its toast and returns
                // first.
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(mActivity, RegisterActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(mActivity, ForgetPwdActivity.class));
                break;
        }
    }
}
