/*
 * Checks the Mine tab's header, order badges and menu, first for a logged-in user with one paid
 * order and then for a guest. labels reads the menu's adapter items in order. menu(main, label)
 * opens an item and returns the activity it started, so a loop can compare each item's screen
 * class. A LinkedHashMap keeps insertion order, so the map's keys must list the labels exactly as
 * the menu shows them.
 */
package cn.selbelor.hongtaiyang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.JuBaoActivity;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.activity.mine.AccountSafeActivity;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;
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

/** The Mine tab's header, order badges and menu, for a user and for a guest. */
public class Fragment5Test extends AccountTestBase {

    private static List<String> labels(MainActivity main) {
        ListView menu = main.findViewById(R.id.lv_other_menu);
        List<String> labels = new ArrayList<>();
        // Menu items are label strings, read from the adapter rather than from the views, so rows
        // off screen count too.
        for (int i = 0; i < menu.getCount(); i++) labels.add((String) menu.getItemAtPosition(i));
        return labels;
    }

    @Test
    public void mineShowsTheUserHisOrderCountsAndOpensEachMenuItem() {
        newUser("13711100101", PWD);
        bookPaidOrder();
        MainActivity main = mine();
        // The badges appear after the order counts load, so the checks wait for the one expected
        // to show.
        waitFor("the badges", () -> main.findViewById(R.id.tv_oval2).getVisibility() == View.VISIBLE);
        // A new user's nickname is 用户 followed by the last four digits of the number, here 0101.
        assertEquals("用户0101", text(main, R.id.tv_nickname));
        assertEquals("未认证", text(main, R.id.tv_verify_status));
        // The one paid order counts only under the second badge; the first and third stay hidden.
        assertEquals("1", text(main, R.id.tv_oval2));                 // paid, waiting for service
        assertEquals(View.GONE, main.findViewById(R.id.tv_oval).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_oval3).getVisibility());

        click(main, R.id.ll_order_2);
        Intent orders = shadowOf(app()).getNextStartedActivity();
        assertEquals(ServiceOrderActivity.class.getName(), orders.getComponent().getClassName());
        // The shortcut passes index 2, the list of paid orders.
        assertEquals(2, orders.getIntExtra("index", 0));
        click(main, R.id.ll_edit_avater);
        assertEquals(EditPersonInfoActivity.class.getName(), nextStarted());

        Map<String, Class<?>> opens = new LinkedHashMap<>();
        opens.put("账号安全", AccountSafeActivity.class);
        opens.put("申诉", JuBaoActivity.class);
        opens.put("我的收藏", MyCollectionActivity.class);
        opens.put("我的评价", MyRecommendActivity.class);            // the backend's review flag is not "1"
        opens.put("邀请好友", InviteFriendsActivity.class);
        opens.put("我的钱包", MyWalletActivity.class);
        opens.put("关于平台", AboutTemplateActivity.class);
        opens.put("帮助中心", HelpCenterActivity.class);
        opens.put("下载送健康", DownloadAppActivity.class);
        opens.put("设置", SettingActivity.class);
        assertEquals(new ArrayList<>(opens.keySet()), labels(main));
        for (Map.Entry<String, Class<?>> item : opens.entrySet()) {
            Activity screen = menu(main, item.getKey());
            // The label is the assertion message, so a failure names the menu item that opened the
            // wrong screen.
            assertEquals(item.getKey(), item.getValue(), screen.getClass());
        }
    }

    @Test
    public void aGuestIsAVisitorAndLogsInForHisOwnThings() {
        // With no newUser the Mine tab shows the visitor header.
        MainActivity main = mine();
        assertEquals("游客", text(main, R.id.tv_nickname));
        assertEquals("未认证", text(main, R.id.tv_verify_status));
        assertEquals(View.GONE, main.findViewById(R.id.tv_oval2).getVisibility());

        // Each of these header and order entries sends a guest to LoginActivity with the 请先进行登录
        // toast.
        for (int id : new int[]{R.id.ll_edit_avater, R.id.tv_verify_status, R.id.ll_order_1, R.id.ll_order_5}) {
            click(main, id);
            assertEquals(LoginActivity.class.getName(), nextStarted());
            waitForToast("请先进行登录");
        }
        // Items tied to an account open login for a guest, while the four after them open their
        // own screens.
        for (String label : new String[]{"账号安全", "申诉", "我的收藏", "邀请好友", "我的钱包"}) {
            assertTrue(label, menu(main, label) instanceof LoginActivity);
        }
        assertTrue(menu(main, "关于平台") instanceof AboutTemplateActivity);
        assertTrue(menu(main, "帮助中心") instanceof HelpCenterActivity);
        assertTrue(menu(main, "下载送健康") instanceof DownloadAppActivity);
        assertTrue(menu(main, "设置") instanceof SettingActivity);
    }
}
