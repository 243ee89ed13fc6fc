/*
 * Lists collected services as GoodsItem rows with avatar, cover image, names, two scores, a split
 * price and sale count. The row opens ServiceDetailActivity with productId, and both the avatar
 * and the nickname open TechnicianDetailActivity with userId. The uncollect button posts
 * colleconId to Api.collectDelete through CallServer. The server message is toasted for each
 * parsed response, and the row is removed only when the code is 100.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.ServiceDetailActivity;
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

public class MyCollectionAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {

    public MyCollectionAdapter(List<GoodsItem> data) {
        super(R.layout.recycleritem_collection, data);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final GoodsItem goodsItem) {
        ImageView iv_avatar = baseViewHolder.getView(R.id.iv_avatar);
        JustGlide.justGlide(getContext(), goodsItem.avatar, iv_avatar);
        ImageView iv_image = baseViewHolder.getView(R.id.iv_image);
        JustGlide.justGlide(getContext(), goodsItem.coverImage, iv_image);
        baseViewHolder.setText(R.id.tv_nickname, goodsItem.nickName);
        baseViewHolder.setText(R.id.tv_product_name, goodsItem.productName);
        // Both scores get a "分" suffix, e.g. serverNum 5 gives "服务态度：5分".
        baseViewHolder.setText(R.id.tv_service_score, "服务态度：" + goodsItem.serverNum + "分");
        baseViewHolder.setText(R.id.tv_tech_score, "专业手法：" + goodsItem.tackNum + "分");
        // The price is split across two views: "128.5" parses to 128.5, the cast truncates it to
        // 128, and the remainder 0.5 goes to MyUtils.get2PointNo0. productPrice must parse as a
        // float, or binding throws; negatives truncate toward zero, so -3.7 gives -3 and -0.7.
        float price = Float.parseFloat(goodsItem.productPrice);
        int integer = ((int) price);
        baseViewHolder.setText(R.id.tv_price_int, String.valueOf(integer));
        baseViewHolder.setText(R.id.tv_price_float, MyUtils.get2PointNo0(price - integer));
        baseViewHolder.setText(R.id.tv_sale_count, "已售" + goodsItem.saleCount);

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ServiceDetailActivity.class).putExtra("id", goodsItem.productId));
            }
        });
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id", goodsItem.userId));
            }
        });
        baseViewHolder.getView(R.id.tv_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id", goodsItem.userId));
            }
        });
        baseViewHolder.getView(R.id.tv_uncollection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it matches the row's current place.
                collectCancel(baseViewHolder.getLayoutPosition());
            }
        });
    }

    private void collectCancel(final int position) {
        Request<String> request = NoHttp.createStringRequest(Api.collectDelete, RequestMethod.POST);
        // The bean is captured up front so the handler can find its current index with indexOf
        // after other rows have gone.
        final GoodsItem item = getItem(position);
        // The parameter name colleconId is sent exactly as spelled, matching the bean field.
        request.add("colleconId", item.colleconId);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    MyUtils.showToast(getContext(), object.optString("message"));
                    if (object.getInt("code") == 100) {
                        int current = getData().indexOf(item);
                        // A missing item gives -1 from indexOf, and then nothing is removed.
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
                // A network failure shows a toast and leaves the list unchanged.
                MyUtils.showToast(getContext(), "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
