/*
 * Checks, without signing in, that the about page from Mine shows its HTML and that the help
 * center lists five questions, each opening its answer page.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.MsgDetailActivity;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;

/** The about page and the help center from Mine, for anyone. */
public class HelpCenterActivityTest extends AccountTestBase {

    @Test
    public void theAboutPageShowsThePlatform() {
        AboutTemplateActivity about = menu(mine(), "关于平台");
        assertEquals("关于平台", text(about, R.id.tv_title));
        // The heading tag shows the about page's HTML was loaded into the screen.
        assertTrue(page(about).contains("<h3>关于平台</h3>"));
    }

    @Test
    public void questionsOpenTheirAnswers() {
        MainActivity main = mine();
        HelpCenterActivity help = menu(main, "帮助中心");
        assertEquals(View.GONE, help.findViewById(R.id.tv_righttext).getVisibility());        // 联系客服 is hidden
        RecyclerView questions = help.findViewById(R.id.rl_list);
        // The questions come from a request, so the adapter data is polled until all five have
        // arrived.
        waitFor("the questions", () -> ((BaseQuickAdapter<?, ?>) questions.getAdapter()).getData().size() == 5);
        View third = rowAt(questions, 2);
        assertEquals("如何取消订单？", text(third, R.id.tv_title));
        // Tapping the whole row opens the answer screen.
        third.performClick();
        MsgDetailActivity answer = next();
        // The third question's answer appears in the detail page.
        assertTrue(page(answer).contains("在“我的订单”中找到订单，点击“取消订单”。"));
    }
}
