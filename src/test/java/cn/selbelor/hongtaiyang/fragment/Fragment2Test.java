/*
 * Checks the feed tab. It is empty before any technician is followed; after one is followed from a
 * Home row, it lists that technician's two posts, newest first, with dates and nickname. The
 * avatar of a post opens that technician's detail. Tabs are switched by clicking the bottom bar,
 * with runFor(0) letting the queued work run, and feed() finds the list inside Fragment2 because
 * Home's list has the same id.
 */
package cn.selbelor.hongtaiyang.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.service.DiscoveryTestBase;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;

/** J15a: the feed tab shows the posts of the technicians the user follows. */
public class Fragment2Test extends DiscoveryTestBase {

    @Test
    public void feedIsEmptyUntilATechnicianIsFollowedThenShowsTheirPosts() {
        newUser("13708200091", "abc12345");
        MainActivity main = homeWithServices();
        click(main, R.id.ll_tab2);
        runFor(0);
        // The feed's RecyclerView is fetched once and read again after returning from Home, so the
        // tab must keep the same view.
        RecyclerView feed = feed(main);
        waitFor("the empty feed", () -> texts(feed).contains("您关注的技师暂未发布动态"));

        click(main, R.id.ll_tab1);
        runFor(0);
        row(main.findViewById(R.id.rl_list), "全身推拿").findViewById(R.id.tv_technician_name).performClick();
        TechnicianDetailActivity tech = next();
        // The follow click waits until the detail has loaded its 已售 text.
        waitFor("the technician", () -> text(tech, R.id.tv_other_info).contains("已售"));
        click(tech, R.id.tv_attention);
        waitForToast("关注成功");

        click(main, R.id.ll_tab2);
        runFor(0);
        waitFor("the posts", () -> column(feed, R.id.tv_content).size() == 2);
        assertEquals(List.of("久坐一小时，记得起身活动肩颈。", "新到一批薰衣草精油，适合睡眠不好的朋友。"), column(feed, R.id.tv_content));
        assertEquals(List.of("2024-05-20", "2024-05-18"), column(feed, R.id.tv_time));
        assertEquals(List.of("李静", "李静"), column(feed, R.id.tv_nickname));

        rowAt(feed, 0).findViewById(R.id.iv_avatar).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(TechnicianDetailActivity.class.getName(), open.getComponent().getClassName());
        // The started detail carries the id of the followed technician.
        assertEquals("20001", open.getStringExtra("id"));
    }

    /** The list of the feed tab (Home's list has the same id). */
    public static RecyclerView feed(MainActivity main) {
        // Only a Fragment2 among the added fragments gives the list, so Home's rl_list is never
        // returned by mistake.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment2) return f.getView().findViewById(R.id.rl_list);
        }
        // Calling this before the feed tab is opened fails with this error.
        throw new AssertionError("the feed tab is not shown");
    }
}
