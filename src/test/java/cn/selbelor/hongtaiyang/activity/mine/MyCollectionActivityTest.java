/*
 * Tests the collected-services list: reached from the feed tab, filled by collecting on each
 * service's screen, emptied by removing, and paged ten at a time. The second test collects twelve
 * services while the list is open, which reloads page one, then pulls up to load the rest. collect
 * resets the recorded toasts after each success, so later toast waits only see new toasts.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.service.DiscoveryTestBase;
import cn.selbelor.hongtaiyang.activity.service.ServiceDetailActivity;

/** J15c: the services the user collected, with remove. */
public class MyCollectionActivityTest extends DiscoveryTestBase {

    @Test
    public void collectionFromTheFeedTabAndRemove() {
        newUser("13708200111", "abc12345");
        collect("101");
        MainActivity main = homeWithServices();
        click(main, R.id.ll_tab2);
        runFor(0);
        click(main, R.id.tv_my_collection);
        MyCollectionActivity collection = next();
        waitFor("the collection", () -> column(collection, R.id.rl_list, R.id.tv_product_name).equals(List.of("全身推拿")));
        // Each row shows the service name, its technician and the whole-number part of the price.
        assertEquals(List.of("李静"), column(collection, R.id.rl_list, R.id.tv_nickname));
        assertEquals(List.of("198"), column(collection, R.id.rl_list, R.id.tv_price_int));

        rowAt(collection.findViewById(R.id.rl_list), 0).findViewById(R.id.tv_uncollection).performClick();
        waitForToast("已取消收藏");
        assertEquals(List.of("还没有收藏，快去收藏一波吧~"), texts(collection, R.id.rl_list));
        // Opening the service afresh shows the empty collection icon, so the removal held on the
        // service's own screen.
        ServiceDetailActivity service = start(new Intent(app(), ServiceDetailActivity.class).putExtra("id", "101"));
        waitFor("the service", () -> !text(service, R.id.tv_product_name).isEmpty());
        assertEquals(R.mipmap.collection_empty, image(service, R.id.iv_right_img2));
    }

    @Test
    public void collectingElsewhereReloadsPageOneAndMoreComeOnPullingUp() {
        newUser("13708200112", "abc12345");
        MyCollectionActivity collection = start(MyCollectionActivity.class);
        // Collects ids 101 to 112, twelve services, in that order.
        for (int id = 101; id <= 112; id++) collect(String.valueOf(id));
        waitFor("the first page, newest first", () -> column(collection, R.id.rl_list, R.id.tv_product_name).size() == 10);
        // Newest first, so the first row is the last one collected, id 112.
        assertEquals("运动康复推拿", column(collection, R.id.rl_list, R.id.tv_product_name).get(0));
        loadMore(collection);
        waitFor("the second page", () -> column(collection, R.id.rl_list, R.id.tv_product_name).size() == 12);
        // The second page holds the two oldest, 102 then 101; 101 is the service the first test
        // collects.
        assertEquals(List.of("肩颈放松", "全身推拿"), column(collection, R.id.rl_list, R.id.tv_product_name).subList(10, 12));
    }

    /** The user collects a service on the service's screen. */
    private static void collect(String productId) {
        ServiceDetailActivity service = start(new Intent(app(), ServiceDetailActivity.class).putExtra("id", productId));
        waitFor("the service", () -> !text(service, R.id.tv_product_name).isEmpty());
        click(service, R.id.iv_right_img2);
        waitForToast("收藏成功");
        ShadowToast.reset();
    }
}
