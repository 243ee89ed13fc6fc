/*
 * Tests the list of followed technicians: reached from the feed tab, filled by following
 * technicians on their own screens, searched by phone or by name, and emptied by unfollowing. The
 * second test keeps the list open while a follow happens on another screen, then checks that the
 * list reloads and shows the scores the technician's page gave. follow returns that page's info
 * text so the scores can be compared.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.service.DiscoveryTestBase;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;

/** J15b: the technicians the user follows, with search and unfollow. */
public class MyAttentionActivityTest extends DiscoveryTestBase {

    @Test
    public void followsFromTheFeedTabSearchAndUnfollow() {
        newUser("13708200101", "abc12345");
        // Both follows happen before the main screen starts, so the list has them on its first
        // load.
        follow("20001");
        follow("20002");
        MainActivity main = homeWithServices();
        click(main, R.id.ll_tab2);
        // runFor(0) lets tasks posted by the tab switch run before the button on the feed tab is
        // tapped.
        runFor(0);
        click(main, R.id.tv_my_attention);
        MyAttentionActivity follows = next();
        waitFor("the follows", () -> names(follows).equals(List.of("王芳", "李静")));

        click(follows, R.id.tv_righttext);
        // An empty search is refused with a toast.
        waitForToast("请输入搜索关键字");
        type(follows, R.id.et_search_content, "13700000001");   // 李静's phone
        click(follows, R.id.tv_righttext);
        waitFor("the match by phone", () -> names(follows).equals(List.of("李静")));
        type(follows, R.id.et_search_content, "王");
        click(follows, R.id.tv_righttext);
        waitFor("the match", () -> names(follows).equals(List.of("王芳")));

        // Unfollowing the only match empties the shown list, whose empty state is a single text
        // row.
        rowAt(follows.findViewById(R.id.rl_list), 0).findViewById(R.id.tv_delete).performClick();
        waitForToast("已取消关注");
        assertEquals(List.of("还没有关注，快去关注一波吧~"), texts(follows, R.id.rl_list));

        // Reopening from the feed tab loads the list again: only the follow that was not removed
        // is left.
        click(main, R.id.tv_my_attention);
        MyAttentionActivity again = next();
        waitFor("the follows held", () -> names(again).equals(List.of("李静")));
    }

    @Test
    public void aFollowElsewhereReloadsTheList() {
        newUser("13708200102", "abc12345");
        MyAttentionActivity follows = start(MyAttentionActivity.class);
        waitFor("no follows", () -> texts(follows, R.id.rl_list).contains("还没有关注，快去关注一波吧~"));
        String page = follow("20005");
        waitFor("the new follow", () -> names(follows).equals(List.of("刘洋")));
        // the row's two scores are the ones the technician's page gives
        Matcher m = Pattern.compile("专业手法:(.+?)分　服务态度:(.+?)分").matcher(page);
        // The two scores must differ, so a row that swapped them would fail the next check; the
        // page text serves as the failure message.
        assertTrue(page, m.find() && !m.group(1).equals(m.group(2)));
        // The page writes the scores with ASCII colons and one full-width space; the row uses
        // full-width colons and two.
        assertEquals(List.of("专业手法：" + m.group(1) + "　　服务态度：" + m.group(2)), column(follows, R.id.rl_list, R.id.tv_some_score));
    }

    private static List<String> names(MyAttentionActivity follows) {
        return column(follows, R.id.rl_list, R.id.tv_nickname);
    }

    /** The user follows a technician on the technician's screen, which shows the returned scores. */
    private static String follow(String techId) {
        TechnicianDetailActivity tech = start(new Intent(app(), TechnicianDetailActivity.class).putExtra("id", techId));
        waitFor("the technician", () -> text(tech, R.id.tv_other_info).contains("已售"));
        click(tech, R.id.tv_attention);
        waitForToast("关注成功");
        // Clears the toasts recorded so far, so the next toast wait in a test cannot match this
        // one.
        org.robolectric.shadows.ShadowToast.reset();
        return text(tech, R.id.tv_other_info);
    }
}
