/*
 * Binds review entries into recycler rows: image grid, nested replies list, reviewer avatar and
 * name, scores, text and time. The public isMine flag switches between two layouts: the viewer's
 * own reviews get an edit button, a reply area and click handlers, while others' reviews show the
 * time in tv_time and a star rating from score. Anonymous reviews show a default avatar and a
 * fixed nickname instead of the reviewer's.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.ReplyActivity;
import cn.selbelor.hongtaiyang.activity.order.OrderRecommendActivity;
import cn.selbelor.hongtaiyang.domain.RecommendBean;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class TechnicianRecommendAdapter extends BaseQuickAdapter<RecommendBean, BaseViewHolder> {
    public TechnicianRecommendAdapter(List<RecommendBean> data) {
        super(R.layout.recyleritem_technician_recommend, data);
    }

    /**
     * Read on every bind, so set it before the list is shown; changing it later only affects rows
     * bound afterwards unless the adapter is notified.
     */
    public boolean isMine;

    @Override
    protected void convert(BaseViewHolder helper, final RecommendBean goodsItem) {
        GridView gv_recommend_images = (GridView) helper.getView(R.id.gv_recommend_images);
        gv_recommend_images.setAdapter(new JustShowImageAdapter(getContext(), goodsItem.images, true, false));
        // Hides the divider only on the last row, where the item count equals layout position plus
        // one.
        helper.setGone(R.id.v_line, getItemCount() == helper.getLayoutPosition() + 1);
        ListView lv_second_recommends = (ListView) helper.getView(R.id.lv_second_recommends);
        lv_second_recommends.setAdapter(new ReRecommendAdapter(getContext(), goodsItem.reRecommends));
        ImageView iv_avatar = (ImageView) helper.getView(R.id.iv_avatar);
        if (goodsItem.isAnonym) {
            JustGlide.justGlide(getContext(), R.mipmap.def_avatar, iv_avatar);
            helper.setText(R.id.tv_nickname, "匿名");
        } else {
            JustGlide.justGlide(getContext(), goodsItem.avatar, iv_avatar);
            helper.setText(R.id.tv_nickname, goodsItem.nickName);
        }
        // Truncates the score for the stars; a score of 3.7 becomes 3.
        int toInt = (int) goodsItem.score;
        helper.setText(R.id.tv_score, "服务态度" + goodsItem.serverNum + "分　专业手法" + goodsItem.tackNum + "分");
        helper.setText(R.id.tv_content, goodsItem.content);
        // Time goes into both views; the branches below only toggle tv_time, hiding it for the
        // viewer's own reviews.
        helper.setText(R.id.tv_time, goodsItem.times);
        helper.setText(R.id.tv_time_2, goodsItem.times);
        // Own-review layout: all five stars are hidden, the edit icon and reply area shown, and
        // listeners attached for editing, chatting and replying.
        if (isMine) {
            helper.setGone(R.id.tv_time, true);
            helper.setGone(R.id.iv_recommend_edit, false);
            helper.setGone(R.id.iv_contact_technical, true);
            helper.setGone(R.id.ll_reply, false);
            helper.setGone(R.id.iv_star_1, true);
            helper.setGone(R.id.iv_star_2, true);
            helper.setGone(R.id.iv_star_3, true);
            helper.setGone(R.id.iv_star_4, true);
            helper.setGone(R.id.iv_star_5, true);
            helper.getView(R.id.iv_recommend_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the whole bean under "recom", which this putExtra accepts only because
                    // RecommendBean is Serializable or Parcelable, plus orderId under "id".
                    getContext().startActivity(new Intent(getContext(), OrderRecommendActivity.class).putExtra("recom", goodsItem).putExtra("id", goodsItem.orderId));
                }
            });
            helper.getView(R.id.iv_contact_technical).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chat opens only when userId is present; the user info cache is refreshed
                    // first so the conversation can show this nickname and avatar.
                    if (!TextUtils.isEmpty(goodsItem.userId)) {
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(goodsItem.userId, goodsItem.nickName, Uri.parse(goodsItem.avatar)));
                        RongIM.getInstance().startConversation(getContext(), Conversation.ConversationType.PRIVATE, goodsItem.userId, goodsItem.nickName);
                    }
                }
            });
            helper.getView(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), ReplyActivity.class).putExtra("id", goodsItem.productCommentId));
                }
            });
        } else {
            helper.setGone(R.id.tv_time, false);
            helper.setGone(R.id.iv_recommend_edit, true);
            helper.setGone(R.id.iv_contact_technical, true);
            helper.setGone(R.id.ll_reply, true);
            // Star k is gone when the truncated score is below k, so a score of 3.7 shows stars 1
            // to 3.
            helper.setGone(R.id.iv_star_1, toInt < 1);
            helper.setGone(R.id.iv_star_2, toInt < 2);
            helper.setGone(R.id.iv_star_3, toInt < 3);
            helper.setGone(R.id.iv_star_4, toInt < 4);
            helper.setGone(R.id.iv_star_5, toInt < 5);
        }
    }
}
