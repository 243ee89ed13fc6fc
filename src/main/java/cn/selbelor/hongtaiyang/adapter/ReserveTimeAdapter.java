/*
 * Lists bookable time slots as RecyclerView items, each showing timestr on a background that
 * reflects whether the slot is full or selected. getData returns the same list the adapter reads,
 * so select flags changed on it show after a notify call. Taps report the bound index to an
 * OnItemCliclCallback.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.callback.OnItemCliclCallback;
import cn.selbelor.hongtaiyang.domain.ReserveTimeBean;

import java.util.List;

public class ReserveTimeAdapter extends RecyclerView.Adapter<ReserveTimeAdapter.ReserveTimeHolder> {

    private Context mContext;
    private List<ReserveTimeBean.DataBean> mData;
    private OnItemCliclCallback mListener;

    public void setOnItemClickCallback(OnItemCliclCallback listener) {
        mListener = listener;
    }

    public ReserveTimeAdapter(Context context, List<ReserveTimeBean.DataBean> data) {
        mContext = context;
        mData = data;
    }

    public List<ReserveTimeBean.DataBean> getData() {
        return mData;
    }

    @Override
    public ReserveTimeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ReserveTimeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_reserve_time, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ReserveTimeHolder myHolder, final int i) {
        myHolder.time.setText(mData.get(i).timestr);
        // Only isWork == 1 counts as full. Any other value, such as 0, is treated as open.
        boolean full = mData.get(i).isWork == 1;
        // Full takes priority over select: isWork 1 with select true still gets the grey cd7d7d7
        // background. An open slot gets main_7dp when selected and white_7dp otherwise.
        myHolder.rlContainer.setBackgroundResource(full ? R.drawable.cd7d7d7_7dp : mData.get(i).select ? R.drawable.main_7dp : R.drawable.white_7dp);
        myHolder.full.setVisibility(full ? View.VISIBLE : View.GONE);
        // Full slots are not filtered out here, so the listener also receives taps on them. It
        // gets the index i captured at bind time.
        myHolder.itemView.setOnClickListener(view -> {
            if (mListener != null) mListener.onItemClick(i);
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ReserveTimeHolder extends RecyclerView.ViewHolder {
        TextView time, full;
        RelativeLayout rlContainer;

        public ReserveTimeHolder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_time);
            full = view.findViewById(R.id.tv_full);
            rlContainer = view.findViewById(R.id.rl_container);
        }
    }
}
