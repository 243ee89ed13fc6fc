/*
 * Checks ServiceDetailActivity for one service: its variants, steps, rule, reviews, store and
 * technician, plus collecting, sharing and booking. The first test opens it from a Home card after
 * registering a user; the others start it directly with an id extra. Collect state is checked on
 * fresh starts of the same intent, so each new instance must show the state the previous toggle
 * left.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.GoodsItem;

/** One service, from a Home card. */
public class ServiceDetailActivityTest extends DiscoveryTestBase {

    @Test
    public void serviceFromHomeShowsItsPartsCollectsSharesAndBooks() {
        newUser("13708200001", "abc12345");
        ServiceDetailActivity detail = serviceFromHome("全身推拿");
        assertEquals("全身推拿", text(detail, R.id.tv_title));
        // the technician's three services as variants, the opened one first; its steps and rule
        assertEquals(List.of("全身推拿", "¥198", "/60分钟", "已售326", "肩颈放松", "¥128", "/45分钟", "已售512", "精油SPA", "¥298", "/90分钟", "已售158"),
                texts(detail, R.id.rv_service_list));
        // The opened service's steps, in order.
        assertEquals(List.of("沟通身体状况", "背部放松", "肩颈推拿", "腿部放松"), texts(detail, R.id.rv_project_list));
        assertEquals("缓解疲劳，放松肌肉", text(detail, R.id.tv_use_rule));
        // the system flag is "0": review tags and the two newest reviews show, with the technician's reply
        assertEquals(List.of("手法专业(1)", "效果明显(1)", "准时到达(1)", "服务热情(1)"), texts(detail, R.id.gv_recommend_tags));
        List<String> reviews = texts(detail, R.id.rv_two_recommend);
        // containsAll checks the reviewer names, review texts and reply regardless of order.
        assertTrue(reviews.containsAll(List.of("周女士", "手法很专业，肩膀轻松多了。", "谢谢您的认可，欢迎再次预约。", "吴先生", "准时到达，服务热情。")));
        // The link to all reviews is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_all_recommend).getVisibility());
        assertTrue(texts(detail, R.id.rv_detail_goods).containsAll(List.of("全身推拿", "肩颈放松", "精油SPA")));
        assertEquals("康悦养生馆(福田店)", text(detail, R.id.tv_store_name));
        assertEquals("李静", text(detail, R.id.tv_nickname));

        // collect, then the backend holds it: the service opened again shows the full heart
        assertEquals(R.mipmap.collection_empty, image(detail, R.id.iv_right_img2));
        click(detail, R.id.iv_right_img2);
        waitForToast("收藏成功");
        // The heart turns full right after the toast.
        assertEquals(R.mipmap.collection_full, image(detail, R.id.iv_right_img2));
        ServiceDetailActivity again = start(detail.getIntent());
        // A new instance of the same service must load the full heart.
        waitFor("the heart", () -> image(again, R.id.iv_right_img2) == R.mipmap.collection_full);
        click(again, R.id.iv_right_img2);
        waitForToast("已取消收藏");
        assertEquals(R.mipmap.collection_empty, image(again, R.id.iv_right_img2));
        ServiceDetailActivity third = start(detail.getIntent());
        // Waits until the service has loaded; the heart starts empty, so checking earlier would
        // pass without proving the collection was dropped.
        waitFor("the service", () -> !text(third, R.id.tv_product_name).isEmpty());
        assertEquals(R.mipmap.collection_empty, image(third, R.id.iv_right_img2));

        // share: no share app here, the share stand-in reports cancelled
        click(detail, R.id.iv_rightimg);
        Dialog share = dialogWith(R.id.ll_share_weixin);
        share.findViewById(R.id.ll_share_weixin).performClick();
        waitForToast("取消分享");

        click(detail, R.id.tv_direct_order);
        // Booking opens the form and the nickname opens the technician; nextStarted gives each
        // started class name in turn.
        assertEquals(OrderOrderActivity.class.getName(), nextStarted());
        click(detail, R.id.tv_nickname);
        assertEquals(TechnicianDetailActivity.class.getName(), nextStarted());
    }

    @Test
    public void theVariantTappedIsShownAndBooked() {
        ServiceDetailActivity detail = start(new Intent(app(), ServiceDetailActivity.class).putExtra("id", "101"));
        waitFor("the service", () -> !text(detail, R.id.tv_product_name).isEmpty());
        RecyclerView variants = detail.findViewById(R.id.rv_service_list);
        // Row 2 is the third variant, 精油SPA.
        rowAt(variants, 2).performClick();
        // Only the tapped variant shows its selection mark.
        assertEquals(List.of(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), List.of(0, 1, 2).stream()
                .map(i -> rowAt(variants, i).findViewById(R.id.iv_select).getVisibility()).collect(Collectors.toList()));
        assertEquals("精油SPA", text(detail, R.id.tv_product_name));
        assertEquals("¥298", text(detail, R.id.tv_order_price));
        assertEquals("已售158", text(detail, R.id.tv_sale_count));
        assertEquals(List.of("选择精油", "背部开背", "全身精油推", "热毛巾清洁"), texts(detail, R.id.rv_project_list));
        // The steps and the rule switch to the tapped variant.
        assertEquals("舒缓压力，改善睡眠", text(detail, R.id.tv_use_rule));

        click(detail, R.id.tv_direct_order);
        GoodsItem booked = (GoodsItem) shadowOf(app()).getNextStartedActivity().getSerializableExtra("data");
        // The form receives the tapped variant, id 103, not the opened service, 101.
        assertEquals("103", booked.productId);
        assertEquals("精油SPA", booked.productName);
    }

    @Test
    public void anUnknownServiceShowsTheMessageIgnoresTapsAndHidesReviewsBeforeTheFlagIsIn() {
        ServiceDetailActivity detail = start(new Intent(app(), ServiceDetailActivity.class).putExtra("id", "999"));
        // Id 999 matches no service.
        waitForToast("服务不存在");
        assertEquals(View.GONE, detail.findViewById(R.id.ll_recommend).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_index_2).getVisibility());
        // Toasts and started activities are cleared, so the checks below see only what the taps
        // cause.
        ShadowToast.reset();
        clearStarted();
        click(detail, R.id.iv_right_img2);
        click(detail, R.id.tv_direct_order);
        // Gives any late response a second to show a toast or start a page before checking that
        // none did.
        runFor(1000);
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextStarted());
    }
}
