/*
 * Displays recommended optional services as selectable cards in item_optional_service rows. Each
 * item's select flag drives the check icon and switches the card between white text on an orange
 * stroke and coloured text on a grey stroke. A row click only reports a position to an
 * OnItemCliclCallback; the adapter itself never changes select.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.graphics.Color;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.callback.OnItemCliclCallback;
import cn.selbelor.hongtaiyang.domain.GoodsItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class OptionalServiceAdapter extends BaseQuickAdapter<GoodsItem.ProRecommendBean, BaseViewHolder> {

    private Context mContext;
    /**
     * The listener is public, so it can be assigned directly or through setOnItemClickCallback.
     * While it is null, clicks are ignored.
     */
    public OnItemCliclCallback mListener;

    public OptionalServiceAdapter(Context context) {
        super(R.layout.item_optional_service);
        mContext = context;
    }

    public void setOnItemClickCallback(OnItemCliclCallback listener) {
        mListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, GoodsItem.ProRecommendBean item) {
        // Price and duration get fixed prefixes and suffixes. For example, productPrice 98 and
        // serverDuration 60 give "¥98" and "/60分钟", and saleCount 12 gives "已售12".
        helper.setText(R.id.tv_title, item.productName)
                .setText(R.id.tv_price, "¥" + item.productPrice)
                .setText(R.id.tv_time, "/" + item.serverDuration + "分钟")
                .setVisible(R.id.iv_select, item.select)
                .setText(R.id.tv_sold, "已售" + item.saleCount);
        // Selected cards use white text, and unselected ones use the fixed hex colours. Every bind
        // writes all three colours, the icon and the background, so a recycled row never keeps an
        // earlier item's styling.
        helper.setTextColor(R.id.tv_price, item.select ? mContext.getResources().getColor(R.color.white) : Color.parseColor("#F1565A"));
        helper.setTextColor(R.id.tv_time, item.select ? mContext.getResources().getColor(R.color.white) : Color.parseColor("#999999"));
        helper.setTextColor(R.id.tv_sold, item.select ? mContext.getResources().getColor(R.color.white) : Color.parseColor("#999999"));
        helper.setImageResource(R.id.iv_select, item.select ? R.drawable.ic_optional_service_check_white : R.drawable.ic_optional_service_check);
        helper.setBackgroundResource(R.id.container, item.select ? R.drawable.stroke_orange_radius7 : R.drawable.stroke_e9_radius7);

        // The listener is re-attached on every bind. It reads getAdapterPosition at click time
        // instead of capturing a bind-time index, so it reports the row's current position after
        // inserts or moves.
        helper.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemClick(helper.getAdapterPosition());
            }
        });
    }
}
