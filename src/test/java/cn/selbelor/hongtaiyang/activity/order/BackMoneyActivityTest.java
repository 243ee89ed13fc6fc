/*
 * Drives the refund flow of a paid order against the stub backend. The customer opens the refund
 * form from the order detail, attaches images through the `pick` helper and submits a reason, then
 * follows the refund detail while `Backend.advanceClock` lets the technician's or the platform's
 * answer arrive. Images are compared as ISO-8859-1 strings of their bytes, so files on disk and
 * downloaded copies fit in one set. The last test checks the form's reason check and six-image
 * limit without any order.
 */
package cn.selbelor.hongtaiyang.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;

import com.luck.picture.lib.config.PictureSelectionConfig;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.ImageSelectAdapter;
import stubs.backend.Backend;

/** Applying for a refund, with images uploaded through the OSS SDK; its progress and the platform's help. */
public class BackMoneyActivityTest extends OrderTestBase {
    @Test
    public void aRefundWithImagesIsAgreedByTheTechnician() throws IOException {
        newCustomer("13710100401");
        bookPaidOrder();
        ServiceOrderDetailActivity d = detailFromMine(R.id.ll_order_2, 2);
        click(d, R.id.tv_back_money);
        BackMoneyActivity refund = next();
        Set<String> images = new HashSet<>();
        // ISO-8859-1 maps each byte to exactly one char, so each string keeps the file's exact
        // bytes and equal images compare equal in the set.
        for (File f : pick(refund, 6)) images.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
        GridView grid = refund.findViewById(R.id.iv_select_imgs);
        ImageSelectAdapter picked = (ImageSelectAdapter) grid.getAdapter();
        // `pick` returns before the uploads end, so the test waits until the adapter's data holds
        // all six.
        waitFor("the uploads", () -> picked.getData().size() == 6);
        // The third image's uploaded copy is dropped from the expected set before it leaves the
        // grid, so `images` keeps tracking what the server should end up storing.
        images.remove(download(picked.getData().get(2)));
        deletePhoto(grid, 2);                                                                // taken out again
        // One real second passes before the next pick, the same spacing `pause` gives repeated
        // actions elsewhere.
        pause();
        for (File f : pick(refund, 1)) images.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
        // One image was deleted and one added, so the count is back at six.
        waitFor("the upload", () -> picked.getData().size() == 6);
        type(refund, R.id.et_fill_mark, "技师迟迟未到");
        View commit = refund.findViewById(R.id.tv_commit);                                  // scrolled to on the default screen
        runFor(100);
        // The button must be brought fully on screen, and `runFor` gives layout time to settle
        // before the visibility check.
        commit.requestRectangleOnScreen(new Rect(0, 0, commit.getWidth(), commit.getHeight()), true);
        runFor(100);
        Rect onScreen = new Rect();
        // Passes only if the whole height of the button is visible after scrolling.
        assertTrue(commit.getGlobalVisibleRect(onScreen) && onScreen.height() == commit.getHeight());
        commit.performClick();
        waitForToast("退款申请已提交");
        assertTrue(refund.isFinishing());
        // The detail screen `d` stays open underneath and picks up the refund by itself.
        waitFor("the refund", () -> title(d).equals("退款订单"));
        assertEquals("退款申请中", text(d, R.id.tv_back_status));

        click(d, R.id.tv_tui_info);
        BackMoneyInfo2Activity info = next();
        waitFor("the refund detail", () -> text(info, R.id.et_fill_mark).equals("技师迟迟未到"));
        assertEquals("等待回复", text(info, R.id.tv_tech_status));
        assertEquals(View.GONE, info.findViewById(R.id.tv_apply).getVisibility());
        GridView shown = info.findViewById(R.id.iv_select_imgs);
        Set<String> stored = new HashSet<>();
        // Each shown item URL is downloaded, so `stored` holds the bytes the server actually kept.
        for (int i = 0; i < shown.getChildCount(); i++) stored.add(download((String) shown.getItemAtPosition(i)));   // the images shown
        // The expected set is six picked images, minus the deleted one, plus the later one.
        assertEquals(images, stored);

        // One minute on the backend clock, after which the technician's answer exists.
        Backend.advanceClock(1);
        // Restarting from the same intent loads the detail anew instead of waiting on the old
        // screen.
        BackMoneyInfo2Activity later = start(info.getIntent());
        waitFor("the technician's answer", () -> text(later, R.id.tv_tech_status).equals("接受退款"));
        assertEquals("同意退款", text(later, R.id.et_technician_feedback));
        pull(d.findViewById(R.id.refresh), true);
        waitFor("the refunded order", () -> text(d, R.id.tv_back_status).equals("退款成功"));
        assertEquals("2000.00", balance());
    }

    @Test
    public void aRefusedRefundGoesToThePlatform() {
        newCustomer("13710100402");
        String id = bookPaidOrder();
        // The service has already started here, and the backend's technician refuses on that
        // ground.
        ServiceOrderDetailActivity d = inService(id);
        click(d, R.id.tv_back_money);
        BackMoneyActivity refund = next();
        type(refund, R.id.et_fill_mark, "手法太重");
        click(refund, R.id.tv_commit);
        waitForToast("退款申请已提交");
        Backend.advanceClock(1);
        waitFor("the refund", () -> title(d).equals("退款订单"));
        click(d, R.id.tv_tui_info);
        BackMoneyInfo2Activity info = next();
        waitFor("the refusal", () -> text(info, R.id.tv_tech_status).equals("拒绝退款"));
        assertEquals("服务已开始，不同意退款", text(info, R.id.et_technician_feedback));
        // Unlike in the agreed case, the apply button shows once the technician refuses.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_apply).getVisibility());
        click(info, R.id.tv_apply);
        waitForToast("已申请平台介入");
        assertTrue(info.isFinishing());

        Backend.advanceClock(1);
        BackMoneyInfo2Activity later = start(info.getIntent());
        // Another minute on the clock brings the platform's decision, shown as two lines in one
        // view.
        waitFor("the platform's answer", () -> text(later, R.id.tv_template_reply).equals("平台同意退款\n平台核实后同意退款"));
        assertEquals(View.GONE, later.findViewById(R.id.tv_apply).getVisibility());
    }

    @Test
    public void aRefundNeedsAReasonAndTakesAtMostSixImages() throws IOException {
        // Started directly with id "1" and no customer; a reason of only spaces is rejected.
        BackMoneyActivity refund = start(new Intent(app(), BackMoneyActivity.class).putExtra("id", "1"));
        type(refund, R.id.et_fill_mark, "  ");
        click(refund, R.id.tv_commit);
        waitForToast("请输入申请退款原因");

        GridView grid = refund.findViewById(R.id.iv_select_imgs);
        ImageSelectAdapter images = (ImageSelectAdapter) grid.getAdapter();
        pick(refund, 4);
        waitFor("the uploads", () -> images.getData().size() == 4);
        // `getCount` is the images plus the add cell: 4 + 1 = 5.
        assertEquals(5, images.getCount());
        pause();
        pick(refund, 2);
        // With 4 images already picked, the picker is limited to 6 − 4 = 2.
        assertEquals(2, PictureSelectionConfig.getInstance().maxSelectNum);
        waitFor("the uploads", () -> images.getData().size() == 6);
        // At six images the count equals the data size, so the add cell is gone.
        assertEquals(6, images.getCount());
    }

    /**
     * Reads the whole body at the URL into an ISO-8859-1 string, the same encoding used for the
     * picked files, so the two compare directly.
     */
    private static String download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
