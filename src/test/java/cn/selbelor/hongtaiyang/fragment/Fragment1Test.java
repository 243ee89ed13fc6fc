/*
 * Checks the Home tab's service list: the banner and menu counts, the order given by each sort
 * tab, the grid/list switch, paging by dragging up, and the login bar shown to a guest. shown
 * reads the visible text of one view in each attached list child. tap clicks a control and waits
 * until that text changes. assertSorted checks a page of ten against a number parsed from each
 * text, and pull builds the drag gestures. The h5000dp qualifier keeps a whole page laid out at
 * once, which shown needs because it reads only attached children.
 */
package cn.selbelor.hongtaiyang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.SplashActivityTest;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;

/** Home, on a screen tall enough to show the whole first page. */
@Config(qualifiers = "h5000dp")
public class Fragment1Test extends AppTestBase {

    @Test
    public void homeShowsTheCatalogueSortedAndPaged() {
        MainActivity main = SplashActivityTest.launch();
        RecyclerView list = main.findViewById(R.id.rl_list);
        // 11 is the header plus ten services of the first page.
        waitFor("the services", () -> list.getAdapter().getItemCount() == 11);  // header + first page
        List<String> prices = shown(list, R.id.tv_price);

        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.sy_banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sy_banner2).getVisibility());
        GridView menu = main.findViewById(R.id.gv_main_menu);
        assertEquals(8, menu.getAdapter().getCount());
        assertEquals("推拿按摩", text(menu.getChildAt(0), R.id.tv_menu_text));

        // price up (the first sort), price down, nearby, recommended, all
        assertSorted(prices, Double::parseDouble, 1);
        assertSorted(tap(main, R.id.ll_price_sort, list, R.id.tv_price), Double::parseDouble, -1);
        assertEquals(R.mipmap.price_down, shadowOf(((ImageView) main.findViewById(R.id.iv_price_sort)).getDrawable()).getCreatedFromResId());
        // The distance is the text after the newline without its last two characters. For example,
        // "4.8分\n1.25km" gives 1.25, and it is checked ascending.
        assertSorted(tap(main, R.id.tv_near_sort, list, R.id.tv_score_length), s -> Double.parseDouble(s.substring(s.indexOf('\n') + 1, s.length() - 2)), 1);
        // The score is the text before 分. For example, "4.8分\n1.25km" gives 4.8, and it is checked
        // descending.
        assertSorted(tap(main, R.id.tv_recommend_sort, list, R.id.tv_score_length), s -> Double.parseDouble(s.substring(0, s.indexOf('分'))), -1);
        tap(main, R.id.tv_all_sort, list, R.id.tv_goods_title);
        // The chosen sort tab takes the colour 0xFFF37600 and the one chosen before it goes back
        // to 0xFF333333.
        assertEquals(0xFFF37600, ((TextView) main.findViewById(R.id.tv_all_sort)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) main.findViewById(R.id.tv_recommend_sort)).getCurrentTextColor());

        // grid to list and back
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        click(main, R.id.iv_change_direction);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(10, shown(list, R.id.tv_product_name).size());
        // the list has its own sort bar
        assertSorted(tap(main, R.id.ll_price_sort, list, R.id.tv_product_price), Double::parseDouble, 1);
        click(main, R.id.iv_change_direction);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // load more: the rest of the services, then nothing more
        pull(main.findViewById(R.id.refresh), -600);
        runFor(1000);
        // 15 is the header, ten items and four more, so the second page holds the last four
        // services.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 15);
        pull(main.findViewById(R.id.refresh), -600);
        runFor(1000);
        // The third page adds nothing, so there is no change to wait for; a fixed 300 ms of wall
        // time stands in for the answer.
        long answered = System.currentTimeMillis() + 300;
        waitFor("page 3", () -> System.currentTimeMillis() > answered);
        // All fourteen services must still be shown after the empty third page.
        assertEquals(14, shown(list, R.id.tv_goods_title).size());
        // a sort then starts again from page 1
        assertSorted(tap(main, R.id.tv_recommend_sort, list, R.id.tv_score_length), s -> Double.parseDouble(s.substring(0, s.indexOf('分'))), -1);
        // Changing the sort reloads from page 1, so the count drops back to 11.
        assertEquals(11, list.getAdapter().getItemCount());

        // a guest gets the login bar
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom_login_layout).getVisibility());
        click(main, R.id.tv_2_login_right_now);
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    /** The texts of one view of the shown list items, top to bottom. */
    static List<String> shown(RecyclerView list, int id) {
        // runFor(100) lets pending layout run first. Children whose view is missing or hidden in
        // the current layout, such as the header, are skipped.
        runFor(100);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.isShown()) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** Taps the view, waits for the list to change, then returns it as shown. */
    private static List<String> tap(MainActivity main, int view, RecyclerView list, int id) {
        List<String> before = shown(list, id);
        click(main, view);
        // If the click leaves the shown texts unchanged, this wait never succeeds, so each tapped
        // sort must reorder what is shown.
        waitFor("the reload", () -> !shown(list, id).equals(before));
        return shown(list, id);
    }

    private static void assertSorted(List<String> texts, ToDoubleFunction<String> value, int direction) {
        // Exactly ten texts are required, so a half-loaded page fails here instead of passing as
        // sorted.
        assertEquals(texts.toString(), 10, texts.size());
        for (int i = 1; i < texts.size(); i++) {
            // direction 1 requires each value to be at least the previous one, and -1 at most;
            // equal neighbours pass. For example, with -1, 30 then 25 gives -1×(25−30)=5, which is
            // ≥0.
            assertTrue(texts.toString(), direction * (value.applyAsDouble(texts.get(i)) - value.applyAsDouble(texts.get(i - 1))) >= 0);
        }
    }

    /** A finger drags the list down (dy > 0, refresh) or up (dy < 0, load more). */
    public static void pull(View layout, float dy) {
        // All events share the down time t and start from the centre of the view.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves each add a quarter of dy 10 ms apart. For dy=-600 they land at y-150,
            // y-300, y-450 and y-600.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        // The finger lifts at t+50, at the full offset.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
