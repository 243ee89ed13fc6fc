/*
 * Tests StoreListActivity, opened from Home's menu item 附近门店: three stores filtered by brand and
 * by district of the current city, sorted by sales or distance, and searched by name.
 * homeWithSavedLocation first saves the device location on the map, so the city and the distance
 * sort refer to 南山区 in 深圳市. openStores waits for all three stores before a test acts. Lists are
 * read by store name, and card walks up from a found text to its list row.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;

/** The stores (StoreListActivity) opened from Home's category "7": brand and district filters, sorting, search. */
public class StoreListActivityTest extends FindingTestBase {
    private static final String FUTIAN = "康悦养生馆(福田店)", NANSHAN = "御足堂(南山店)", LUOHU = "颐和堂中医馆(罗湖店)";

    /** Home after the user saved on the map the device location it centres on (in 南山区, 深圳市). */
    static MainActivity homeWithSavedLocation() {
        // Location must be allowed before the map opens, or the permission notice appears instead.
        allowLocation();
        MainActivity main = home();
        click(main, R.id.tv_location);
        MapActivity map = next();
        waitFor("the device location's address", () -> text(map, R.id.tv_title_address).equals("深圳湾科技园社区健康中心"));
        // Saving closes the map and sets Home's city, which the district filter and the distance
        // sort use.
        click(map, R.id.tv_save_location);
        return main;
    }

    private static StoreListActivity openStores(MainActivity main) {
        tap(main.findViewById(R.id.gv_main_menu), "附近门店");
        StoreListActivity list = next();
        // All three stores must be in before filters are applied.
        waitFor("the stores", () -> stores(list).size() == 3);
        return list;
    }

    @Test
    public void storesAreFilteredByBrandAndByDistrictOfTheCurrentCity() {
        StoreListActivity list = openStores(homeWithSavedLocation());
        assertEquals("商家", text(list, R.id.tv_title));

        click(list, R.id.tv_cate);
        tap(dialogWith("足疗足浴"), "足疗足浴");
        // The brand 足疗足浴 leaves the 福田 and 罗湖 stores, and the list title takes the brand name.
        waitFor("the brand's stores", () -> stores(list).equals(List.of(FUTIAN, LUOHU)));
        assertEquals("足疗足浴", text(list, R.id.tv_title));

        click(list, R.id.tv_area_filter);
        // The district dialog lists the current city's districts and is found here by 南山区.
        View districts = dialogWith("南山区");
        tap(districts, "罗湖区");
        waitFor("the district's stores", () -> stores(list).equals(List.of(LUOHU)));
        assertEquals("罗湖区", text(list, R.id.tv_area_filter));

        tap(list, LUOHU);
        // The 罗湖 store opens StoreDetailActivity with id "3".
        started(StoreDetailActivity.class, "3");
    }

    @Test
    public void storesSortBySalesOrByDistanceFromTheSavedLocation() {
        StoreListActivity list = openStores(homeWithSavedLocation());
        assertEquals(List.of(FUTIAN, NANSHAN, LUOHU), stores(list));          // most sold first
        click(list, R.id.tv_near_sort);
        // Nearest first from the saved location: 南山, then 福田, then 罗湖.
        waitFor("nearest first", () -> stores(list).equals(List.of(NANSHAN, FUTIAN, LUOHU)));
        // The card's line ends with the distance after two ideographic spaces, 2.5km here.
        assertTrue(text(card(find(list, NANSHAN)), R.id.tv_sale_count_and_distance).endsWith("　　2.5km"));
        click(list, R.id.tv_sale_count_sort);
        waitFor("most sold first", () -> stores(list).equals(List.of(FUTIAN, NANSHAN, LUOHU)));
    }

    /** The card (list item) a view of it sits in. */
    private static View card(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // Returns the ancestor whose parent is the RecyclerView, which is the row itself.
        return v;
    }

    @Test
    public void withNoCityChosenTheDistrictFilterOffersOnlyAll() {
        // Empty province and city make the district dialog offer only 全部.
        MyApplication.province = "";                                          // a first start: no location yet
        MyApplication.city = "";
        StoreListActivity list = openStores(home());
        click(list, R.id.tv_area_filter);
        View districts = dialogWith("全部");
        // No district such as 南山区 is offered.
        assertNull(find(districts, "南山区"));
    }

    @Test
    public void theSearchIconSearchesStoresByName() {
        StoreListActivity list = openStores(home());
        click(list, R.id.iv_rightimg);
        // The search icon reuses SearchGoodsActivity for stores.
        SearchGoodsActivity search = next();
        type(search, R.id.et_search_content, "御足");
        click(search, R.id.tv_righttext);
        // 御足 matches only the 南山 store.
        waitFor("the store found", () -> stores(search).equals(List.of(NANSHAN)));
    }
}
