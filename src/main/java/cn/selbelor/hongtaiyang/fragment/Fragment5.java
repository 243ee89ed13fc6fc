/*
 * Drives the personal-center tab. It builds the tappable menu list, shows the user's nickname,
 * avatar, verification state and three order-count badges, and routes taps to other screens.
 * Profile data flows from the server into default SharedPreferences in getUserInfo, then back out
 * through SpUtils in setUI, so setUI always renders whatever is stored locally. On first load and
 * on every resume, an empty or non-empty stored access_token decides between the guest state and a
 * refresh from the server. Most menu entries and every header tap first pass
 * BaseActivity.checkLogin, and they do nothing when it returns false.
 */
package cn.selbelor.hongtaiyang.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.JuBaoActivity;
import cn.selbelor.hongtaiyang.activity.login.VerifyIdActivity;
import cn.selbelor.hongtaiyang.activity.mine.AccountSafeActivity;
import cn.selbelor.hongtaiyang.activity.mine.CashBonusesActivity;
import cn.selbelor.hongtaiyang.activity.mine.DownloadAppActivity;
import cn.selbelor.hongtaiyang.activity.mine.EditPersonInfoActivity;
import cn.selbelor.hongtaiyang.activity.mine.MyCollectionActivity;
import cn.selbelor.hongtaiyang.activity.mine.MyRecommendActivity;
import cn.selbelor.hongtaiyang.activity.mine.MyWalletActivity;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderActivity;
import cn.selbelor.hongtaiyang.activity.setting.AboutTemplateActivity;
import cn.selbelor.hongtaiyang.activity.setting.HelpCenterActivity;
import cn.selbelor.hongtaiyang.activity.setting.InviteFriendsActivity;
import cn.selbelor.hongtaiyang.activity.setting.SettingActivity;
import cn.selbelor.hongtaiyang.adapter.MenuAdapter;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.BaseFragment;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的
 */
