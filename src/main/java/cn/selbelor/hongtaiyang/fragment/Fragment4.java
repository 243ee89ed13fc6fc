/*
 * Hosts the message tab, which switches among three child fragments in R.id.fl_content: the RongIM
 * conversation list, system messages and deal records. selectIndex creates each child lazily on
 * first use and later only hides or shows it, recoloring the three tab labels so the chosen one is
 * orange. currentIndex and fragment1 together decide whether a selection can be skipped.
 * resetConversationList drops the conversation list so the next selectIndex(0) builds a new one.
 * The contact-help views fetch the customer-service user id once, cache it in userId and open a
 * private RongIM chat with it.
 */
package cn.selbelor.hongtaiyang.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.fragment.msg.DealRecordFragment;
import cn.selbelor.hongtaiyang.fragment.msg.SystemMsgFragment;
import cn.selbelor.hongtaiyang.framework.BaseFragment;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

public class Fragment4 extends BaseFragment implements View.OnClickListener {
    /**
     * Public so other code can check it; null means the conversation list is not attached and must
     * be rebuilt.
     */
    public ConversationListFragment fragment1;
    private SystemMsgFragment fragment2;
    private DealRecordFragment fragment3;

    private FragmentManager fm;
    private TextView tv_conversation;
    private TextView tv_system_msg;
    private TextView tv_deal_record;
    /**
     * Starts at -1 so the first selectIndex call never returns early.
     */
    private int currentIndex = -1;  //当前fragment的下标
    private String userId;
    /**
     * Tab index that initData selects, so callers can set it before data loads to open a chosen
     * tab.
     */
    public int f3Index;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        View view = View.inflate(context, R.layout.fragment_4, null);
        return view;
    }

    @Override
    public void initViews(View view) {
        setTitlePadding();
        tv_conversation = (TextView) view.findViewById(R.id.tv_conversation);
        tv_system_msg = (TextView) view.findViewById(R.id.tv_system_msg);
        tv_deal_record = (TextView) view.findViewById(R.id.tv_deal_record);
        view.findViewById(R.id.ll_conversation).setOnClickListener(this);
        view.findViewById(R.id.ll_system_msg).setOnClickListener(this);
        view.findViewById(R.id.ll_deal_record).setOnClickListener(this);
        TextView tv_contact_help = (TextView) view.findViewById(R.id.tv_contact_help);
         // The help views are hidden but keep their click handlers, so the contact flow still runs
         // if they are made visible.
         tv_contact_help.setVisibility(View.GONE);
        tv_contact_help.setOnClickListener(this);
        ImageView iv_contact_help = (ImageView) view.findViewById(R.id.iv_contact_help);
        iv_contact_help.setVisibility(View.GONE);
        iv_contact_help.setOnClickListener(this);
        // Child fragment manager, so the three tabs belong to this fragment. selectIndex and
        // resetConversationList need fm set before they run.
        fm = getChildFragmentManager();
    }

    @Override
    public void initData() {
        selectIndex(f3Index);
    }

    /**
     * 重置消息列表
     */
    public void resetConversationList() {
        if (fragment1 != null) {
            // Removed rather than hidden so the next selectIndex(0) sees null and creates a fresh
            // list with a new URI.
            fm.beginTransaction().remove(fragment1).commitAllowingStateLoss();
        }
        fragment1 = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact_help:
            case R.id.iv_contact_help:
                // The first click fetches the id and opens the chat in the callback. Later clicks
                // reuse the cached userId. A failed fetch leaves it empty, so the next click
                // retries.
                if (TextUtils.isEmpty(userId)) {
                    getKeFuId();
                } else {
                    RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, userId, "客服");
                }
                break;
            case R.id.ll_conversation:
                selectIndex(0);
                break;
            case R.id.ll_system_msg:
                selectIndex(1);
                break;
            case R.id.ll_deal_record:
                selectIndex(2);
                break;
        }
    }

    private void getKeFuId() {
        Request<String> request = NoHttp.createStringRequest(Api.sales, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        userId = data.optString("userId");
                        String nickName = data.optString("nickName");
                        String avatar = data.optString("avatar");
                        // The user info is cached before the chat opens, so the conversation can
                        // show the returned nickname and avatar.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, nickName, Uri.parse(avatar)));
                        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, userId, "客服");
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    public void selectIndex(int index) {
        // Skips only when the same tab is requested and the conversation list exists. For example,
        // after resetConversationList with currentIndex 0, selectIndex(0) still proceeds because
        // fragment1 is null, and it rebuilds the list.
        if (currentIndex == index && fragment1!=null)
            return;
        FragmentTransaction transaction = fm.beginTransaction();
        // Everything is hidden and greyed first, so after the commit only the selected child is
        // visible and highlighted.
        hideAll(transaction);

        // An index outside 0 to 2 still sets currentIndex, but leaves every child hidden and no
        // label highlighted.
        currentIndex = index;

        if (index == 0) {
            if (fragment1 == null) {
                fragment1 = new ConversationListFragment();
                Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName)
                        .buildUpon()
                        .appendPath("conversationlist")
                        .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                        .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                        .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
                        .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
                        .build();
                fragment1.setUri(uri);
                transaction.add(R.id.fl_content, fragment1);
            } else {
                transaction.show(fragment1);
            }
            tv_conversation.setTextColor(Color.parseColor("#f37600"));
        } else if (index == 1) {
            if (fragment2 == null) {
                fragment2 = new SystemMsgFragment();
                transaction.add(R.id.fl_content, fragment2);
            } else {
                transaction.show(fragment2);
            }
            tv_system_msg.setTextColor(Color.parseColor("#f37600"));
        } else if (index == 2) {
            if (fragment3 == null) {
                fragment3 = new DealRecordFragment();
                transaction.add(R.id.fl_content, fragment3);
            } else {
                transaction.show(fragment3);
            }
            tv_deal_record.setTextColor(Color.parseColor("#f37600"));
        }
        // commitAllowingStateLoss lets the switch go through even after the host state is saved,
        // though such a change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Resets all three labels to grey and hides each child that has already been created; children
     * that are still null are skipped.
     */
    private void hideAll(FragmentTransaction transaction) {
        tv_conversation.setTextColor(Color.parseColor("#333333"));
        tv_system_msg.setTextColor(Color.parseColor("#333333"));
        tv_deal_record.setTextColor(Color.parseColor("#333333"));
        if (fragment2 != null)
            transaction.hide(fragment2);
        if (fragment1 != null)
            transaction.hide(fragment1);
        if (fragment3 != null)
            transaction.hide(fragment3);
    }
}
