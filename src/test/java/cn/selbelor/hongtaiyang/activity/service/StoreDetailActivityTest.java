/*
 * Covers StoreDetailActivity, reached from a service's store row or started directly by id. It
 * checks the profile lines, the goods list with price sort and brand filter, dialling, the licence
 * images and the technician grid. Dialogs are confirmed by tapping their labelled buttons, and
 * started activities are read from the Robolectric application shadow. viewerImages consumes the
 * next started activity to return the images passed to the viewer.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;

/** A store, from the store row of a service. */
public class StoreDetailActivityTest extends DiscoveryTestBase {

    @Test
    public void storeFromAServiceShowsProfileCallsAndLicences() {
        newUser("13708200061", "abc12345");
        ServiceDetailActivity service = serviceFromHome("全身推拿");
        click(service, R.id.ll_store_layout);
        StoreDetailActivity store = next();
        waitFor("the store", () -> text(store, R.id.tv_store_name).equals("康悦养生馆(福田店)"));
        // The profile lines are matched as a set within the toolbar layout.
        assertTrue(texts(store, R.id.toolbar_layout).containsAll(List.of("总销量：1705　　距离：0.5km", "营业时间：09:00-23:00",
                "门店电话：0755-83000001", "地址：深圳市福田区福华三路88号2楼", "公告：本周新增艾灸套餐，欢迎到店体验。")));
        // The store's six goods, in their first order.
        waitFor("the goods", () -> column(store, R.id.rv_recycler_list, R.id.tv_product_name)
                .equals(List.of("全身推拿", "肩颈放松", "精油SPA", "足底反射疗法", "全身推拿(加长)", "修脚护理")));

        // the phone: asked first, then dialled
        click(store, R.id.tv_store_telephone_number);
        // Dialling waits for a confirm dialog; its 呼叫 button starts the call.
        tap(dialogWith("是否拨打号码：0755-83000001"), "呼叫");
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number but does not place the call.
        assertEquals("tel:0755-83000001", dial.getDataString());

        // the licences open in the image viewer
        click(store, R.id.iv_yingyezhizhao);
        // Each licence opens the viewer with a one-image list.
        assertEquals(List.of(media("license.png")), viewerImages());
        click(store, R.id.iv_sanitary);
        assertEquals(List.of(media("permit.png")), viewerImages());

        // the technicians, all of them either way
        assertEquals(List.of("李静", "王芳"), texts(store, R.id.gv_tech_list));
        click(store, R.id.tv_watch_all);
        assertEquals("收起全部", text(store, R.id.tv_watch_all));
        assertEquals(List.of("李静", "王芳"), texts(store, R.id.gv_tech_list));
        click(store, R.id.tv_watch_all);
        assertEquals("查看全部", text(store, R.id.tv_watch_all));
    }

    @Test
    public void goodsSortByPriceFilterByBrandAndNeedLogin() {
        StoreDetailActivity store = start(new Intent(app(), StoreDetailActivity.class).putExtra("id", "1"));
        waitFor("the goods", () -> column(store, R.id.rv_recycler_list, R.id.tv_product_name).size() == 6);
        click(store, R.id.ll_price_sort);
        // The first tap sorts by price ascending, the second descending.
        waitFor("cheapest first", () -> column(store, R.id.rv_recycler_list, R.id.tv_product_name)
                .equals(List.of("修脚护理", "肩颈放松", "足底反射疗法", "全身推拿", "全身推拿(加长)", "精油SPA")));
        click(store, R.id.ll_price_sort);
        waitFor("dearest first", () -> column(store, R.id.rv_recycler_list, R.id.tv_product_name)
                .equals(List.of("精油SPA", "全身推拿(加长)", "全身推拿", "足底反射疗法", "肩颈放松", "修脚护理")));

        click(store, R.id.tv_cate);
        tap(dialogWith("足疗足浴"), "足疗足浴");
        // The brand leaves two of the six goods.
        waitFor("the brand's goods", () -> column(store, R.id.rv_recycler_list, R.id.tv_product_name).equals(List.of("足底反射疗法", "修脚护理")));
        assertEquals("足疗足浴", text(store, R.id.tv_cate));

        // a guest who taps a goods card is sent to log in
        clearStarted();
        // No user is registered in this test, so tapping a goods card asks to log in.
        rowAt(store.findViewById(R.id.rv_recycler_list), 0).performClick();
        waitForToast("请先进行登录");
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void anUnknownStoreShowsTheMessage() {
        StoreDetailActivity store = start(new Intent(app(), StoreDetailActivity.class).putExtra("id", "99"));
        waitForToast("门店不存在");
        // The name stays empty for an unknown store.
        assertEquals("", text(store, R.id.tv_store_name));
        click(store, R.id.tv_watch_all);
        // With no store loaded, the expand link keeps its label.
        assertEquals("查看全部", text(store, R.id.tv_watch_all));
    }

    /** The images of the viewer the app started last. */
    private static Object viewerImages() {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // viewer start.
        Intent viewer = shadowOf(app()).getNextStartedActivity();
        assertEquals(WatchActiveImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer's images arrive in the "path" extra as a serializable.
        return viewer.getSerializableExtra("path");
    }
}
