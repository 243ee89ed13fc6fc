/*
 * Looks up place suggestions from the AMap input-tips service as the user types or presses Enter,
 * and lists them under the search box. Each query carries a sequence number, so only the newest
 * reply reaches onGetInputtips. That method either shows the empty-state text or builds a fresh
 * adapter over the returned tips. Tapping a tip posts that Tip object on the default EventBus and
 * closes the screen, so subscribers for Tip receive the chosen place.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.AtyUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MapSearchActivity extends BaseActivity implements Inputtips.InputtipsListener, View.OnClickListener {

    private EditText mEdSearch;
    private RecyclerView mRv;
    private TextView mTvKong;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_map_search);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        mRv =  findViewById(R.id.rv);
        mEdSearch = findViewById(R.id.ed_search);
        mTvKong = findViewById(R.id.tv_kong);
        // Every edit starts a new query with the untrimmed text, including deleting back to an
        // empty box.
        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEdSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A single Enter press delivers both a key-down and a key-up event, and the
                // one-second window on cacheTime lets only the first of them start a search;
                // returning false leaves the event to other handlers.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (System.currentTimeMillis() - cacheTime < 1000) {
                        return false;
                    }
                    cacheTime = System.currentTimeMillis();
                    AtyUtils.closeSoftInput(mActivity);
                    setSearch(mEdSearch.getText().toString().trim());
                }
                return false;
            }
        });
    }

    /**
     * Time of the last accepted Enter press in milliseconds, 0 until the first one.
     */
    private long cacheTime;
    private int searchSeq;
    public void setSearch(String cs) {
        // Requests run asynchronously and may answer out of order: typing a then ab makes seq 1
        // and 2, and if the reply for 1 arrives last, 1 != searchSeq (2) so it is dropped and
        // older results never replace newer ones.
        final int seq = ++searchSeq;
        InputtipsQuery inputquery = new InputtipsQuery(cs, "");
        inputquery.setCityLimit(true);//限制在当前城市
        Inputtips inputTips = new Inputtips(mActivity, inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int i) {
                if (seq == searchSeq) {
                    MapSearchActivity.this.onGetInputtips(list, i);
                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onGetInputtips(final List<Tip> list, int i) {
        // A non-success result code, a null list and an empty list are handled alike, by hiding
        // the list and showing the empty-state text.
        if (i != AMapException.CODE_AMAP_SUCCESS || list == null || list.isEmpty()) {
            mRv.setVisibility(View.GONE);
            mTvKong.setVisibility(View.VISIBLE);
            return;
        }
        mRv.setVisibility(View.VISIBLE);
        mTvKong.setVisibility(View.GONE);
        // A new layout manager and adapter are installed on every reply rather than updating
        // existing ones.
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));
        MaplistViewHolder holder = new MaplistViewHolder(R.layout.item_map, list);
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The final list captured here is the one the adapter shows, so position indexes
                // the tapped tip.
                EventBus.getDefault().post(list.get(position));
                finish();
            }
        });
        mRv.setAdapter(holder);
    }

    private class MaplistViewHolder extends BaseQuickAdapter<Tip, BaseViewHolder> {

        public MaplistViewHolder(int layoutResId, List<Tip> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Tip item) {
            helper.setText(R.id.tv_title, item.getName());
            // District and address are joined with no separator.
            helper.setText(R.id.tv_content, item.getDistrict() + item.getAddress());
        }
    }

    /**
     * Left empty; the screen is driven by the text, key and input-tips listeners.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
