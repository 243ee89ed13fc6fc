/*
 * Drives the map screen end to end under Robolectric. Each test starts from Home and opens the map
 * through the city label, then acts on markers, dialogs, search pages and the save button, and
 * checks texts, started activities and stored preferences. openMap is the common entry and blocks
 * until both the address and all 14 markers are in, so later steps never see a half-loaded map.
 * markers and tapLiJing read the map's child views, and tapLiJing hands back the dialog its marker
 * opened. Location is allowed through allowLocation before the map opens, except in the last test,
 * which checks the notice shown without it.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.utils.SpUtils;

/** The map (MapActivity) opened from Home's city label: nearby services as markers, keyword and address search, saving the place. */
public class MapActivityTest extends FindingTestBase {
    private static final String NOTICE = "获取附近技师信息需要开启<手机定位>。";

    /** Home's city label opens the map, which centres on the device location (in 南山区) and marks the services around. */
    private static MapActivity openMap(MainActivity main) {
        click(main, R.id.tv_location);
        MapActivity map = next();
        waitFor("the device location's address", () -> text(map, R.id.tv_title_address).equals("深圳湾科技园社区健康中心"));
        // Callers such as the keyword test compare marker counts against this baseline of 14, so
        // the full set must be in before the map is returned.
        waitFor("the services around", () -> markers(map).size() == 14);
        return map;
    }

    /** The markers on the map stand-in: its child views described "marker", tagged with the Marker. */
    private static List<View> markers(MapActivity map) {
        ViewGroup mapView = map.findViewById(R.id.map);
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // Only children described exactly "marker" count; any other child of the map view is
            // skipped.
            if ("marker".contentEquals(mapView.getChildAt(i).getContentDescription())) markers.add(mapView.getChildAt(i));
        }
        return markers;
    }

    /** Taps the marker at 李静's place (her three services share it; the first is 全身推拿). */
    private static View tapLiJing(MapActivity map) {
        for (View m : markers(map)) {
            // Each marker view carries its Marker in the tag; positions are compared as exact
            // doubles, so the place must be precisely 22.541, 114.056.
            LatLng at = ((Marker) m.getTag()).getPosition();
            if (at.latitude == 22.541 && at.longitude == 114.056) {
                m.performClick();
                // Returns the dialog holding 李静's name, so callers can click views inside it.
                return dialogWith("李静");
            }
        }
        // Fails the test with a message instead of returning null when no marker sits at that
        // spot.
        throw new AssertionError("no marker at 李静's place");
    }

    @Test
    public void aMarkerOpensItsServiceAndTheSavedPlaceReloadsHome() {
        allowLocation();
        MainActivity main = home();
        MapActivity map = openMap(main);
        // The description line holds the full street address, while the title holds the place
        // name.
        assertEquals("广东省深圳市南山区科技南十二路28号", text(map, R.id.tv_description_address));

        View dialog = tapLiJing(map);
        assertEquals("全身推拿", text(dialog, R.id.tv_goods_title));
        // Tapping the card opens the first service shown; started checks that
        // ServiceDetailActivity received id "101".
        dialog.findViewById(R.id.cv_content).performClick();
        started(ServiceDetailActivity.class, "101");

        click(map, R.id.iv_search_address);                      // address tips
        Activity tips = next();
        type(tips, R.id.ed_search, "广州塔");
        // Lets the typed text produce tip rows before one is tapped.
        runFor(10);
        tap(tips.findViewById(R.id.rv), "广州塔");
        // Picking a tip closes the tips page and returns to the map.
        assertTrue(tips.isFinishing());
        runFor(300);                                             // the map's camera glides there
        waitFor("the chosen place", () -> text(map, R.id.tv_title_address).equals("广州塔"));
        // The map reloads services around its new centre; none lie near 广州塔, so the marker list
        // empties.
        waitFor("no services there", () -> markers(map).isEmpty());

        click(map, R.id.tv_save_location);
        assertTrue(map.isFinishing());
        // Saving closes the map, and Home's label takes the city of the saved place rather than
        // the place name.
        assertEquals("广州市", text(main, R.id.tv_location));
    }

    @Test
    public void aKeywordFromTheSearchPageKeepsOnlyTheMatchingServices() {
        allowLocation();
        MapActivity map = openMap(home());
        click(map, R.id.ed_search);
        SearchGoodsActivity search = next();
        type(search, R.id.et_search_content, "足疗");
        click(search, R.id.tv_righttext);
        assertTrue(search.isFinishing());
        // Of the 14 services around, 3 match 足疗; the search page closes and the map keeps only
        // those markers.
        waitFor("the matching services", () -> markers(map).size() == 3);
    }

    @Test
    public void theDialogOpensTheTechnicianOrIsCancelled() {
        allowLocation();
        MapActivity map = openMap(home());
        tapLiJing(map).findViewById(R.id.tv_cancel).performClick();
        // Cancel closes the dialog and starts nothing.
        assertNull(shownDialog("李静"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        tapLiJing(map).findViewById(R.id.tv_technician_name).performClick();
        // The technician name opens TechnicianDetailActivity with id "20001".
        started(TechnicianDetailActivity.class, "20001");
    }

    @Test
    public void withoutLocationPermissionTheNoticeAsksAndThenRestsFourVisits() {
        MainActivity main = home();
        click(main, R.id.tv_location);
        MapActivity map = next();
        // Without allowLocation the first visit shows the notice; its button asks for both
        // location permissions with request code 10.
        tap(dialogWith(NOTICE), "我知道了");
        assertEquals(10, shadowOf(map).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(map).getLastRequestedPermission().requestedPermissions);

        // Visits 2 to 5 open the map without the notice.
        for (int visit = 2; visit <= 5; visit++) {
            click(main, R.id.tv_location);
            next();
            assertNull(shownDialog(NOTICE));
        }
        // After five visits the stored "homePermission" count is 5, and the sixth visit shows the
        // notice again.
        assertEquals(5, SpUtils.getData(app(), "homePermission", 0));
        click(main, R.id.tv_location);
        next();
        dialogWith(NOTICE);
    }
}
