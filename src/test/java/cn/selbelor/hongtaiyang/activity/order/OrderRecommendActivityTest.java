/*
 * Tests the review of a finished order and the "my reviews" list built from it. The first test
 * fills the form (stars, a tag that extends the text, images, the private option) and checks the
 * list row. It then edits the review, replies to it, and checks that the tag survived the edit.
 * The second test checks that the Mine menu entry for reviews follows the `SpUtils.huaweiVerify`
 * preference, read again on resume. The private helpers open that menu entry, read the menu labels
 * and grid items, and fetch the first review row.
 */
package cn.selbelor.hongtaiyang.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.mine.MyRecommendActivity;
import cn.selbelor.hongtaiyang.activity.mine.ReplyActivity;
import cn.selbelor.hongtaiyang.domain.ReRecommend;
import cn.selbelor.hongtaiyang.utils.SpUtils;

/** Reviewing a finished order, and my reviews: the list, an edit and a reply. */
public class OrderRecommendActivityTest extends OrderTestBase {

    @Test
    public void aReviewIsListedInMyReviewsEditedAndRepliedTo() throws IOException {
        newCustomer("13710100601");
        // `finished` takes the order through service and its booked minutes, so the review button
        // is offered.
        finished(bookPaidOrder());
        ServiceOrderDetailActivity d = detailFromMine(R.id.ll_order_4, 4);
        click(d, R.id.tv_recommend);
        OrderRecommendActivity review = next();
        // These two star taps give the scores asserted later: `iv_star_13` gives 3 for service
        // attitude and `iv_star_24` gives 4 for technique.
        click(review, R.id.iv_star_13);
        click(review, R.id.iv_star_24);
        type(review, R.id.et_fill_mark, "按得很舒服，");
        ViewGroup tags = review.findViewById(R.id.hll_tags);
        waitFor("the tags", () -> tags.getChildCount() == 6);
        // Tapping the second tag appends its text to what was typed: "按得很舒服，" becomes
        // "按得很舒服，服务热情".
        tags.getChildAt(1).findViewById(R.id.tv_word_content).performClick();
        assertEquals("按得很舒服，服务热情", text(review, R.id.et_fill_mark));
        pick(review, 4);
        GridView grid = review.findViewById(R.id.iv_select_imgs);
        // Four images plus the add cell make 5 adapter items.
        waitFor("the uploads", () -> grid.getAdapter().getCount() == 5);
        runFor(100);
        // All five cells are laid out as children, which shows both rows fit the scrolling screen.
        assertEquals(5, grid.getChildCount());                        // two rows inside the scrolling screen
        // `left` keeps what `deletePhoto` hands back, compared later with the row's image items.
        List<String> left = deletePhoto(grid, 0);
        // The private option is why the row's nickname below is the anonymous label rather than
        // the customer's.
        click(review, R.id.ll_private_recommend);
        click(review, R.id.tv_commit);
        waitForToast("评价成功");
        assertTrue(review.isFinishing());
        waitFor("the reviewed order", () -> title(d).equals("已评价"));

        MyRecommendActivity mine = myReviews(start(MainActivity.class));
        View row = reviewRow(mine);
        assertEquals("匿名", text(row, R.id.tv_nickname));
        assertEquals("服务态度3分　专业手法4分", text(row, R.id.tv_score));
        assertEquals("按得很舒服，服务热情", text(row, R.id.tv_content));
        // `texts` collects the row's texts, and the time string must occur among them exactly
        // once.
        assertEquals(1, Collections.frequency(texts(row), text(row, R.id.tv_time)));      // its time shows once
        // One of the four images was deleted, leaving 3.
        assertEquals(3, ((GridView) row.findViewById(R.id.gv_recommend_images)).getChildCount());
        assertEquals(left, images(row));                              // only the images the form kept

        row.findViewById(R.id.iv_recommend_edit).performClick();
        OrderRecommendActivity edit = next();
        assertEquals("按得很舒服，服务热情", text(edit, R.id.et_fill_mark));
        ViewGroup editTags = edit.findViewById(R.id.hll_tags);
        waitFor("the tags", () -> editTags.getChildCount() == 6);              // the review's tag is sent again only once shown
        click(edit, R.id.iv_star_15);
        type(edit, R.id.et_fill_mark, "第二次更好");
        List<String> leftAfterEdit = deletePhoto(edit.findViewById(R.id.iv_select_imgs), 0);
        click(edit, R.id.tv_commit);
        waitForToast("修改成功");
        // The row is looked up again on each check because the list rebinds its rows after
        // reloading.
        waitFor("the edited review", () -> text(reviewRow(mine), R.id.tv_content).equals("第二次更好"));
        assertEquals("服务态度5分　专业手法4分", text(reviewRow(mine), R.id.tv_score));
        assertEquals(leftAfterEdit, images(reviewRow(mine)));

        reviewRow(mine).findViewById(R.id.tv_reply).performClick();
        ReplyActivity reply = next();
        type(reply, R.id.et_fill_suggestion, "谢谢老师");
        click(reply, R.id.tv_feedback);
        waitForToast("回复成功");
        // The reply shows as the one item of the row's nested list.
        waitFor("the reply", () -> ((ListView) reviewRow(mine).findViewById(R.id.lv_second_recommends)).getAdapter().getCount() == 1);
        ReRecommend answer = (ReRecommend) ((ListView) reviewRow(mine).findViewById(R.id.lv_second_recommends)).getAdapter().getItem(0);
        assertEquals("谢谢老师", answer.content);

        // the edit kept the review's tag: the next edit shows it chosen
        reviewRow(mine).findViewById(R.id.iv_recommend_edit).performClick();
        ViewGroup kept = ((OrderRecommendActivity) next()).findViewById(R.id.hll_tags);
        waitFor("the tags", () -> kept.getChildCount() == 6);
        // Opaque white text is how the chosen tag is drawn.
        assertEquals(0xFFFFFFFF, ((TextView) kept.getChildAt(1).findViewById(R.id.tv_word_content)).getCurrentTextColor());
    }

