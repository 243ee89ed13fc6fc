/*
 * Tests that a video post on a technician's page opens the player with that post's media URI, and
 * that the speed control appears only once the video is prepared. Its dialog then switches the
 * label from 1.0X to 1.5X. The posts are listed after tapping the category bar, and the test waits
 * for both posts before tapping one by its text.
 */
package cn.selbelor.hongtaiyang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.DiscoveryTestBase;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;

/** The video player, from a technician's video post, and its speed dialog. */
public class JustVideoPlayActivityTest extends DiscoveryTestBase {

    @Test
    public void aVideoPostPlaysAndItsSpeedChanges() {
        newUser("13708200081", "abc12345");
        TechnicianDetailActivity tech = technicianFromHome("艾灸调理");
        click(tech, R.id.ll_cate_active);
        waitFor("the posts", () -> column(tech, R.id.rv_recycler_list, R.id.tv_sub).size() == 2);
        row(tech.findViewById(R.id.rv_recycler_list), "艾灸演示").performClick();
        JustVideoPlayActivity player = next();
        VideoView video = first(player.findViewById(R.id.player), VideoView.class);
        assertEquals(media("clip3.mp4"), shadowOf(video).getVideoURIString());
        // No speed label before onPrepared, which the test then calls by hand because
        // Robolectric's VideoView does not prepare media on its own.
        assertNull(find(player, "1.0X"));
        shadowOf(video).getOnPreparedListener().onPrepared(null);  // the device has the video ready

        tap(player.getWindow().getDecorView(), "1.0X");
        View speeds = dialogWith(R.id.tv_speed_4).getWindow().getDecorView();
        // The option whose tap must turn the shown speed into 1.5X.
        speeds.findViewById(R.id.tv_speed_4).performClick();
        assertEquals(View.VISIBLE, find(player, "1.5X").getVisibility());
    }
}
