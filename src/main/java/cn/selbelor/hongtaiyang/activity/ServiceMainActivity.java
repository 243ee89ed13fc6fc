/*
 * Hosts the customer-service home screen. initViews places a RongIM conversation list fragment
 * into the content frame. Both right-side title controls open a logout confirmation, and the back
 * key needs two presses within two seconds to quit the whole app. Logging out wipes stored
 * preferences, resets the shared user id and clears the chat and push identities before opening
 * the login screen and closing this one.
 */
package cn.selbelor.hongtaiyang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * 客服首页
 */
public class ServiceMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Window in milliseconds for the second back press. touchTime holds the time of the last hint
     * press and starts at 0, so the first press always shows the hint.
     */
    long waitTime = 2000;
    long touchTime = 0;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_service_main);
        setTitlePadding();
        findViewById(R.id.tv_right_text).setOnClickListener(this);
        findViewById(R.id.iv_right_img).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ConversationListFragment fragment = new ConversationListFragment();
        // The list URI is scoped to this app's package name, and only the four conversation types
        // listed get a query parameter.
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                .build();
        fragment.setUri(uri);
        transaction.replace(R.id.fl_content, fragment);
        // Allowing state loss lets the commit go through even after the activity state was saved,
        // though the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        //退出登录
        new Sure2DeleteDialog(mActivity, "确定退出该帐号？", new DialogCallback() {
            @Override
            public void onCallBack(int witchBtn, Object... object) {
                // Button 1 is the confirm choice; any other value leaves the user signed in.
                if (witchBtn == 1) {
                    SharedPreferences sp = SpUtils.getDefaultSharedPreferences(MyUtils.getContext());
                    sp.edit().clear().commit();
                    sp.edit().clear().apply();
                    SpUtils.clearData(mActivity);
                    MyApplication.uId = "0";
                    // A failure in the chat logout is only printed, so the remaining cleanup and
                    // the jump to login still happen.
                    try {
                        // 断开与融云的连接
                        RongIM.getInstance().logout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //移除极光绑定用户id
                    JPushInterface.setAlias(mActivity, 0, "");
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                    // Switches MainActivity's static instance to index 0 before this screen
                    // closes, so that instance must already exist or this line throws.
                    MainActivity.activity.toOrtherFragment(0);
                    finish();
                }
            }
        }).showDialog();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10,000 ms shows the hint. A second press at 11,500 ms comes
            // 1,500 ms later and exits. A press at 12,500 ms would instead show the hint again and
            // restart the window.
            if ((currentTime - touchTime) >= waitTime) {
                MyUtils.showToast(mActivity, "再按一次，退出程序");
                touchTime = currentTime;
            } else {
                try {
                    try {
                        //退出程序，finish所有指定activity
                        for (int i = 0; i < MyApplication.mApplication.list_activities.size(); i++) {
                            MyApplication.mApplication.list_activities.get(i).finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Exit sits in finally, so the process ends even if finishing the tracked
                    // activities throws something the inner catch does not take.
                    System.exit(0);
                }
            }
            return true;
        }
        return false;
    }
}
