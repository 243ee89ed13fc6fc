/*
 * Checks the technician intro screen, reached from the detail screen or started directly by id,
 * and the licence screen opened from it. The first test compares each profile field, counts the
 * health certificate, photo and video lists, and follows the store and licence taps. The second
 * covers a technician without a store, one whose two licences sit in a two-column grid, and one
 * with no licences.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.PractitionerLicenseActivity;

/** The technician's intro and licence images. */
public class TechnicianIntroActivityTest extends DiscoveryTestBase {

    @Test
    public void introFromTheTechnicianShowsTheProfileAndLicences() {
        newUser("13708200031", "abc12345");
        // The 全身推拿 card leads to 李静, as in the detail test.
        TechnicianDetailActivity tech = technicianFromHome("全身推拿");
        click(tech, R.id.ll_2_person_info);
        TechnicianIntroActivity intro = next();
        // The fields are filled after the request returns, so the name is polled and the other
        // fields are read once it is set.
        waitFor("the intro", () -> text(intro, R.id.tv_xingming).equals("李静"));
        // The seven fields are compared as one list, so a failure shows every value at once.
        assertEquals(List.of("女", "163cm", "50kg", "汉族", "大专", "湖南省...", "从业8年，擅长肩颈腰背调理，手法柔中带刚。"),
                List.of(text(intro, R.id.tv_xingbie), text(intro, R.id.tv_shengao), text(intro, R.id.tv_tizhong), text(intro, R.id.tv_minzu),
                        text(intro, R.id.tv_xueli), text(intro, R.id.tv_jiguan), text(intro, R.id.tv_jianjie)));
        // health certificate, two photos, no video
        assertEquals(1, rows(intro, R.id.rv_jiankang).size());
        assertEquals(2, rows(intro, R.id.rv_xiangce).size());
        // This technician has no video, so that list has no rows.
        assertEquals(0, rows(intro, R.id.rv_shipin).size());

        click(intro, R.id.ll_store);
        Intent store = shadowOf(app()).getNextStartedActivity();
        // The store screen gets the store id as a string extra.
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("id"));

        click(intro, R.id.tv_license);
        PractitionerLicenseActivity licence = next();
        // The licence screen holds this technician's single licence image.
        assertEquals(1, rows(licence, R.id.recyclerView).size());
    }

    @Test
    public void aTechnicianWithoutAStoreSaysSoAndLicencesShowSideBySideOrNone() {
        // Started straight by id, with no user signed in.
        TechnicianIntroActivity zhao = start(new Intent(app(), TechnicianIntroActivity.class).putExtra("id", "20006"));
        waitFor("the intro", () -> text(zhao, R.id.tv_xingming).equals("赵敏"));
        click(zhao, R.id.ll_store);
        // Without a bound store the tap answers with this toast.
        waitForToast("该技师还未绑定门店");

        TechnicianIntroActivity zhang = start(new Intent(app(), TechnicianIntroActivity.class).putExtra("id", "20003"));
        waitFor("the intro", () -> text(zhang, R.id.tv_xingming).equals("张伟"));
        assertEquals("男", text(zhang, R.id.tv_xingbie));
        // Unlike 李静, this technician has one video.
        assertEquals(1, rows(zhang, R.id.rv_shipin).size());
        click(zhang, R.id.tv_license);
        PractitionerLicenseActivity licence = next();
        androidx.recyclerview.widget.RecyclerView grid = licence.findViewById(R.id.recyclerView);
        // The licence list uses a GridLayoutManager with two spans, so the two licences sit side
        // by side.
        assertEquals(2, ((androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, rows(grid).size());

        TechnicianIntroActivity liu = start(new Intent(app(), TechnicianIntroActivity.class).putExtra("id", "20005"));
        waitFor("the intro", () -> text(liu, R.id.tv_xingming).equals("刘洋"));
        click(liu, R.id.tv_license);
        PractitionerLicenseActivity none = next();
        // With no licences the grid is present but has no rows.
        assertEquals(0, rows(none, R.id.recyclerView).size());
    }
}
