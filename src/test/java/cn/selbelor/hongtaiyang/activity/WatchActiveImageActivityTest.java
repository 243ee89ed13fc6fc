/*
 * Walks a new user from Home to a technician's posts, opens the post titled 新到精油 and checks the
 * image viewer it starts. The pager and its dot row must agree: two pages with the first dot
 * selected, then the second after a synthetic left flick. A tap on the image closes the viewer.
 * dots reads each dot's selected state in order, and swipeLeft sends the touch stream and then
 * runs the looper.
 */
package cn.selbelor.hongtaiyang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.DiscoveryTestBase;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;

/** The image viewer, from a technician's post with two images. */
public class WatchActiveImageActivityTest extends DiscoveryTestBase {

    @Test
    public void aPostsImagesSwipeWithTheirDotsAndATapCloses() {
        newUser("13708200071", "abc12345");
        TechnicianDetailActivity tech = technicianFromHome("全身推拿");
        click(tech, R.id.ll_cate_active);
        // Posts load asynchronously, so the test waits until both sub-titles are listed before it
        // looks up the row.
        waitFor("the posts", () -> column(tech, R.id.rv_recycler_list, R.id.tv_sub).size() == 2);
        row(tech.findViewById(R.id.rv_recycler_list), "新到精油").performClick();
        WatchActiveImageActivity viewer = next();
        ViewPager pager = viewer.findViewById(R.id.vp_content);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer shows one dot per image, in page order, and only the current page's dot is
        // selected.
        assertEquals(List.of(true, false), dots(viewer));

        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of(false, true), dots(viewer));

        viewer.findViewById(R.id.iv_image).performClick();
        assertTrue(viewer.isFinishing());
    }

    private static List<Boolean> dots(WatchActiveImageActivity viewer) {
        LinearLayout points = viewer.findViewById(R.id.ll_points);
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < points.getChildCount(); i++) out.add(points.getChildAt(i).findViewById(R.id.iv_point).isSelected());
        return out;
    }

    /** A finger flicks the pager from right to left. */
    private static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 15% of the width, 10 ms apart, carry the finger from 90% to 15%, a 75%
            // drag in about 50 ms.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.15f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.15f, y, 0));
        // This lets the pager finish settling before the current item and the dots are read.
        runFor(1000);
    }
}
