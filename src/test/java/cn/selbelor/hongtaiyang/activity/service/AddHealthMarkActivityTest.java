/*
 * Checks the health remark screen opened from the booking form. Typed text and tapped tags
 * together build the remark. Saving returns it to the form, and opening the screen again shows it
 * prefilled.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;

public class AddHealthMarkActivityTest extends AppTestBase {

    /**
     * Clicks the first tag whose text equals tag exactly; if none matches, the test fails with an
     * AssertionError.
     */
    private static void tapTag(ViewGroup tags, String tag) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView t = tags.getChildAt(i).findViewById(R.id.tv_word_content);
            if (t.getText().toString().equals(tag)) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + tag);
    }

    @Test
    public void tagsAppendToTheRemarkWhichGoesBackToTheForm() {
        newCustomer("13709100071");
        OrderOrderActivity form = openBookingForm();
        click(form, R.id.ll_add_beizhu);
        AddHealthMarkActivity mark = next();
        ViewGroup tags = mark.findViewById(R.id.hll_tags);
        // The seven tags come from the server, so the test waits for all of them before typing.
        waitFor("the tags", () -> tags.getChildCount() == 7);
        type(mark, R.id.et_fill_mark, "腰不好 ");
        tapTag(tags, "腰部酸痛");
        tapTag(tags, "需要安静");
        // Each tapped tag is appended in quotation marks right after the current text, including
        // the space that was typed.
        assertEquals("腰不好 “腰部酸痛”“需要安静”", text(mark, R.id.et_fill_mark));
        click(mark, R.id.tv_righttext);
        returnResult(form, mark);
        assertEquals("腰不好 “腰部酸痛”“需要安静”", text(form, R.id.tv_beizhu));

        click(form, R.id.ll_add_beizhu);
        AddHealthMarkActivity again = next();
        assertEquals("腰不好 “腰部酸痛”“需要安静”", text(again, R.id.et_fill_mark));
    }
}
