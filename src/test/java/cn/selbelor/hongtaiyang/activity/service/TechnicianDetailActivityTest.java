/*
 * Checks the technician detail screen: profile text and badges, three tabs that share one list,
 * following and unfollowing as stored by the backend, and the intents to album, videos, intro and
 * free hours. Two more tests cover a follow already made from another instance of the screen, and
 * an id the backend does not know, after which taps do nothing.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.selbelor.hongtaiyang.R;

/** A technician, from the name on a Home card. */
public class TechnicianDetailActivityTest extends DiscoveryTestBase {

    @Test
    public void technicianFromHomeShowsProfileTabsAndFollows() {
        newUser("13708200011", "abc12345");
        // Opened from the Home card for this service; the values asserted below belong to the
        // technician behind it.
        TechnicianDetailActivity tech = technicianFromHome("全身推拿");
        assertEquals("李静", text(tech, R.id.tv_technician_name));
        // The separators between the fields are full-width spaces, so the expected string must
        // keep them.
        assertEquals("专业手法:4.7分　服务态度:4.7分　已售:996　距离:0.3km", text(tech, R.id.tv_other_info));
        // containsAll lets the header hold more text, in any order, than these eight strings.
        assertTrue(texts(tech, R.id.toolbar_layout).containsAll(List.of("实名认证", "消费保障", "已交押金", "可快约", "资质证书",
                "09:00-23:00", "从业8年，擅长肩颈腰背调理，手法柔中带刚。", "康悦养生馆(福田店)")));

        // the three tabs, each from the backend
        assertEquals(List.of("全身推拿", "肩颈放松", "精油SPA"), column(tech, R.id.rv_recycler_list, R.id.tv_product_name));
        // The reviews tab reuses rv_recycler_list, so the wait is for four rows: one row of tag
        // counts and three reviews.
        click(tech, R.id.ll_cate_recommend);
        waitFor("the reviews", () -> rows(tech, R.id.rv_recycler_list).size() == 4);
        // Row 0 holds the tags with their counts; the reviewers' names follow in the later rows.
        assertEquals(List.of("手法专业(1)", "效果明显(2)", "准时到达(1)", "服务热情(1)"), rows(tech, R.id.rv_recycler_list).get(0));
        assertEquals(List.of("周女士", "吴先生", "郑女士"), column(tech, R.id.rv_recycler_list, R.id.tv_nickname));
        click(tech, R.id.ll_cate_active);
        // The posts tab reuses the same list and expects two rows.
        waitFor("the posts", () -> rows(tech, R.id.rv_recycler_list).size() == 2);
        assertEquals(List.of("今日小贴士", "新到精油"), column(tech, R.id.rv_recycler_list, R.id.tv_sub));

        // follow: the backend holds it, the technician opened again shows it; then unfollow
        assertEquals("关注", text(tech, R.id.tv_attention));
        // The toast is awaited first so the label is read only after the backend replied.
        click(tech, R.id.tv_attention);
        waitForToast("关注成功");
        assertEquals("已关注", text(tech, R.id.tv_attention));
        // A second instance started from the same intent loads the follow state itself, showing it
        // was stored by the backend and not only in the first screen.
        TechnicianDetailActivity again = start(tech.getIntent());
        waitFor("the follow state", () -> text(again, R.id.tv_attention).equals("已关注"));
        // Unfollowing is done from the second instance.
        click(again, R.id.tv_attention);
        waitForToast("已取消关注");
        assertEquals("关注", text(again, R.id.tv_attention));

        // album, videos, intro and free hours open from here
        clearStarted();
        // clearStarted emptied the recorded intents, so the next one read is the album's.
        click(tech, R.id.ll_album);
        Intent album = shadowOf(app()).getNextStartedActivity();
        assertEquals(TechnicianAlbumAndVideoActivity.class.getName(), album.getComponent().getClassName());
        // Type 0 selects photos on the album screen.
        assertEquals(0, album.getIntExtra("type", 0));
        click(tech, R.id.ll_video);
        // Type 1 selects videos.
        assertEquals(1, shadowOf(app()).getNextStartedActivity().getIntExtra("type", 0));
        click(tech, R.id.ll_2_person_info);
        assertEquals(TechnicianIntroActivity.class.getName(), nextStarted());
        click(tech, R.id.tv_can_order_time);
        // The free-hours screen gets the hours as a JSON array string whose first object begins
        // with week 一.
        assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra("hour").startsWith("[{\"week\":\"一\""));
    }

    @Test
    public void aFollowMadeOnAnotherScreenIsRefusedAndTheButtonStays() {
        newUser("13708200012", "abc12345");
        // One intent for technician 20002 starts two independent screens, both loading the state
        // before any follow.
        Intent wang = new Intent(app(), TechnicianDetailActivity.class).putExtra("id", "20002");
        TechnicianDetailActivity first = start(wang), second = start(wang);
        // Both must have loaded, shown by the sold count in the info line, before either tap.
        waitFor("both screens", () -> text(first, R.id.tv_other_info).contains("已售") && text(second, R.id.tv_other_info).contains("已售"));
        click(second, R.id.tv_attention);
        waitForToast("关注成功");
        // The first screen still shows 关注 from its own load, so its follow reaches a backend that
        // already holds the follow and is refused with 已关注该技师.
        click(first, R.id.tv_attention);
        waitForToast("已关注该技师");
        // A refused follow leaves the label unchanged.
        assertEquals("关注", text(first, R.id.tv_attention));
    }

    @Test
    public void anUnknownTechnicianShowsTheMessageAndIgnoresTaps() {
        // 29999 is an id the backend does not know, and no user is signed up in this test.
        TechnicianDetailActivity tech = start(new Intent(app(), TechnicianDetailActivity.class).putExtra("id", "29999"));
        waitForToast("技师不存在");
        // Toasts and started intents are reset so the checks below see only what the later taps
        // produce.
        ShadowToast.reset();
        clearStarted();
        click(tech, R.id.tv_attention);
        click(tech, R.id.ll_album);
        // Time is advanced by 1000 so a late toast or a started screen would have appeared before
        // the checks.
        runFor(1000);
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextStarted());
    }

}
