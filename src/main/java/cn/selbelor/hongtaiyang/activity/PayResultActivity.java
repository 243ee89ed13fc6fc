/*
 * Payment-success screen that shows the amount and order number read through SpUtils under
 * "pay_amount" and "pay_order". "Go to order" checks MyApplication's list_activities for a
 * ServiceOrderDetailActivity. If it finds one, this screen only closes; otherwise it opens that
 * detail screen with the stored order number and then closes. "Finish" walks the same list,
 * telling MainActivity to switch to fragment 0 and finishing every other listed activity, then
 * closes this screen.
 */
package cn.selbelor.hongtaiyang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.SpUtils;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    private String payOrderNum;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_pay_result);
        setTitlePadding();
        setTitleText("支付成功");
    }

    @Override
    public void initViews() {
        String pay_amount = SpUtils.getString(mActivity, "pay_amount", "");
        payOrderNum = SpUtils.getString(mActivity, "pay_order", "");
        ((TextView) findViewById(R.id.tv_pay_amount)).setText("¥" + pay_amount);
        findViewById(R.id.tv_2_order).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_2_order://去订单
                boolean isOpen = false;//有没有打开过订单详情页
                // The scan stops at the first ServiceOrderDetailActivity. An empty list leaves
                // isOpen false, so a new detail screen is started.
                for (int i = 0; i < MyApplication.mApplication.list_activities.size(); i++) {
                    if (MyApplication.mApplication.list_activities.get(i) instanceof ServiceOrderDetailActivity) {
                        isOpen = true;
                        break;
                    }
                }
                if (isOpen) {//存在打开关闭当前页
                    finish();
                } else {
                    startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class)
                            .putExtra("id", payOrderNum));
                    finish();
                }
                break;
            case R.id.tv_finish://完成
                for (int i = 0; i < MyApplication.mApplication.list_activities.size(); i++) {

                    // MainActivity entries are kept open and sent to fragment 0 through the static
                    // MainActivity.activity reference, not the list element. Every other entry is
                    // finished.
                    if (MyApplication.mApplication.list_activities.get(i) instanceof MainActivity) {
                        MainActivity.activity.toOrtherFragment(0);
                    } else {
                        MyApplication.mApplication.list_activities.get(i).finish();
                    }
                }
                // This screen is finished explicitly after the loop.
                finish();
                break;
        }
    }
}
