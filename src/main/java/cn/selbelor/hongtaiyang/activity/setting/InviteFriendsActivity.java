/*
 * Shows an invite page and opens a share dialog for inviting either of two kinds of contact. On
 * startup, initData posts a request and renders the returned HTML in the web view. A tap on an
 * invite button fetches the invite entries once, keeps them in inviteArr, then fills and shows the
 * share dialog from the entry whose flag matches WAITER or USER. Later taps reuse the stored
 * entries without another request. The title-bar text opens the list of invited users, and
 * activity results are forwarded to the share SDK.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.MyInviterActivity;
import cn.selbelor.hongtaiyang.dialog.InviteWindowDialog;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.WebUtils;

import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by initViews; the initData callback writes HTML into it, so it relies on initViews
     * having assigned it first.
     */
    private WebView web_agreement;
    /**
     * Invite entries from the friendQR response. It is null until the first successful reply and
     * is never reset afterwards, so it decides whether a tap fetches or shows straight away.
     */
    private JSONArray inviteArr;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_invite);

        setTitlePadding();
        setTitleText("邀请好友");

        TextView tvRightText = findViewById(R.id.tv_righttext);
        tvRightText.setVisibility(View.VISIBLE);
        tvRightText.setText("我邀请的用户");
        tvRightText.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        web_agreement = findViewById(R.id.web_agreement);

        findViewById(R.id.tv_invite_technician).setOnClickListener(this);
        findViewById(R.id.tv_invite_user).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The reply is JSON: only code 100 counts as success, and then data.content is passed to
        // WebUtils.loadData as HTML. Any other code shows the server's message as a toast, and
        // malformed JSON is only printed.
        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);
        request.add("flag", "11");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        WebUtils.loadData(web_agreement, dataObject.optString("content"));
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // The failure path logs the HTTP status and exception, then shows a generic
                // network-error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_invite_technician:
                // The first tap only starts the fetch; the same flag travels into the callback, so
                // the dialog that finally opens matches the button pressed.
                if (inviteArr == null) {
                    getInviteFriendData("WAITER");
                } else {
                    try {
                        showInviteDialog("WAITER");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.tv_invite_user:
                if (inviteArr == null) {
                    getInviteFriendData("USER");
                } else {
                    try {
                        showInviteDialog("USER");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.tv_righttext:
                startActivity(new Intent(mActivity, MyInviterActivity.class));
                break;
        }
    }

    /**
     * 弹出好友邀请弹框
     * @param flag  WAITER-技师    USER-用户
     * @throws JSONException
     */
    private void showInviteDialog(String flag) throws JSONException {
        // The entries are scanned in order and the first one whose flag equals the argument
        // exactly fills title, desc and shareUrl before the dialog is shown. For example, data
        // [{flag:"USER"},{flag:"WAITER"}] with "WAITER" uses the second entry. If nothing matches,
        // the dialog is created but never shown.
        InviteWindowDialog windowDialog = new InviteWindowDialog(mActivity, null);
        for (int i = 0; i < inviteArr.length(); i++) {
            JSONObject itemObject = inviteArr.getJSONObject(i);
            if (itemObject.optString("flag").equals(flag)) {
                String shareTitle = itemObject.optString("shareTitle");
                String shareContent = itemObject.optString("shareContent");
                String url = itemObject.optString("url");

                windowDialog.title = shareTitle;
                windowDialog.desc = shareContent;
                windowDialog.shareUrl = url;
                windowDialog.showDialog();
                break;
            }
        }
    }

    private void getInviteFriendData(final String flag) {
        Request<String> request = NoHttp.createStringRequest(Api.friendQR, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // The array is stored before the dialog is shown, so a later tap skips the
                        // request even if showing fails; a JSONException from showInviteDialog
                        // lands in the catch below.
                        inviteArr = jsonObject.getJSONArray("data");
                        showInviteDialog(flag);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets the share SDK finish its callbacks after the user comes back
        // from the share target.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
