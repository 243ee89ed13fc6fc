/*
 * Shows followed technicians as GoodsItem rows with avatar, nickname, two scores and
 * self-introduction. Tapping a row opens TechnicianDetailActivity by userId. Tapping delete posts
 * the userId to Api.delCollect, and a response with code 100 removes that item from the list.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.json.JSONObject;

public class MyAttentionAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {

    public MyAttentionAdapter(List<GoodsItem> data) {
        super(R.layout.recyleritem_my_attention, data);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final GoodsItem goodsItem) {
        ImageView iv_avatar = baseViewHolder.getView(R.id.iv_avatar);
        JustGlide.justGlide(getContext(), goodsItem.avatar, iv_avatar);
        baseViewHolder.setText(R.id.tv_nickname, goodsItem.nickName);
        // Shows tackNum labelled "专业手法" and serverNum labelled "服务态度", joined by full-width
        // spaces.
        baseViewHolder.setText(R.id.tv_some_score, "专业手法：" + goodsItem.tackNum + "　　服务态度：" + goodsItem.serverNum);
        baseViewHolder.setText(R.id.tv_content, goodsItem.selfInfo);
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id", goodsItem.userId));
            }
        });
        baseViewHolder.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at tap time, so it matches the row's current place after
                // earlier removals.
                deleteAttention(baseViewHolder.getLayoutPosition());
            }
        });
    }

    private void deleteAttention(final int position) {
        Request<String> request = NoHttp.createStringRequest(Api.delCollect, RequestMethod.POST);
        // The bean is captured before the request so the handler can locate it again by indexOf
        // instead of trusting a position that may have shifted.
        final GoodsItem item = getItem(position);
        request.add("userId", item.userId);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    MyUtils.showToast(getContext(), object.optString("message"));
                    if (object.getInt("code") == 100) {
                        // When the item is no longer in the list, indexOf returns -1 and nothing
                        // is removed.
                        int current = getData().indexOf(item);
                        if (current >= 0) {
                            removeAt(current);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {

            }
        }, true);
    }
}
