/*
 * Exercises the two pages of SearchGoodsActivity: the help page with hot tags and history words,
 * and the result page of matching service cards. Helpers type into the search field and tap the
 * right-hand button. Others read which page is showing and the history words in display order.
 * Clearing the field brings the help page back. The history is kept on the device, so a second
 * instance sees words recorded by the first, and the clear icon empties it for later instances
 * too.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;

/** The search opened from Home: hot tags and history on the help page, matching cards on the result page. */
public class SearchGoodsActivityTest extends FindingTestBase {

    private static SearchGoodsActivity openSearch() {
        MainActivity main = home();
        click(main, R.id.ll_2_search);
        SearchGoodsActivity s = next();
        // Waits until the hot tags have loaded, so tag taps have something to hit.
        waitFor("the hot tags", () -> find(s.findViewById(R.id.ll_hot_words), "推拿") != null);
        return s;
    }

    private static void search(SearchGoodsActivity s, String word) {
        type(s, R.id.et_search_content, word);
        // The right-hand button runs the search on the typed word.
        click(s, R.id.tv_righttext);
    }

    /** The user deletes the search word. */
    private static void clear(SearchGoodsActivity s) {
        type(s, R.id.et_search_content, "");
        // Gives the field's change time to switch the page back to help.
        runFor(10);
    }

    private static boolean onHelpPage(SearchGoodsActivity s) {
        // isShown is false if the hot words or any parent is hidden, so it tells which page is
        // visible.
        return s.findViewById(R.id.ll_hot_words).isShown();
    }

    private static List<String> history(SearchGoodsActivity s) {
        ViewGroup words = s.findViewById(R.id.ll_history_words);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < words.getChildCount(); i++) {
            // Each history row holds its word in tv_word_content; rows are read top to bottom.
            texts.add(((TextView) words.getChildAt(i).findViewById(R.id.tv_word_content)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aKeywordShowsMatchingCardsAndClearingReturnsToHelp() {
        SearchGoodsActivity s = openSearch();
        search(s, "李静");
        // Searching a technician's name lists her three services.
        waitFor("the technician's services", () -> goods(s).equals(List.of("全身推拿", "肩颈放松", "精油SPA")));
        assertFalse(onHelpPage(s));

        clear(s);
        assertTrue(onHelpPage(s));
        // The searched word becomes the only history entry.
        assertEquals(List.of("李静"), history(s));
    }

    @Test
    public void hotTagsAndHistoryWordsSearchAndTheHistoryIsKeptNewestFirst() {
        SearchGoodsActivity s = openSearch();
        tap(s.findViewById(R.id.ll_hot_words), "艾灸");
        waitFor("the tag's services", () -> goods(s).equals(List.of("艾灸调理")));
        // Tapping a tag also puts it into the field.
        assertEquals("艾灸", text(s, R.id.et_search_content));
        clear(s);
        search(s, "足疗");
        waitFor("the word's services", () -> goods(s).equals(List.of("足底反射疗法", "中药泡脚+足疗", "修脚护理")));
        clear(s);
        // Newest first: 足疗 was searched after 艾灸.
        assertEquals(List.of("足疗", "艾灸"), history(s));

        tap(s.findViewById(R.id.ll_history_words), "艾灸");
        waitFor("the history word's services", () -> goods(s).equals(List.of("艾灸调理")));

        SearchGoodsActivity again = start(SearchGoodsActivity.class);   // the history stays on the device
        // Searching 艾灸 again from history moved it to the front without adding a second entry.
        assertEquals(List.of("艾灸", "足疗"), history(again));
        click(again, R.id.iv_clear_search_cache);
        assertTrue(history(again).isEmpty());
        // The emptied history stays empty in a new instance.
        assertTrue(history(start(SearchGoodsActivity.class)).isEmpty());
    }

    @Test
    public void anEmptySearchIsRefusedAndAWordWithoutMatchesEmptiesTheResults() {
        SearchGoodsActivity s = openSearch();
        click(s, R.id.tv_righttext);
        waitForToast("请输入搜索关键字");
        // An empty field is refused and the help page stays.
        assertTrue(onHelpPage(s));

        search(s, "李静");
        waitFor("the technician's services", () -> goods(s).size() == 3);
        search(s, "没有这种服务");
        // A word with no match empties the list and shows the empty-results text.
        waitFor("no results", () -> goods(s).isEmpty() && find(s, "暂无搜索结果~") != null);
    }
}
