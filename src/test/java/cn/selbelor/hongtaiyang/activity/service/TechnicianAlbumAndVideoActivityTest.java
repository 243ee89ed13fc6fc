/*
 * Checks the screen that lists a technician's photos or videos in one grid, reached from the
 * technician detail screen and switched by the integer extra type. The first test takes a
 * signed-up user from a Home card to both lists and follows each tap to the viewer or player
 * intent. The second starts the screen directly for a technician with no videos.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;

import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.activity.WatchActiveImageActivity;

/** The technician's album and videos. */
public class TechnicianAlbumAndVideoActivityTest extends DiscoveryTestBase {

    @Test
    public void albumAndVideosOpenTheViewerAndThePlayer() {
        newUser("13708200041", "abc12345");
        // The Home card is picked by its service name; the checks below expect exactly one photo
        // and one video for the technician behind it.
        TechnicianDetailActivity tech = technicianFromHome("艾灸调理");
        click(tech, R.id.ll_album);
        TechnicianAlbumAndVideoActivity album = next();
        assertEquals("相册", text(album, R.id.tv_title));
        GridView photos = album.findViewById(R.id.gv_album_video);
        // The grid fills only after the backend answers, so the child count is polled; clicking
        // earlier would find no child.
        waitFor("the photo", () -> photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        // getNextStartedActivity returns and removes a started intent recorded by the Robolectric
        // shadow, or null when none is left.
        Intent viewer = shadowOf(app()).getNextStartedActivity();
        assertEquals(WatchActiveImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the photos as a serializable list in the extra path, compared here with
        // media("show4.png").
        assertEquals(List.of(media("show4.png")), viewer.getSerializableExtra("path"));
        ImageView close = album.findViewById(R.id.iv_back);
        // getCreatedFromResId tells which resource the drawable came from, so the close icon is
        // checked without comparing bitmaps.
        assertEquals(R.mipmap.btn_close, shadowOf(close.getDrawable()).getCreatedFromResId());
        // A null tint list means the icon keeps its own colours.
        assertNull("关 is drawn as it is", close.getImageTintList());
        close.performClick();
        assertTrue(album.isFinishing());

        // The detail screen stays alive under the finished album, so its video entry can still be
        // tapped.
        click(tech, R.id.ll_video);
        TechnicianAlbumAndVideoActivity videos = next();
        assertEquals("视频", text(videos, R.id.tv_title));
        GridView clips = videos.findViewById(R.id.gv_album_video);
        waitFor("the video", () -> clips.getChildCount() == 1);
        // The play badge marks the cell as a video rather than a photo.
        assertEquals(View.VISIBLE, clips.getChildAt(0).findViewById(R.id.iv_video_icon).getVisibility());
        clips.getChildAt(0).performClick();
        Intent player = shadowOf(app()).getNextStartedActivity();
        assertEquals(JustVideoPlayActivity.class.getName(), player.getComponent().getClassName());
        // The player gets one URL string in the extra url, unlike the viewer's list.
        assertEquals(media("clip3.mp4"), player.getStringExtra("url"));
    }

    @Test
    public void noVideosShowsTheEmptyView() {
        // Type 1 is the value the detail screen sends for its video entry; technician 20001 has no
        // videos here.
        TechnicianAlbumAndVideoActivity videos = start(new Intent(app(), TechnicianAlbumAndVideoActivity.class)
                .putExtra("type", 1).putExtra("id", "20001"));
        waitFor("the empty view", () -> videos.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // With no items the refresh container is hidden and only the empty view shows.
        assertEquals(View.GONE, videos.findViewById(R.id.refresh).getVisibility());
        assertEquals("该技师还没有发布视频/相册哦~", text(videos, R.id.tv_empty_text));
    }
}
