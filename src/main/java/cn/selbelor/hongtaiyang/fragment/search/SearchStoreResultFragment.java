/*
 * Shows store search results as a paged list that can be filtered by brand and area and sorted by
 * sales count or distance. Every filter or sort change, pull-to-refresh and the first load reset
 * the shared pageIndex to 1 and call getGoodsList. Load-more increments pageIndex and appends the
 * next page. The brand and area lists are fetched only on the first tap of their tab, and each is
 * then shown in a dialog built once and reused. Each list request records its page number so that
 * a response arriving after the filters have changed can be recognised as out of date.
 */
package cn.selbelor.hongtaiyang.fragment.search;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.StoreListActivity;
import cn.selbelor.hongtaiyang.adapter.StoreListAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.SelectStoreCateDialog;
import cn.selbelor.hongtaiyang.domain.CateBean;
import cn.selbelor.hongtaiyang.domain.StoreBean;
import cn.selbelor.hongtaiyang.framework.BaseFragment;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchStoreResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent as searchName with every page request, so it must be set before initData runs for the
     * first query to use it.
     */
    public String searchText = "";
    public double lat, lon;

    private StoreListAdapter listAdapter;
    private List<StoreBean> datas = new ArrayList<>();
    private TextView tv_cate;
    /**
     * Empty until the user picks a brand, which matches the id of the 全部 entry that getBrandList
     * puts first; both cases send an empty brandId.
     */
    private String brandId = "";
    private String areaId = "";
    private SelectStoreCateDialog selectCateDialog;
    /**
     * Filled lazily and only once; an empty list means the area tab has not been loaded yet, so
     * onClick fetches it instead of opening the dialog.
     */
    public List<CateBean> areaList = new ArrayList<>();
    public List<CateBean> cateList = new ArrayList<>();
    private TextView tv_area_filter, tv_sale_count_sort, tv_near_sort;
    /**
     * Sort mode sent as the request's flag parameter; it starts at 0, so the sales-count tab
     * counts as selected from the first load.
     */
    private int flag = 0;
    private SelectStoreCateDialog selectAreaDialog;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_search_store_result, null);
    }

    @Override
    public void initViews(View view) {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The reload runs one second after the pull, and finishRefreshing is called as
                // soon as the request is queued, not when its response arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                        // pageIndex is raised before the request is sent; getGoodsList's failure
                        // paths lower it again, so a failed page is requested again on the next
                        // load-more.
                        pageIndex++;
                        getGoodsList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);

            }
        }, true);
        RecyclerView rl_store_list = view.findViewById(R.id.rl_list);
        rl_store_list.setLayoutManager(new LinearLayoutManager(context));
        rl_store_list.setAdapter(listAdapter = new StoreListAdapter(datas));
        tv_cate = view.findViewById(R.id.tv_cate);
        tv_area_filter = view.findViewById(R.id.tv_area_filter);
        tv_area_filter.setOnClickListener(this);
        tv_cate.setVisibility(View.VISIBLE);
        tv_cate.setOnClickListener(this);
        listAdapter.setEmptyView(getEmptyView(R.mipmap.empty_search, "暂无搜索结果~"));

        tv_sale_count_sort = view.findViewById(R.id.tv_sale_count_sort);
        tv_near_sort = view.findViewById(R.id.tv_near_sort);
        tv_sale_count_sort.setOnClickListener(this);
        tv_near_sort.setOnClickListener(this);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getGoodsList();
    }


    private void getGoodsList() {
        Request<String> request = NoHttp.createStringRequest(Api.shopSearch, RequestMethod.POST);
        request.add("page", pageIndex);
        request.add("brandId", brandId);
        request.add("areaId", areaId);
        request.add("flag", flag);       // flag 排序 0销量 1最近距离
        request.add("searchName", searchText);
        request.add("lon", MyApplication.longitude);
        request.add("lat", MyApplication.latitude);
        // Captures the page this request is for. If the user has reached page 3 and then picks a
        // brand, pageIndex becomes 1, so the late page-3 answer sees 3 > 1 and is ignored.
        final int page = pageIndex;
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                // A later page answering after a reset to page 1 belongs to the old filter and is
                // dropped.
                if (page > pageIndex) {
                    return;
                }
                // On page 1 the list is replaced; later pages are appended to what is already
                // shown. This runs before parsing, so a page-1 error response still leaves the
                // list empty.
                if (pageIndex == 1) {
                    datas.clear();
                }
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getInt("code") == 100) {
                        JSONArray array = object.getJSONObject("data").getJSONArray("records");
                        datas.addAll(ParseProtocol.parseStoreList(array));
                    } else {
                        MyUtils.showToast(context, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Steps back only while this request is still the newest page. Page 1 is never
                    // rolled back. Example: page 4 fails to parse, pageIndex returns to 3, and the
                    // next load-more asks for 4 again.
                    if (page > 1 && page == pageIndex) {
                        pageIndex--;
                    }
                }
                // Notifies even after an error so that a list cleared on page 1 shows the empty
                // view rather than stale rows.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                if (page > 1 && page == pageIndex) {
                    pageIndex--;
                }
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cate:
                // An empty cateList means the brands have not been fetched; getBrandList opens the
                // dialog itself on success. After a failure the list stays empty, so the next tap
                // tries again.
                if (cateList.size() == 0) {
                    getBrandList();
                } else {
                    showCateDialog();
                }
                break;
            case R.id.tv_area_filter:
                if (areaList.size() == 0) {
                    getAreaList();
                } else {
                    showAreaDialog();
                }
                break;
            case R.id.tv_sale_count_sort:
                // Tapping the sort that is already active does nothing, which avoids an extra
                // reload to page 1.
                if(flag == 0) return;
                flag = 0;
                selectSort();
                break;
            case R.id.tv_near_sort:
                if(flag == 1) return;
                flag = 1;
                selectSort();
                break;
        }
    }

    private void getBrandList() {
        Request<String> request = NoHttp.createStringRequest(Api.getBrandList, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getInt("code") == 100) {
                        JSONArray array = object.getJSONArray("data");
                        // The parsed brands are appended first and 全部 is then inserted at index 0,
                        // so dialog position 0 always means no brand filter.
                        cateList.addAll(ParseProtocol.parseCateList(array));
                        CateBean bean = new CateBean();
                        bean.name = "全部";
                        bean.id = "";
                        cateList.add(0, bean);
                        showCateDialog();
                    } else {
                        MyUtils.showToast(context, object.optString("message"));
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

    private void showCateDialog() {
        // The dialog is created once and holds the cateList reference. Later taps only call
        // showDialog again, and the list is never refilled after its first load.
        if (selectCateDialog == null) {
            selectCateDialog = new SelectStoreCateDialog(context, cateList, new DialogCallback() {
                @Override
                public void onCallBack(int position, Object... args) {
                    // The position is resolved against cateList, the same list the dialog was
                    // built with.
                    brandId = cateList.get(position).id;
                    tv_cate.setText(cateList.get(position).name);
                    // When the host activity is StoreListActivity, its title also shows the chosen
                    // brand name.
                    if (context instanceof StoreListActivity) {
                        ((StoreListActivity) context).tv_title.setText(cateList.get(position).name);
                    }
                    // A new brand restarts paging at 1, so the list is replaced rather than
                    // extended.
                    pageIndex = 1;
                    getGoodsList();
                }
            });
        }
        // The dialog is opened with an offset of 45dp plus the brand tab's current height.
        selectCateDialog.showDialog(MyUtils.dip2px(context, 45) + tv_cate.getHeight());
    }

    private void getAreaList() {
        Request<String> request = NoHttp.createStringRequest(Api.getAreaByProvinceAndCity, RequestMethod.POST);
        // Areas are requested for the province and city held on MyApplication.
        request.add("province", MyApplication.province);
        request.add("city", MyApplication.city);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getInt("code") == 100) {
                        JSONArray array = object.getJSONArray("data");
                        // Each entry's label becomes the shown name and its value becomes the
                        // areaId sent with list requests.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.getJSONObject(i);
                            CateBean bean = new CateBean();
                            bean.name = object1.optString("label");
                            bean.id = object1.optString("value");
                            areaList.add(bean);
                        }
                        CateBean bean = new CateBean();
                        bean.name = "全部";
                        bean.id = "";
                        // As with brands, 全部 with an empty id is put at the top after the real
                        // areas have been added.
                        areaList.add(0, bean);
                        showAreaDialog();
                    } else {
                        MyUtils.showToast(context, object.optString("message"));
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

    private void showAreaDialog() {
        if (selectAreaDialog == null) {
            selectAreaDialog = new SelectStoreCateDialog(context, areaList, new DialogCallback() {
                @Override
                public void onCallBack(int position, Object... args) {
                    // Picking 全部 sets areaId back to empty, the same as its initial value.
                    areaId = areaList.get(position).id;
                    tv_area_filter.setText(areaList.get(position).name);
                    pageIndex = 1;
                    getGoodsList();
                }
            });
        }
        // Opened with the same offset rule as the brand dialog, based on the area tab's height.
        selectAreaDialog.showDialog(MyUtils.dip2px(context, 45) + tv_area_filter.getHeight());
    }

    private void selectSort() {
        // The active sort tab is coloured #F37600 and the other #333333. Both colours are set on
        // each call, so exactly one tab is highlighted.
        tv_sale_count_sort.setTextColor(Color.parseColor(flag == 0 ? "#F37600" : "#333333"));
        tv_near_sort.setTextColor(Color.parseColor(flag == 1 ? "#F37600" : "#333333"));
        // A new sort order invalidates any page already loaded, so paging restarts at 1 before the
        // request is sent.
        pageIndex = 1;
        getGoodsList();
    }

}
