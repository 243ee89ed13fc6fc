package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.StoreBean;

/**
 * Steps the tests of the finding jobs (Home banners, categories, search, stores, map) share: the app from its
 * start, taps on what shows a text, the open dialog, the cards a list holds, loading more.
 */
public abstract class FindingTestBase extends AppTestBase {
    private double latitude, longitude;
    private String province, city, area;

    /** The chosen location lives in MyApplication's static fields: each test gives it back as it found it. */
    @Before
    public void keepLocation() {
        latitude = MyApplication.latitude;
        longitude = MyApplication.longitude;
        province = MyApplication.province;
        city = MyApplication.city;
        area = MyApplication.area;
    }

    @After
    public void restoreLocation() {
        MyApplication.latitude = latitude;
        MyApplication.longitude = longitude;
        MyApplication.province = province;
        MyApplication.city = city;
        MyApplication.area = area;
    }

    /** The program after the privacy consent: MainActivity on Home, its categories loaded from the backend. */
    protected static MainActivity home() {
        consent();
        MainActivity main = start(MainActivity.class);
        waitFor("the Home categories", () -> find(main.findViewById(R.id.gv_main_menu), "推拿按摩") != null);
        return main;
    }

    /** The user lets the app read the device location (the location stand-in's amap.location). */
    protected static void allowLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The shown view under root that shows exactly this text, or null. */
    protected static View find(View root, String text) {
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** Taps what shows the text: the view itself or the nearest clickable view around it. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    protected static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The first view of that class under root (depth first), or null. */
    protected static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The content of the showing dialog that shows the text, or null. */
    protected static View shownDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d.getWindow().getDecorView();
        }
        return null;
    }

    /** The content of the showing dialog that shows the text, once it opens. */
    protected static View dialogWith(String text) {
        waitFor("a dialog showing " + text, () -> shownDialog(text) != null);
        return shownDialog(text);
    }

    /** Checks that the app has just asked to open that screen for the item with that id (not opening it). */
    protected static void started(Class<? extends Activity> cls, String id) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }

    /** Swipes the banner to page i (as the user or its auto-play does) and taps that page. */
    protected static void tapBanner(BGABanner banner, int i) {
        ViewPager pager = first(banner, ViewPager.class);
        pager.setCurrentItem(i, false);
        runFor(10);
        for (int c = 0; c < pager.getChildCount(); c++) {
            View page = pager.getChildAt(c);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError("banner page " + i + " is not shown");
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> cards(Activity a) {
        RecyclerView list = a.findViewById(R.id.rl_list);
        return ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
    }

    /** The goods cards the screen's list holds, in order. */
    protected static List<GoodsItem> goodsCards(Activity a) {
        return new ArrayList<>(FindingTestBase.<GoodsItem>cards(a));
    }

    /** The service names on the screen's goods cards, in order. */
    protected static List<String> goods(Activity a) {
        return goodsCards(a).stream().map(g -> g.productName).collect(Collectors.toList());
    }

    /** The service names the goods cards now laid out on screen show, top to bottom. */
    protected static List<String> shownGoods(Activity a) {
        RecyclerView list = a.findViewById(R.id.rl_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_goods_title);    // grid card
            if (name == null) name = list.getChildAt(i).findViewById(R.id.tv_product_name); // list card
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The store names on the screen's store cards, in order. */
    protected static List<String> stores(Activity a) {
        return FindingTestBase.<StoreBean>cards(a).stream().map(s -> s.shopName).collect(Collectors.toList());
    }

    /** Scrolls the list to its end and pulls it up, as a user loads the next page; the app waits 1 s, then asks. */
    protected static void loadMore(Activity a) {
        RecyclerView list = a.findViewById(R.id.rl_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        runFor(100);
        View refresh = a.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() - 10;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
        runFor(1000);
    }
}
