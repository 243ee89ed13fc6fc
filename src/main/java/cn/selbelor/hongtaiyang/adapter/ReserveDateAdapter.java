/*
 * Renders the dates offered for a reservation as RecyclerView items, each showing a showDate label
 * and a title derived from the postDate string. The select flag on each ReserveDateBean picks the
 * highlighted background and white text. A tap reports the item's index to an OnItemCliclCallback,
 * and the adapter does not change select itself. mData holds the list passed in rather than a
 * copy, so changes to it appear only after a notify call.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.callback.OnItemCliclCallback;
import cn.selbelor.hongtaiyang.domain.ReserveDateBean;
import cn.selbelor.hongtaiyang.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ReserveDateAdapter extends RecyclerView.Adapter<ReserveDateAdapter.ReserveDateHolder> {

    private Context mContext;
    private List<ReserveDateBean> mData;
    private OnItemCliclCallback mListener;

    /**
     * Used only to turn postDate into epoch milliseconds, so a postDate in any other pattern fails
     * to parse.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public ReserveDateAdapter(Context context, List<ReserveDateBean> data) {
        mContext = context;
        mData = data;
    }

    public void setOnItemClickCallback(OnItemCliclCallback listener) {
        mListener = listener;
    }

    @Override
    public ReserveDateHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ReserveDateHolder(LayoutInflater.from(mContext).inflate(R.layout.item_reserve_date, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ReserveDateHolder myHolder, int i) {
        myHolder.date.setText(mData.get(i).showDate);
        // The parsed milliseconds and the raw postDate both go to DateUtil.getDateToString, whose
        // string becomes the title. On a ParseException the stack trace is printed and title keeps
        // whatever text the view already held.
        try {
            myHolder.title.setText(DateUtil.getDateToString(dateFormat.parse(mData.get(i).postDate).getTime(), mData.get(i).postDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The background and both text colours are written in each case, so a recycled holder is
        // restyled for its new item.
        myHolder.llContainer.setBackgroundResource(mData.get(i).select ? R.drawable.main_7dp : R.drawable.cf7f7f7_7dp);
        myHolder.date.setTextColor(mContext.getResources().getColor(mData.get(i).select ? R.color.white : R.color.colorAccent));
        myHolder.title.setTextColor(mContext.getResources().getColor(mData.get(i).select ? R.color.white : R.color.colorAccent));

        // The lambda captures the index i from bind time, not the holder's current adapter
        // position.
        myHolder.itemView.setOnClickListener(view -> {
            if (mListener != null) mListener.onItemClick(i);
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * title is bound to tv_date and date to tv_time. onBindViewHolder writes showDate into date
     * and the formatted postDate into title.
     */
    static class ReserveDateHolder extends RecyclerView.ViewHolder {
        TextView title, date;
        LinearLayout llContainer;


        public ReserveDateHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_date);
            date = view.findViewById(R.id.tv_time);
            llContainer = view.findViewById(R.id.ll_container);
        }
    }
}