    @Test
    public void myReviewsShowsOnlyWhileTheSystemFlagAllowsIt() {
        newCustomer("13710100602");
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits until the app has stored the flag as "0" before opening Mine.
        waitFor("the system flag", () -> pref(SpUtils.huaweiVerify).equals("0"));
        click(main, R.id.ll_tab5);
        waitFor("Mine", () -> main.findViewById(R.id.lv_other_menu) != null);
        assertEquals(1, menu(main).stream().filter("我的评价"::equals).count());
        controller.pause().resume();
        // A resume with the flag unchanged must not add a second entry.
        assertEquals(1, menu(main).stream().filter("我的评价"::equals).count());

        // Setting the flag to "1" and resuming removes the entry.
        SpUtils.putData(app(), SpUtils.huaweiVerify, "1");
        controller.pause().resume();
        assertFalse(menu(main).contains("我的评价"));
    }

    /** Mine's "我的评价" as a user taps it; returns the list, loaded. */
    private static MyRecommendActivity myReviews(MainActivity main) {
        click(main, R.id.ll_tab5);
        waitFor("Mine", () -> main.findViewById(R.id.lv_other_menu) != null);
        ListView menu = main.findViewById(R.id.lv_other_menu);
        // The position comes from the label list, so the tap hits the entry wherever it sits.
        int at = menu(main).indexOf("我的评价");
        menu.performItemClick(null, at, at);
        MyRecommendActivity mine = next();
        // The list counts as loaded once the adapter holds the one review.
        waitFor("my review", () -> ((BaseQuickAdapter<?, ?>) ((RecyclerView) mine.findViewById(R.id.rl_list)).getAdapter()).getData().size() == 1);
        return mine;
    }

    /**
     * Reads the adapter's items rather than laid-out children, so every image counts even if it is
     * off screen.
     */
    private static List<Object> images(View row) {
        GridView grid = row.findViewById(R.id.gv_recommend_images);
        List<Object> urls = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) urls.add(grid.getAdapter().getItem(i));
        return urls;
    }

    private static View reviewRow(MyRecommendActivity mine) {
        // Each test customer has a single review, so it is always row 0.
        return rowAt(mine.findViewById(R.id.rl_list), 0);
    }

    /**
     * Collects labels in adapter order, casting each item to `String`.
     */
    private static List<String> menu(MainActivity main) {
        ListView menu = main.findViewById(R.id.lv_other_menu);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) labels.add((String) menu.getAdapter().getItem(i));
        return labels;
    }
}
