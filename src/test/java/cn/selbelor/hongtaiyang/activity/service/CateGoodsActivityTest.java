/*
 * Tests the goods list of a Home category (CateGoodsActivity) and the categories that open other
 * screens. openMassage goes from Home through the massage category and waits for its four goods in
 * the server's order. The tests then switch brand in the dialog, and cycle the sort buttons,
 * checking order by price or by the card's own distance and rating. Other tests toggle between
 * grid and list layouts, page through all brands ten at a time, open a web category and the store
 * category, and send a guest to login.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;
import java.util.function.ToDoubleFunction;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.SyWebActivity2;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.adapter.ListGoodsAdapter;
import cn.selbelor.hongtaiyang.domain.GoodsItem;

/** A Home category opens its brand's goods (CateGoodsActivity); a web category its page; category "7" the stores. */
public class CateGoodsActivityTest extends FindingTestBase {
    /**
     * The server's own order of the massage goods, which the all sort returns to.
     */
    private static final List<String> MASSAGE = List.of("全身推拿", "肩颈放松", "全身推拿(加长)", "运动康复推拿");
    /**
     * The same goods from cheapest to dearest; reversed, it is the dearest-first order.
     */
    private static final List<String> MASSAGE_BY_PRICE = List.of("肩颈放松", "全身推拿", "运动康复推拿", "全身推拿(加长)");

    private static CateGoodsActivity openMassage() {
        MainActivity main = home();
        tap(main.findViewById(R.id.gv_main_menu), "推拿按摩");
        CateGoodsActivity cate = next();
        waitFor("the category's goods", () -> goods(cate).equals(MASSAGE));
        return cate;
    }

    @Test
    public void categoryShowsItsGoodsAndTheBrandDialogSwitchesIt() {
        CateGoodsActivity cate = openMassage();
        assertEquals("推拿按摩", text(cate, R.id.tv_title));

        click(cate, R.id.tv_cate);
        // The brand dialog lists the other brands; tapping one reloads the list and the title with
        // its goods.
        tap(dialogWith("足疗足浴"), "足疗足浴");
        waitFor("the other brand's goods", () -> goods(cate).equals(List.of("足底反射疗法", "中药泡脚+足疗", "修脚护理")));
        assertEquals("足疗足浴", text(cate, R.id.tv_title));
    }

    @Test
    public void sortFlagsOrderTheGoods() {
        CateGoodsActivity cate = openMassage();
        click(cate, R.id.ll_price_sort);                         // price, cheapest first
        waitFor("price up", () -> goods(cate).equals(MASSAGE_BY_PRICE));
        click(cate, R.id.ll_price_sort);                         // again: dearest first
        List<String> down = List.of("全身推拿(加长)", "运动康复推拿", "全身推拿", "肩颈放松");
        waitFor("price down", () -> goods(cate).equals(down));
        click(cate, R.id.tv_near_sort);                          // nearest first
        // Distances are parsed after removing km; the list must also differ from the previous
        // order, so a list not yet re-sorted cannot pass.
        waitFor("nearest first", () -> !goods(cate).equals(down) && ascending(cate, g -> Double.parseDouble(g.distance.replace("km", ""))));
        click(cate, R.id.tv_recommend_sort);                     // best rated first
        // Negating the rating turns a highest-first order into an ascending check.
        waitFor("best rated first", () -> ascending(cate, g -> -Double.parseDouble(g.avgNum)));
        click(cate, R.id.tv_all_sort);                           // back to the server's own order
        waitFor("all", () -> goods(cate).equals(MASSAGE));
    }

    private static boolean ascending(CateGoodsActivity cate, ToDoubleFunction<GoodsItem> key) {
        List<GoodsItem> cards = goodsCards(cate);
        for (int i = 1; i < cards.size(); i++) {
            if (key.applyAsDouble(cards.get(i - 1)) > key.applyAsDouble(cards.get(i))) return false;
        }
        // Also requires all four cards to be loaded, so an empty or partial list cannot pass the
        // order check.
        return cards.size() == MASSAGE.size();
    }

    @Test
    public void listModeShowsTheSameGoodsAndTakesNewOnes() {
        CateGoodsActivity cate = openMassage();
        RecyclerView list = cate.findViewById(R.id.rl_list);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        click(cate, R.id.iv_change_direction);
        assertTrue(list.getAdapter() instanceof ListGoodsAdapter);
        // Runs the looper for 10 ms so that the new layout lays out its cards before they are
        // read.
        runFor(10);
        assertTrue(startsWith(MASSAGE, shownGoods(cate)));
        click(cate, R.id.ll_price_sort);                         // a new answer goes to the list now shown
        waitFor("sorted list", () -> startsWith(MASSAGE_BY_PRICE, shownGoods(cate)));

        click(cate, R.id.iv_change_direction);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        runFor(10);
        // After switching back to the grid, the price order is kept, not reset to the server's
        // order.
        assertTrue(startsWith(MASSAGE_BY_PRICE, shownGoods(cate)));
    }

    private static boolean startsWith(List<String> all, List<String> shown) {
        // True when the laid-out names, top to bottom, are a non-empty prefix of the full order.
        return !shown.isEmpty() && all.subList(0, shown.size()).equals(shown);
    }

    @Test
    public void allBrandsComeTenAPage() {
        CateGoodsActivity cate = openMassage();
        click(cate, R.id.tv_cate);
        tap(dialogWith("全部"), "全部");
        // The all-brands list shows ten goods on the first page; loading more adds the remaining
        // four, for fourteen.
        waitFor("the first page", () -> goods(cate).size() == 10);
        assertEquals("全部", text(cate, R.id.tv_title));
        loadMore(cate);
        waitFor("the second page", () -> goods(cate).size() == 14);
    }

    @Test
    public void webCategoryOpensItsPageAndCategorySevenTheStores() {
        MainActivity main = home();
        tap(main.findViewById(R.id.gv_main_menu), "健康资讯");
        SyWebActivity2 web = next();
        // The web page URL is built from the api.ip system property, and the test reads the last
        // URL the first WebView in the content loaded.
        assertEquals(System.getProperty("api.ip") + "/h5/news",
                shadowOf(first(web.findViewById(R.id.ll_content), WebView.class)).getLastLoadedUrl());

        tap(main.findViewById(R.id.gv_main_menu), "附近门店");
        assertEquals(StoreListActivity.class.getName(), nextStarted());
    }

    @Test
    public void aGuestTappingACardIsSentToLogin() {
        CateGoodsActivity cate = openMassage();
        tap(cate, "全身推拿");
        // A guest's tap only shows the login toast and starts the login screen; after logging in,
        // the same card opens service 101.
        waitForToast("请先进行登录");
        assertEquals(LoginActivity.class.getName(), nextStarted());

        newUser("13708100001", "abc12345");
        tap(cate, "全身推拿");
        started(ServiceDetailActivity.class, "101");
    }
}
