/*
 * Shows the account security screen, which has one clickable row, ll_fix_pwd. This activity is
 * that row's click listener, and a click opens FixPwdStep1Activity to change the password.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.content.Intent;
import android.view.View;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseActivity;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_account_safe);
        setTitlePadding();
        setTitleText("账户安全");
    }

    @Override
    public void initViews() {
        findViewById(R.id.ll_fix_pwd).setOnClickListener(this);
    }

    /**
     * Left empty because the screen fetches no data.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fix_pwd:
                startActivity(new Intent(mActivity, FixPwdStep1Activity.class));
                break;
        }
    }
}
