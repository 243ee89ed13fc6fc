/*
 * Shows a paged, sortable search result list of goods or technicians, and lets the user switch it
 * between a two-column grid and a single-column list. Public fields set by the host (type, need,
 * searchText, brandId, lon, lat, limit_time) choose the endpoint and the request parameters in
 * getGoodsList. Refresh, load-more, sort changes and brand picks all set pageIndex and then call
 * getGoodsList. Each response goes into the one datas list that both adapters are given, so
 * switching layout keeps the rows already loaded. In brand mode a brand list is fetched while the
 * cached list is empty, a leading "全部" entry is added to it, and picking an entry reloads page 1
 * with that brand. When need is set, tapping a row sends the item back to the calling activity
 * with result code 17 and closes it.
 */
package cn.selbelor.hongtaiyang.fragment.search;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.CateGoodsActivity;
import cn.selbelor.hongtaiyang.adapter.ListGoodsAdapter;
import cn.selbelor.hongtaiyang.adapter.MainGoodsAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.SelectCateDialog;
import cn.selbelor.hongtaiyang.domain.CateBean;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.framework.BaseFragment;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * type is read in initViews to decide whether the brand filter is shown, so the host must set
     * it before the views are created; directionType is flipped by the layout toggle and tells the
     * response handler which adapter to update.
     */
    public int type,//0是品牌搜索，1是技师搜索
            directionType;// 0 是grid， 1是linear
    private RecyclerView rl_list;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private MainGoodsAdapter rectAdapter;
    private ListGoodsAdapter listAdapter;
    private ImageView iv_change_direction, iv_cate_arrow, iv_price_sort;
    public String searchText="";
    public String brandId = "";
    /**
     * Backing list shared by both adapters: a page-1 response clears it and later pages append to
     * it.
     */
    private List<GoodsItem> datas = new ArrayList<>();
    private TextView tv_cate;

    /**
     * Brand entries cached for the category dialog; after a successful load, index 0 is the "全部"
     * entry.
     */
    private List<CateBean> cateBeans = new ArrayList<>();

    private int flag = 0;// 0是全部  1根据距离  2根据推荐   3根据价格升序  4根据价格降序

    private TextView tv_all_sort, tv_near_sort, tv_recommend_sort, tv_price_sort;

    private CateGoodsActivity cateGoodsActivity;
    /**
     * Picker mode: technician search uses sendSearch instead of hotSearch, the request carries
     * appointmentTime plus the lon and lat fields instead of the app-wide location, and tapping a
     * row returns that item.
     */
    public boolean need;
    public double lon, lat;
    public String limit_time;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_search_result, null);
    }

    @Override
    public void initViews(View view) {
        // Both callbacks wait 1000 ms on the shared handler before they request, and they end the
        // refresh or load-more animation as soon as getGoodsList returns, not when the response
        // arrives.
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the page back to 1 makes onSucceed clear datas before it adds
                        // the new rows, so a refresh replaces the list rather than adding to it.
                        pageIndex = 1;
                        getGoodsList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number goes up before the request. A failed load-more is
                        // rolled back in onFailed, so the next one asks for the same page again.
                        pageIndex++;
                        getGoodsList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        rl_list = view.findViewById(R.id.rl_list);
        // The two-column grid is the default layout and matches directionType 0; the linear
        // manager is built now but is only used after the layout is toggled.
        rl_list.setLayoutManager(gridLayoutManager = new GridLayoutManager(context, 2));
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rectAdapter = new MainGoodsAdapter(datas);
        rectAdapter.need = need;
        rl_list.setAdapter(rectAdapter);
        (iv_change_direction = view.findViewById(R.id.iv_change_direction))
                .setOnClickListener(this);
        tv_cate = view.findViewById(R.id.tv_cate);
        iv_cate_arrow = view.findViewById(R.id.iv_cate_arrow);
        // Only brand search shows the category picker, and only here is the host cast to
        // CateGoodsActivity; the dialog callback later calls changeCateName on it.
        if (type == 0) {//品牌搜索
            cateGoodsActivity = (CateGoodsActivity) context;
            tv_cate.setVisibility(View.VISIBLE);
            iv_cate_arrow.setVisibility(View.VISIBLE);
            tv_cate.setOnClickListener(this);

        }
        rectAdapter.setEmptyView(getEmptyView(R.mipmap.empty_search, "暂无搜索结果~"));

        tv_all_sort = view.findViewById(R.id.tv_all_sort);
        tv_near_sort = view.findViewById(R.id.tv_near_sort);
        tv_recommend_sort = view.findViewById(R.id.tv_recommend_sort);
        tv_price_sort = view.findViewById(R.id.tv_price_sort);
        iv_price_sort = view.findViewById(R.id.iv_price_sort);
        tv_all_sort.setOnClickListener(this);
        tv_near_sort.setOnClickListener(this);
        tv_recommend_sort.setOnClickListener(this);
        // The listener is on the price container, so a tap on either its text or its arrow changes
        // the price sort.
        view.findViewById(R.id.ll_price_sort).setOnClickListener(this);



        if (need) {
            rectAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapterHpme, View view, int position) {
                    MyUtils.log("点击了技师和服务---" + datas.get(position));
                    // Returns the tapped item under "data" with result code 17, then finishes the
                    // host activity.
                    context.setResult(17, new Intent().putExtra("data", (Serializable) datas.get(position)));
                    context.finish();
                }
            });
        }
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getGoodsList();
    }

    /**
     * Picks the endpoint: type 1 with need uses sendSearch, type 1 without need uses hotSearch,
     * and any other type uses brandSearch with the current brandId as parentbrandId. The sort
     * flag, the page and the search text are added to every request.
     */
    private void getGoodsList() {
        Request<String> request;
        if (type == 1) {// technician
            // 进入选择技师与服务页面
            if (need) {
                request = NoHttp.createStringRequest(Api.sendSearch, RequestMethod.POST);
            } else {
                request = NoHttp.createStringRequest(Api.hotSearch, RequestMethod.POST);
            }
        } else {
            request = NoHttp.createStringRequest(Api.brandSearch, RequestMethod.POST);
            request.add("parentbrandId", brandId);
        }
        request.add("flag", flag);
        request.add("page", pageIndex);
        request.add("searchName", searchText);
        // Picker mode sends the appointment time and the coordinates given by the host; otherwise
        // it sends the location stored on MyApplication.
        if (need) {
            request.add("appointmentTime", limit_time);
            request.add("lon", lon);
            request.add("lat", lat);
        } else {
            request.add("lon", MyApplication.longitude);
            request.add("lat", MyApplication.latitude);
        }
        CallServer.getRequestInstance()
                .add(context, request, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String response) {
                        // The list is cleared before parsing, so on page 1 a non-100 code or a
                        // parse error still leaves the list empty.
                        if (pageIndex == 1) datas.clear();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only code 100 is treated as success; the rows are read from
                            // data.records, and any other code shows the server's message.
                            if (object.getInt("code") == 100) {
                                MyUtils.log("分类列表" + response);
                                JSONArray jsonArray = object
                                        .getJSONObject("data")
                                        .getJSONArray("records");
                                datas.addAll(ParseProtocol.parseGoods(jsonArray));


                            } else {
                                MyUtils.showToast(context, object.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Pushes the list to whichever adapter matches the current layout.
                        if (directionType == 1) {
                            listAdapter.setList(datas);
                        } else {
                            rectAdapter.setList(datas);

                        }

                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        // Undoes the increment made by load-more; page 1 is never lowered.
                        if (pageIndex > 1) pageIndex--;
                    }
                }, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_direction:
                // Toggles between grid (0) and list (1); the button shows the grid icon while in
                // list mode and the vertical icon while in grid mode.
                if (directionType == 0) {
                    directionType = 1;
                    iv_change_direction.setImageResource(R.drawable.ic_home_grid);
                } else {
                    directionType = 0;
                    iv_change_direction.setImageResource(R.drawable.ic_home_vertical);
                }
                changeDirection();
                break;

            case R.id.tv_cate:
                // The brand list is requested only while the cache is empty; once it holds
                // entries, later taps reuse them.
                if (cateBeans.size() == 0) {
                    getBrandList();
                } else {
                    showCateDialog();
                }
                break;
            case R.id.tv_all_sort:
                // Tapping the sort that is already active returns early, so no request is sent.
                if (flag == 0) return;
                flag = 0;
                selectSort();
                break;
            case R.id.tv_near_sort:
                if (flag == 1) return;

                flag = 1;
                selectSort();
                break;
            case R.id.tv_recommend_sort:
                if (flag == 2) return;

                flag = 2;
                selectSort();
                break;
            case R.id.ll_price_sort:
                // Price sorting toggles: from any other sort the first tap gives 3 (ascending),
                // the next tap gives 4, and the one after that gives 3 again.
                if (flag == 3) {//升序
                    flag = 4;//降序
                } else {
                    flag = 3;//升序
                }
                selectSort();
                break;
        }
    }


    /**
     * Loads the brand list into the cache and opens the dialog when the load succeeds.
     */
    private void getBrandList() {
        Request<String> request = NoHttp
                .createStringRequest(Api.getBrandList, RequestMethod.POST);
        CallServer.getRequestInstance()
                .add(context, request, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("code") == 100) {
                                cateBeans.addAll(ParseProtocol
                                        .parseCateList(object
                                                .getJSONArray("data")));
                                // Adds a "全部" entry at the front, then marks as selected the entry
                                // whose id equals the current brandId, so the dialog opens with
                                // the active brand highlighted.
                                CateBean d = new CateBean();
                                d.name = "全部";
                                d.id = "";
                                cateBeans.add(0, d);
                                for (int i = 0; i < cateBeans.size(); i++) {
                                    cateBeans.get(i).isSelect = cateBeans
                                            .get(i).id.equals(
                                                    brandId);
                                }
                                showCateDialog();

                            } else {
                                MyUtils.showToast(context, object.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, and the cache stays empty, so the next tap on the
                    // category label tries again.
                    @Override
                    public void onFailed(int what, Response<String> response) {

                    }
                }, true);
    }

    private SelectCateDialog selectCateDialog;

    private void showCateDialog() {
        // The dialog is built once around the cateBeans list, and its callback looks up the tapped
        // position in that same list.
        if (selectCateDialog == null)
            selectCateDialog = new SelectCateDialog(context, cateBeans, new DialogCallback() {
                @Override
                public void onCallBack(int pos, Object... t) {
                    // A pick updates the host's title, stores the brand id for later requests and
                    // reloads from page 1.
                    cateGoodsActivity.changeCateName(cateBeans.get(pos).name);
                    brandId = cateBeans.get(pos).id;
                    pageIndex = 1;
                    getGoodsList();
                }
            });
        // The current sort and layout are copied into the dialog each time it is shown, because
        // they can change between showings.
        selectCateDialog.flag = flag;
        selectCateDialog.directionType = directionType;
        // Passes an offset of 45 dp, converted to pixels for this device.
        selectCateDialog.showDialog(MyUtils.dip2px(context, 45));
    }

    /**
     * The list adapter is created on the first switch to list mode and given the same datas, need
     * setting, empty view and picker click handling as the grid adapter; setList is called after
     * setAdapter so the adapter just attached shows the rows loaded so far.
     */
    private void changeDirection() {
        if (directionType == 1) {
            rl_list.setLayoutManager(linearLayoutManager);
            if (listAdapter == null) {
                listAdapter = new ListGoodsAdapter(datas);
                listAdapter.need = need;
                listAdapter.setEmptyView(getEmptyView(R.mipmap.empty_search, "暂无搜索结果~"));

                if (need) {
                    listAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter<?, ?> adapterHpme, View view, int position) {
                            context.setResult(17, new Intent().putExtra("data", (Serializable) datas.get(position)));
                            context.finish();
                        }
                    });
                }

            }
            rl_list.setAdapter(listAdapter);
            listAdapter.setList(datas);
        } else {
            rl_list.setLayoutManager(gridLayoutManager);
            rl_list.setAdapter(rectAdapter);
            rectAdapter.setList(datas);
        }
    }

    // 0. 全部  1. 距离  2. 推荐

    private void selectSort() {
        // The active sort tab gets the orange colour and the others the dark grey; both price
        // flags (3 and 4) highlight the price tab.
        tv_all_sort.setTextColor(Color.parseColor(flag == 0 ? "#F37600" : "#333333"));
        tv_near_sort.setTextColor(Color.parseColor(flag == 1 ? "#F37600" : "#333333"));
        tv_recommend_sort.setTextColor(Color.parseColor(flag == 2 ? "#F37600" : "#333333"));
        tv_price_sort.setTextColor(flag == 3 || flag == 4 ? Color.parseColor("#F37600") : Color.parseColor("#333333"));
        // The arrow shows up for ascending, down for descending, and the neutral icon for any sort
        // that is not by price.
        if (flag == 3) {
            iv_price_sort.setImageResource(R.mipmap.price_up);
        } else if (flag == 4) {
            iv_price_sort.setImageResource(R.mipmap.price_down);
        } else {
            iv_price_sort.setImageResource(R.mipmap.price_normal);
        }

        // A new sort starts again from page 1, which makes the response replace the current rows.
        pageIndex = 1;
        getGoodsList();
    }
}