public class Fragment5 extends BaseFragment implements View.OnClickListener {
    private ListView lv_other_menu;
    /**
     * Menu labels in display order. The same list backs the adapter, and the click handler matches
     * these exact strings, so changing a label here means changing its case below too.
     */
    private List<String> datas = new ArrayList<>();
    /**
     * Replaced with a new MenuAdapter every time setData runs.
     */
    private MenuAdapter adapter;
    private TextView tv_verify_status;
    private TextView tv_nickname;
    private ImageView iv_avater;
    /**
     * Badges over the order entries: tv_oval shows obliCount, tv_oval2 shows serCount and tv_oval3
     * shows proCount. Each is hidden when its count is zero or no access_token is stored.
     */
    private TextView tv_oval;
    private TextView tv_oval2;
    private TextView tv_oval3;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_5, null);
    }

    @Override
    public void initViews(View view) {
        // Pull-to-refresh and load-more are both switched off, so the layout only holds the
        // content here.
        TwinklingRefreshLayout trl = view.findViewById(R.id.refresh);
        trl.setEnableRefresh(false);
        trl.setEnableLoadmore(false);

        /*********ListView************/
        lv_other_menu = (ListView) view.findViewById(R.id.lv_other_menu);
        setData(lv_other_menu);
        view.findViewById(R.id.ll_edit_avater).setOnClickListener(this);
        view.findViewById(R.id.ll_order_1).setOnClickListener(this);

        tv_verify_status = (TextView) view.findViewById(R.id.tv_verify_status);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        iv_avater = (ImageView) view.findViewById(R.id.iv_avater);
        //去认证
        tv_verify_status.setOnClickListener(this);
        //小红点
        tv_oval = (TextView) view.findViewById(R.id.tv_oval);
        tv_oval2 = (TextView) view.findViewById(R.id.tv_oval2);
        tv_oval3 = (TextView) view.findViewById(R.id.tv_oval3);


        // All order entries, the avatar row and the verification label share this fragment's
        // onClick, which tells them apart by view id.
        view.findViewById(R.id.ll_order_5).setOnClickListener(this);
        view.findViewById(R.id.ll_order_1).setOnClickListener(this);
        view.findViewById(R.id.ll_order_2).setOnClickListener(this);
        view.findViewById(R.id.ll_order_3).setOnClickListener(this);
        view.findViewById(R.id.ll_order_4).setOnClickListener(this);
    }

    /**
     * Refills datas, attaches a fresh MenuAdapter and installs the item click handler. It is
     * called from initViews and again from onResume, so the menu follows the review flag as
     * currently stored.
     */
    private void setData(ListView lv) {
        initAdapterData();
        lv.setAdapter(adapter = new MenuAdapter(context, datas));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch uses the label at the tapped position rather than the position itself,
                // because the optional "我的评价" entry shifts the index of every entry after it. A
                // label with no matching case does nothing.
                switch ((String) adapter.getData().get(position)) {
                    case "账号安全":
                        //帐号安全
                        if (BaseActivity.checkLogin(getContext())) {
                            startActivity(new Intent(context, AccountSafeActivity.class));
                        } else {
                            return;
                        }
                        break;
                    case "申诉":
                        //申诉
                        if (BaseActivity.checkLogin(getContext())) {
                            startActivity(new Intent(context, JuBaoActivity.class));
                        } else {
                            return;
                        }
                        break;
                    case "我的收藏":
                        //我的收藏
                        if (BaseActivity.checkLogin(getContext())) {
                            startActivity(new Intent(context, MyCollectionActivity.class));
                        } else {
                            return;
                        }
                        break;
                    case "我的评价":
                        //我的评价
                        if (BaseActivity.checkLogin(getContext())) {
                            startActivity(new Intent(context, MyRecommendActivity.class));
                        } else {
                            return;
                        }
                        break;
                    case "邀请好友":
                        //邀请好友
                        if (BaseActivity.checkLogin(getContext())) {
                            startActivity(new Intent(context, InviteFriendsActivity.class));
                        } else {
                            return;
                        }
                        break;
                    case "奖励金":
                        //奖励金
                        if (BaseActivity.checkLogin(getContext())) {
                            startActivity(new Intent(context, CashBonusesActivity.class));
                        } else {
                            return;
                        }
                        break;
                    case "我的钱包":
                        //我的钱包
                        if (BaseActivity.checkLogin(getContext())) {
                            startActivity(new Intent(context, MyWalletActivity.class));
                        } else {
                            return;
                        }
                        break;
                    case "关于平台":
                        //关于平台
                        startActivity(new Intent(context, AboutTemplateActivity.class));
                        break;
                    case "帮助中心":
                        //帮助中心
                        startActivity(new Intent(context, HelpCenterActivity.class));
                        break;
                    case "下载送健康":
                        //下载送健康
                        startActivity(new Intent(context, DownloadAppActivity.class));
                        break;
                    case "设置":
                        //设置
                        startActivity(new Intent(context, SettingActivity.class));
                        break;
                }
            }
        });
    }

    private void initAdapterData() {
        // Clearing first keeps the repeated calls from onResume from duplicating entries.
        datas.clear();
        datas.add("账号安全");
        datas.add("申诉");
        datas.add("我的收藏");
        // The default "1" means a missing key keeps "我的评价" hidden.
        if (!SpUtils.getString(getContext(), "华为应用市场审核状态", "1").equals("1")) {
            datas.add("我的评价");
        }
        datas.add("邀请好友");
        datas.add("我的钱包");
        datas.add("关于平台");
        datas.add("帮助中心");
        datas.add("下载送健康");
        datas.add("设置");
    }

    @Override
    public void initData() {
        MyUtils.log("打印userId=" + SpUtils.getString(getContext(), "user_id", ""));

        // An empty or missing access_token is treated as logged out. The screen then shows guest
        // info and hides all three badges without sending any request. Otherwise it renders the
        // stored data at once, then asks the server for fresh profile data and order counts.
        if (TextUtils.isEmpty(SpUtils.getString(context, "access_token", ""))) {
            setDefaultInfo();
            tv_oval.setVisibility(View.GONE);
            tv_oval2.setVisibility(View.GONE);
            tv_oval3.setVisibility(View.GONE);
        } else {
            setUI();
            getUserInfo();
            getUnPayCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same branching as initData, repeated on every resume after the menu is rebuilt. A token
        // stored or removed while the tab was away is reflected when it returns.
        setData(lv_other_menu);
        if (TextUtils.isEmpty(SpUtils.getString(context, "access_token", ""))) {
            setDefaultInfo();
            tv_oval.setVisibility(View.GONE);
            tv_oval2.setVisibility(View.GONE);
            tv_oval3.setVisibility(View.GONE);
        } else {
            setUI();
            getUserInfo();
            getUnPayCount();
        }
    }

    /**
     * 未登录下的默认状态
     */
    private void setDefaultInfo() {
        // Guest state: unverified label, guest nickname and the bundled default avatar.
        tv_verify_status.setText("未认证");
        tv_nickname.setText("游客");
        JustGlide.justGlide(context, R.mipmap.def_avatar, iv_avater);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Only a reply whose code is 100 is used. Any other code, a JSON error or a network
        // failure leaves the stored profile and the header unchanged.
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                MyUtils.log("打印个人信息" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // Each field is copied with optString, which gives an empty string for a
                        // missing key, so an absent avatar is stored as "" instead of throwing.
                        SharedPreferences.Editor editor = SpUtils.getDefaultSharedPreferences(context).edit();
                        editor.putString("user_id", data.optString("userId"));
                        editor.putString("ava", data.optString("avatar"));
                        editor.putString("rong_token", data.optString("communicationToken"));
                        editor.putString("nickName", data.optString("nickName"));
                        editor.putString("mobile", data.optString("mobile"));
                        editor.putString("lat", data.optString("lat"));
                        editor.putString("lon", data.optString("lon"));
                        editor.putString("userAmount", data.optString("userAmount"));
                        editor.putString("isAuthen", data.optString("isAuthen"));
                        editor.putString("userType", data.optString("userType"));
                        editor.apply();
                        // Runs after apply so the header is redrawn from the values just written.
                        setUI();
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

    /**
     * Redraws the header only from stored preferences, so it can run before any network reply.
     * isAuthen "0" shows unverified, "3" shows failed and "1" shows awaiting review. Any other
     * value, including the empty string when nothing is stored, shows 已认证.
     */
    private void setUI() {

        tv_nickname.setText(SpUtils.getString(context, "nickName", ""));
        JustGlide.justGlide(context, SpUtils.getString(context, "ava", ""), iv_avater, R.mipmap.def_avatar);
        //认证状态
        if (SpUtils.getString(context, "isAuthen", "").equals("0")) {
            tv_verify_status.setText("未认证");
        } else if (SpUtils.getString(context, "isAuthen", "").equals("3")) {
            tv_verify_status.setText("认证失败");
        } else if (SpUtils.getString(context, "isAuthen", "").equals("1")) {
            tv_verify_status.setText("等待审核");
        } else {
            tv_verify_status.setText("已认证");
        }
        // Also redraws the menu rows, not just the header.
        adapter.notifyDataSetChanged();
        // With a stored user id, the same id, nickname and avatar URI go to RongIM twice: once as
        // the current user and once into its user info cache.
        if (!TextUtils.isEmpty(SpUtils.getString(context, "user_id", ""))) {
            RongIM.getInstance().setCurrentUserInfo(new UserInfo(SpUtils.getString(context, "user_id", ""), SpUtils.getString(context, "nickName", ""), Uri.parse(SpUtils.getString(context, "ava", ""))));//设置当前用户信息
            UserInfo userInfo = new UserInfo(SpUtils.getString(context, "user_id", ""), SpUtils.getString(context, "nickName", ""), Uri.parse(SpUtils.getString(context, "ava", "")));
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view handled here requires login. When checkLogin returns false the click is
        // dropped, including the verification label.
        if (!BaseActivity.checkLogin(getContext())) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_order_1:
                // The four order entries open ServiceOrderActivity with index 1 to 4. ll_order_5
                // opens it with no index extra.
                startActivity(new Intent(context, ServiceOrderActivity.class).putExtra("index", 1));
                break;
            case R.id.ll_order_2:
                startActivity(new Intent(context, ServiceOrderActivity.class).putExtra("index", 2));
                break;
            case R.id.ll_order_3:
                startActivity(new Intent(context, ServiceOrderActivity.class).putExtra("index", 3));
                break;
            case R.id.ll_order_4:
                startActivity(new Intent(context, ServiceOrderActivity.class).putExtra("index", 4));
                break;

            case R.id.ll_order_5:
                startActivity(new Intent(context, ServiceOrderActivity.class));
                break;

            case R.id.ll_edit_avater:
                startActivity(new Intent(context, EditPersonInfoActivity.class));//编辑个人信息
                break;
            case R.id.tv_verify_status:
                // Uses the same isAuthen values as setUI. "0" and "3" open identity verification,
                // with a retry toast for "3". "1" and any other value only show a toast.
                if (SpUtils.getString(context, "isAuthen", "").equals("0")) {
                    startActivity(new Intent(context, VerifyIdActivity.class));
                } else if (SpUtils.getString(context, "isAuthen", "").equals("3")) {
                    MyUtils.showToast(context, "认证失败，请重新认证");
                    startActivity(new Intent(context, VerifyIdActivity.class));
                } else if (SpUtils.getString(context, "isAuthen", "").equals("1")) {
                    MyUtils.showToast(context, "请耐心等待审核");
                } else {
                    MyUtils.showToast(context, "已认证，无需重复认证");
                }
                break;

        }
    }

    /**
     * 获取订单数量
     */
    public void getUnPayCount() {
        // Counts missing from the data object default to 0 and hide their badge. For example,
        // obliCount 3 with serCount absent shows "3" on tv_oval and hides tv_oval2. A non-100 code
        // or a failed request leaves the badges as they were.
        Request<String> request = NoHttp.createStringRequest(Api.obliCount, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int obliCount = data.optInt("obliCount", 0);
                        int serCount = data.optInt("serCount", 0);
                        int proCount = data.optInt("proCount", 0);

                        if (obliCount == 0) {
                            tv_oval.setVisibility(View.GONE);
                        } else {
                            tv_oval.setVisibility(View.VISIBLE);
                            tv_oval.setText(String.valueOf(obliCount));
                        }
                        if (serCount == 0) {
                            tv_oval2.setVisibility(View.GONE);
                        } else {
                            tv_oval2.setVisibility(View.VISIBLE);
                            tv_oval2.setText(String.valueOf(serCount));
                        }
                        if (proCount == 0) {
                            tv_oval3.setVisibility(View.GONE);
                        } else {
                            tv_oval3.setVisibility(View.VISIBLE);
                            tv_oval3.setText(String.valueOf(proCount));
                        }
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
}
