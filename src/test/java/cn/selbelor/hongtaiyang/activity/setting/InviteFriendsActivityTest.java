/*
 * Checks the invite screen from Mine and the list of invited users. The first test shares through
 * the WeChat entry of the sheet, then registers a friend over HTTP as the shared web page would,
 * with the signed-in user's id as inviter, and expects that friend in the list with a masked
 * phone. The second opens the technician sheet and expects the empty list.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;
import cn.selbelor.hongtaiyang.activity.mine.MyInviterActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import stubs.backend.Backend;

/** Inviting friends from Mine (the share sheet) and the list of users who came through the link. */
public class InviteFriendsActivityTest extends AccountTestBase {

    /**
     * Posts a UTF-8 URL-encoded form and asserts the JSON reply carries code 100; a 4xx or 5xx
     * answer makes getInputStream throw an IOException, failing the test.
     */
    private static void post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST with a body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the output stream completes the body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":100"));
        }
    }

    /** A friend registers on the web page of the shared link, which carries the inviter's id (not in this app). */
    private static void registerThroughLink(String mobile, String inviterId) throws IOException {
        // The SMS code is requested first so that Backend.lastSmsCode has a code to return for
        // this mobile.
        post(Api.getSmsCode, "mobile=" + mobile + "&useType=REG");
        post(Api.register, "telephone=" + mobile + "&password=" + PWD + "&smsCode=" + Backend.lastSmsCode(mobile)
                + "&inviteUserId=" + URLEncoder.encode(inviterId, StandardCharsets.UTF_8));
    }

    @Test
    public void anInviteIsSharedAndTheFriendWhoCameIsListed() throws IOException {
        newUser("13711100801", PWD);
        InviteFriendsActivity invite = menu(mine(), "邀请好友");
        assertTrue(page(invite).contains("<h3>邀请有礼</h3>"));
        click(invite, R.id.tv_invite_user);
        Dialog sheet = dialog(R.id.ll_share_weixin);
        sheet.findViewById(R.id.ll_share_weixin).performClick();
        waitForToast("取消分享");                        // no WeChat here: the share stand-in cancels
        // The sheet is dismissed once a share entry is tapped.
        assertFalse(sheet.isShowing());

        // The signed-in user's stored id is the inviter the friend registers under.
        registerThroughLink("13711100802", pref(SpUtils.USER_ID));
        click(invite, R.id.tv_righttext);
        MyInviterActivity invited = next();
        RecyclerView rows = invited.findViewById(R.id.rl_list);
        waitFor("the friend", () -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
        View friend = rowAt(rows, 0);
        // The nickname is 用户 plus the last four digits of the mobile: 13711100802 gives 用户0802.
        assertEquals("用户0802", text(friend, R.id.tv_nickname));
        // The phone keeps the first three and last four digits with four stars between:
        // 13711100802 becomes 137****0802.
        assertEquals("137****0802", text(friend, R.id.tv_telephone));
    }

    @Test
    public void theTechnicianInviteHasItsOwnSheetAndNobodyInvitedShowsTheEmptyList() {
        newUser("13711100803", PWD);
        InviteFriendsActivity invite = start(InviteFriendsActivity.class);
        click(invite, R.id.tv_invite_technician);
        // The technician invite opens its own sheet, and its QQ entry is tapped inside the dialog.
        tapInDialog(R.id.ll_share_qq);
        waitForToast("取消分享");
        click(invite, R.id.tv_righttext);
        MyInviterActivity invited = next();
        RecyclerView rows = invited.findViewById(R.id.rl_list);
        waitFor("the empty list", () -> rows.getAdapter().getItemCount() == 1);        // its empty view
        // Data size zero confirms the single row is the empty view, not an invited user.
        assertEquals(0, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        assertEquals("暂无邀请用户记录~", text(rowAt(rows, 0), R.id.tv_empty_text));
    }
}
