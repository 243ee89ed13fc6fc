/*
 * Checks feedback three ways: from Settings with text and uploaded images, followed through the
 * list to a later reply; from a chat's report button, which opens the same form under another
 * title; and the refusal of blank text. The first test clears the cached upload settings, picks
 * three photos, deletes one, submits, then compares the kept URLs with the list and the stored
 * bytes with the local file.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.ConversationActivity;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;
import cn.selbelor.hongtaiyang.adapter.ImageSelectAdapter;
import cn.selbelor.hongtaiyang.utils.ossutils.OSSUtils;
import stubs.backend.Backend;

/** Feedback from Settings with text and images, its history with the replies; a report from a chat. */
public class FeedbackActivityTest extends AccountTestBase {

    /**
     * Waits until the feedback list's adapter holds count items and returns the list, so callers
     * read rows only once the expected number has arrived.
     */
    private static RecyclerView rows(FeedbackListActivity list, int count) {
        RecyclerView rows = list.findViewById(R.id.feedback_list);
        waitFor("the feedback rows", () -> rows.getAdapter().getItemCount() == count);
        return rows;
    }

    @Test
    public void feedbackWithImagesIsListedAndLaterAnswered() throws IOException {
        // With the cached upload settings cleared, the form has to obtain them before any image
        // upload.
        OSSUtils.Companion.setMBean(null);             // a fresh process: no screen fetched the upload settings yet
        newUser("13711100901", PWD);
        // Camera and storage permissions are granted first so the image picker is not stopped by a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = menu(mine(), "设置");
        click(settings, R.id.ll_feedback);
        FeedbackListActivity list = next();
        // A new user has no feedback; this also waits for the empty list to load.
        rows(list, 0);
        click(list, R.id.feedback_button);
        FeedbackActivity feedback = next();
        assertEquals("意见反馈", text(feedback, R.id.tv_title));
        type(feedback, R.id.et_fill_suggestion, "预约时间能否精确到半小时");
        ossReady();
        GridView images = feedback.findViewById(R.id.iv_select_imgs);
        // While nothing is picked, cell 0 is the add cell; its view is built straight from the
        // adapter.
        tapToPick(images.getAdapter().getView(0, null, images).findViewById(R.id.iv_img2));   // the add cell
        LocalMedia a = photo("a.png", 40, 40);
        pick(feedback, a, photo("b.png", 40, 40), photo("c.png", 40, 40));
        ImageSelectAdapter picked = (ImageSelectAdapter) images.getAdapter();
        // The wait is on the data size, because the adapter's count also includes the add cell.
        waitFor("the uploaded images", () -> picked.getData().size() == 3);
        // Index 1 is b; the returned list holds the URLs left, in order.
        List<String> left = deletePhoto(images, 1);                                              // b is taken out
        assertEquals(3, picked.getCount());                                                      // two and the add cell
        click(feedback, R.id.tv_feedback);
        waitForToast("提交成功，感谢您的反馈");
        // The form's result is delivered to the list screen, as when the user returns to it.
        returnResult(list, feedback);
        runFor(1000);                                                                            // the list reloads

        View row = rowAt(rows(list, 1), 0);
        assertEquals("预约时间能否精确到半小时", text(row, R.id.mine_leave_message_content));
        assertEquals("等待回复", text(row, R.id.mine_leave_message_type));
        RecyclerView sent = row.findViewById(R.id.mine_leave_message_list);
        List<?> urls = ((BaseQuickAdapter<?, ?>) sent.getAdapter()).getData();
        assertEquals(left, urls);                                                                // only what the form kept
        try (InputStream stored = new URL(String.valueOf(urls.get(0))).openStream()) {               // on the OSS
            // The first stored image must match a.png byte for byte, so the upload kept the picked
            // file unchanged.
            assertArrayEquals(Files.readAllBytes(Paths.get(a.getPath())), stored.readAllBytes());
        }

        Backend.advanceClock(60);                                                               // the platform answers
        // Settings is still alive under the list, so its entry opens a fresh list that loads the
        // reply.
        click(settings, R.id.ll_feedback);
        View answered = rowAt(rows(next(), 1), 0);
        // The status line now carries the reply instead of 等待回复.
        assertEquals("您反馈的“预约时间能否精确到半小时”已收到，我们会尽快处理，感谢您的支持。", text(answered, R.id.mine_leave_message_type));
    }

    @Test
    public void aReportFromAChatIsFeedbackToo() {
        consent();
        newUser("13711100902", PWD);
        // A rong deep link with target id 20001 and a percent-encoded title opens the private
        // chat.
        ConversationActivity chat = start(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "rong://cn.selbelor.hongtaiyang/conversation/private?targetId=20001&title=%E6%9D%8E%E9%9D%99")));
        click(chat, R.id.iv_jubao);
        FeedbackActivity report = next();
        assertEquals("举报", text(report, R.id.tv_title));
        assertEquals("请输入违规内容", String.valueOf(((EditText) report.findViewById(R.id.et_fill_suggestion)).getHint()));
        // An empty report is refused with its own prompt, different from the feedback one.
        clickFor(report, R.id.tv_feedback, "请输入举报内容");
        type(report, R.id.et_fill_suggestion, "对方发送广告信息");
        clickFor(report, R.id.tv_feedback, "提交成功，感谢您的反馈");
        // A successful submit finishes the form.
        assertTrue(report.isFinishing());

        // The report is stored as feedback, so it is this user's one row in the list.
        FeedbackListActivity list = start(FeedbackListActivity.class);
        assertEquals("对方发送广告信息", text(rowAt(rows(list, 1), 0), R.id.mine_leave_message_content));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        newUser("13711100903", PWD);
        FeedbackActivity feedback = start(FeedbackActivity.class);
        // Two spaces are refused just like empty text.
        type(feedback, R.id.et_fill_suggestion, "  ");
        clickFor(feedback, R.id.tv_feedback, "请输入反馈意见");
        // A refusal keeps the form open.
        assertFalse(feedback.isFinishing());
    }
}
