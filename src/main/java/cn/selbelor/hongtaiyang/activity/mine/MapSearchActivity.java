/*
 * Offers live place suggestions as the user types into a search box and returns the chosen one
 * through EventBus. Each text change, and the Enter key after a one-second debounce, goes to
 * setSearch, which sends an asynchronous Inputtips request tagged with a sequence number. Only the
 * newest request's reply reaches onGetInputtips, which swaps in a fresh list adapter. Tapping a
 * row posts that Tip on the default EventBus and closes the screen.
 */
package cn.selbelor.hongtaiyang.activity.mine;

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

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MapSearchActivity extends BaseActivity implements Inputtips.InputtipsListener,View.OnClickListener{

    private RecyclerView mRv;
    private EditText mEdSearch;
    private TextView mTvKong;
    /**
     * Time in milliseconds of the last Enter key that started a search; repeats within 1000 ms of
     * it are ignored.
     */
    private long cacheTime;
    /**
     * Incremented on every setSearch call; a reply is shown only if the number captured with its
     * request still equals this value.
     */
    private int searchSeq;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_map_search);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        mRv = findViewById(R.id.rv);
        mEdSearch = findViewById(R.id.ed_search);
        mTvKong = findViewById(R.id.tv_kong);

        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit with the untrimmed text, so typing "ab" sends one request for
                // "a" and one for "ab"; only the second reply is shown.
                setSearch(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEdSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter can reach this listener for both key-down and key-up; the 1000 ms
                    // window lets only the first of them within a second start a search.
                    if (System.currentTimeMillis() - cacheTime < 1000) {
                        return false;
                    }
                    cacheTime = System.currentTimeMillis();
                    AtyUtils.closeSoftInput(mActivity);
                    setSearch(mEdSearch.getText().toString().trim());
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it.
                return false;
            }
        });
    }

    /**
     * 输入提示
     */
    public void setSearch(String text){
        // Each call builds its own Inputtips request. Only the response to the latest request
        // is passed on to onGetInputtips.
        final int seq = ++searchSeq;
        InputtipsQuery inputquery = new InputtipsQuery(text, "");
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(mActivity, inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> tipList, int code) {
                if (seq == searchSeq) {
                    MapSearchActivity.this.onGetInputtips(tipList, code);
                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }


    /**
     * 回调
     * @param tipList 集合中的类就是输入提示内容类
     */
    @Override
    public void onGetInputtips(final List<Tip> tipList, int i) {
        mRv.setVisibility(View.VISIBLE);
        mTvKong.setVisibility(View.GONE);

        // A new layout manager and adapter are built on every reply instead of updating the
        // existing ones, so the list always shows exactly the latest tipList.
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));
        MaplistViewHolder adapter = new MaplistViewHolder(R.layout.item_map, tipList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped Tip object itself is the event, so any subscriber registered for Tip
                // receives it.
                EventBus.getDefault().post(tipList.get(position));
                finish();
            }
        });
        mRv.setAdapter(adapter);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * A BaseQuickAdapter that binds one Tip to each item_map row.
     */
    private class MaplistViewHolder extends BaseQuickAdapter<Tip, BaseViewHolder> {

        public MaplistViewHolder(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Tip item) {
            helper.setText(R.id.tv_title,item.getName());
            // District and address are joined with no separator: district "X" and address "Y" show
            // as "XY".
            helper.setText(R.id.tv_content,item.getDistrict()+item.getAddress());
        }
    }
}
