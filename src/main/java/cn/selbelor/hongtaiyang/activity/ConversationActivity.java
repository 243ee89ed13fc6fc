package cn.selbelor.hongtaiyang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.activity.setting.FeedbackActivity;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Refers to the most recently created instance. onDestroy sets it back to null.
     */
    public static ConversationActivity cActivity;
    /**
     * Always PRIVATE here. Its lowercased name becomes a path segment of the conversation URI
     * built in enterFragment.
     */
    private Conversation.ConversationType mConversationType = Conversation.ConversationType.PRIVATE;//根据不同的 type 加载不同的 Fragment
    private SharedPreferences sp;
    public String mTargetId;
    private String title;
    private View tv_righttext, iv_rightimg;
    private Map<String, Object> params;

    @Override
    public void onCreateThisActivity() {
        cActivity = this;
        setContentView(R.layout.conversation);
    }

    @Override
    public void initViews() {
        setStatusBearColor(Color.parseColor("#c0c1c2"));
        Intent intent = getIntent();
        // isPush is set only when the data URI has scheme "rong" and its "push" query parameter
        // equals "true".
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {
            if (intent.getData().getQueryParameter("push") != null
                    && intent.getData().getQueryParameter("push").equals("true")) {
                isPush = true;
            }
        }
        // The "info" preferences hold the RongIM token that reconnect uses.
        sp = getSharedPreferences("info", MODE_PRIVATE);
        getIntentDate(intent);
    }

    private boolean isPush;

    /**
     * 从推送进入时先重新连接融云，再加载会话页面
     */
    private void reconnect() {
        if (!isPush) {
            enterFragment(mConversationType, mTargetId);

        } else {
            // If no token is stored, an empty string is passed. The fragment is loaded only in
            // onSuccess; onError and onTokenIncorrect leave the screen without a conversation.
            RongIM.connect(sp.getString("token", ""), new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    // Turns on RongIM's option to attach the sender's user info to messages before
                    // the chat opens.
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    enterFragment(mConversationType, mTargetId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }

                @Override
                public void onTokenIncorrect() {

                }
            });
        }
    }

    /**
     * On the URI path the title is shown right away if it is non-empty, then reconnect decides
     * whether to connect first. On the extras path the title is stored but not displayed, and the
     * fragment loads directly. In both cases searchUserType later replaces the title with the
     * server's nickName.
     */
    private void getIntentDate(Intent intent) {
        if (intent.getData() != null) {
            mTargetId = intent.getData().getQueryParameter("targetId");
            title = intent.getData().getQueryParameter("title");
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
            }
            reconnect();
        } else {
            mTargetId = intent.getStringExtra("id");
            title = intent.getStringExtra("title");
            enterFragment(mConversationType, mTargetId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent is not updated here, so initViews' push check, which already ran on the
        // original intent, is not repeated. Only the target and title are re-read.
        getIntentDate(intent);
    }

    /**
     * 加载会话页面 ConversationFragment
     */
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        final ConversationFragment fragment = new ConversationFragment();
        // Each call replaces any earlier fragment in fl_content. commitAllowingStateLoss lets the
        // commit go through even after state has been saved, for example when the RongIM callback
        // arrives while the screen is in the background.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();

        String path = "rong://" + getApplicationInfo().packageName;
        Uri uri = Uri.parse(path).buildUpon().appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId)
                .build();
        fragment.setUri(uri);

        tv_righttext = findViewById(R.id.tv_righttext);
        iv_rightimg = findViewById(R.id.iv_rightimg);
        // Hides the right-hand entries at once when the local user is SALES. The later
        // searchUserType reply sets their visibility again from the target's type.
        if (SpUtils.getString(mActivity, "userType", "").equals("SALES")) {
            tv_righttext.setVisibility(View.GONE);
            iv_rightimg.setVisibility(View.GONE);
        }
        searchUserType();

        // The report icon opens FeedbackActivity with extra "jubao" = 1. The listener is set again
        // on every enterFragment call.
        findViewById(R.id.iv_jubao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, FeedbackActivity.class).putExtra("jubao", 1));
            }
        });
    }

    /**
     * Starts refreshUserInfo and then posts userId for the type lookup. The two replies arrive
     * independently and in no fixed order.
     */
    private void searchUserType() {
        refreshUserInfo();
        Request<String> request = NoHttp.createStringRequest(Api.getUserType, RequestMethod.POST);
        request.add("userId", mTargetId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only code 100 is acted on. Other codes are silently ignored, and JSON errors
                    // are printed and swallowed.
                    if (obj.getInt("code") == 100) {
                        JSONObject data = obj.getJSONObject("data");
                        // Any userType other than SALES, including a missing one (optString gives
                        // ""), shows both entries and routes their clicks to onClick.
                        if (data.optString("userType").equals("SALES")) {//销售
                            tv_righttext.setVisibility(View.GONE);
                            iv_rightimg.setVisibility(View.GONE);
                        } else {//技师
                            tv_righttext.setVisibility(View.VISIBLE);
                            iv_rightimg.setVisibility(View.VISIBLE);
                            tv_righttext.setOnClickListener(ConversationActivity.this);
                            iv_rightimg.setOnClickListener(ConversationActivity.this);
                        }
                        String userName = data.optString("nickName");
                        // A missing nickName yields "", which blanks the title.
                        setTitleText(userName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
            }
        }, false);
    }

    private void refreshUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.rongGetUserInfo, RequestMethod.POST);

        // The endpoint takes "userIds", but only the single target id is sent.
        request.add("userIds", mTargetId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 100) {
                        JSONObject data = obj.getJSONObject("data");
                        // optString returns "" for missing fields, so a missing avatar parses to
                        // an empty Uri. Refreshing the cache lets the chat show the server's name
                        // and avatar for this id.
                        UserInfo userInfo = new UserInfo(mTargetId, data.optString("nickName"), Uri.parse(data.optString("avatar")));
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
            }
        }, false);
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean isFull() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The target id is cleared before the superclass teardown, and the static reference after
        // it.
        mTargetId = null;
        super.onDestroy();
        cActivity = null;
    }

    @Override
    public void onClick(View v) {
        // Only reachable from the two title entries, which get this listener only when the
        // target's type is not SALES.
        Intent intent = new Intent(mActivity, TechnicianDetailActivity.class)
                .putExtra("id", mTargetId);
        startActivity(intent);
    }
}
