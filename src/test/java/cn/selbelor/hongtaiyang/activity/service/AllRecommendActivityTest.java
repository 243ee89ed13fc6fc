/*
 * Opens the full review list of a service and checks its three sorts: by time, good reviews and
 * bad reviews. In the first test, a logged-in user reaches it from a Home card: two reviews,
 * newest first, both good and none bad. The second test opens a service by id directly and finds
 * that its single low-score review counts only as bad.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.dialog.WaitDialog;

/** All reviews of a service, sorted by time, good or bad. */
public class AllRecommendActivityTest extends DiscoveryTestBase {

    @Test
    public void allReviewsFromTheServiceNewestFirstThenGoodAndBad() {
        newUser("13708200021", "abc12345");
        ServiceDetailActivity detail = serviceFromHome("全身推拿");
        click(detail, R.id.tv_all_recommend);
        AllRecommendActivity all = next();
        waitFor("the reviews", () -> all.<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.rl_list).getAdapter().getItemCount() == 2);
        // Newest first: the order of nicknames shows the time sort.
        assertEquals(List.of("周女士", "吴先生"), column(all, R.id.rl_list, R.id.tv_nickname));
        View zhou = row(all.findViewById(R.id.rl_list), "周女士");
        assertEquals(1, Collections.frequency(texts(zhou), text(zhou, R.id.tv_time)));    // its time shows once
        // Takes a snapshot of the dialogs already shown, so the wait below accepts only a loading
        // dialog opened by the sort tap that has since closed.
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        click(all, R.id.tv_sort_good);
        // the same two, so the answer is known by its loading dialog closing, which a user waits for too
        waitFor("the good reviews", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof WaitDialog && !shown.contains(d) && !d.isShowing())
                && column(all, R.id.rl_list, R.id.tv_nickname).equals(List.of("周女士", "吴先生")));
        click(all, R.id.tv_sort_bad);
        // The bad sort answers with no rows at all, so an empty list is the expected end state.
        waitFor("no bad review", () -> rows(all, R.id.rl_list).isEmpty());
    }

    @Test
    public void aLowScoreIsBadAndNotGood() {
        // Started straight from an intent with service id 110, without Home or a login.
        AllRecommendActivity all = start(new Intent(app(), AllRecommendActivity.class).putExtra("id", "110"));
        waitFor("the reviews", () -> rows(all, R.id.rl_list).size() == 1);
        assertEquals(List.of("迟到了二十分钟。"), column(all, R.id.rl_list, R.id.tv_content));
        click(all, R.id.tv_sort_good);
        waitFor("no good review", () -> rows(all, R.id.rl_list).isEmpty());
        click(all, R.id.tv_sort_bad);
        waitFor("the bad review", () -> rows(all, R.id.rl_list).size() == 1);
    }

}
