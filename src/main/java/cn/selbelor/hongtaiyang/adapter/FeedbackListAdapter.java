/*
 * Binds the user's feedback entries with time, content, reply status and an optional grid of
 * attached images. The images field is a JSON array text that is parsed into a URL list and shown
 * in a nested three-column RecyclerView, and an empty reply shows a "waiting for reply" label.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.FeedBackItemBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackListAdapter extends BaseQuickAdapter<FeedBackItemBean.DataChild.RecordsChild, BaseViewHolder> {
    public FeedbackListAdapter(List<FeedBackItemBean.DataChild.RecordsChild> data) {
        super(R.layout.feedback_list_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedBackItemBean.DataChild.RecordsChild item) {
        TextView time = helper.getView(R.id.mine_leave_message_time);
        TextView content = helper.getView(R.id.mine_leave_message_content);
        TextView type = helper.getView(R.id.mine_leave_message_type);
        RecyclerView imgList = helper.getView(R.id.mine_leave_message_list);

        String images = item.getImages();
        // With no images the grid is hidden, which also clears any grid left on a recycled row.
        if (TextUtils.isEmpty(images)) {
            imgList.setVisibility(View.GONE);
        } else {
            try {
                // Each element must be a JSON object. optString returns an empty string when "url"
                // is missing, so for example [{"url":"a"},{}] gives the list ["a", ""].
                JSONArray json = new JSONArray(images);
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < json.length(); i++) {
                    list.add(json.getJSONObject(i).optString("url"));
                }
                // The layout manager and adapter are replaced on every bind, so the grid only ever
                // shows this entry's images.
                imgList.setLayoutManager(new GridLayoutManager(getContext(), 3));
                FeedbackListImageAdapter adapter = new FeedbackListImageAdapter(list);
                imgList.setAdapter(adapter);
                imgList.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        time.setText(item.getCreateTime());
        content.setText(item.getContent());
        String reply = item.getReply();
        // A null or empty reply shows a waiting label; any other reply text is shown as it is.
        type.setText(TextUtils.isEmpty(reply) ? "等待回复" : reply);

    }
}
