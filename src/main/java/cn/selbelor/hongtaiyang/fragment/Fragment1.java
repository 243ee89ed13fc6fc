/*
 * Builds the home goods screen: a scrolling list of goods under a header of two banners, a
 * category menu and sort buttons, with pull-to-refresh and load-more paging. Goods come from a
 * paged POST request that re-sends the sort flag, the page number and the location kept in
 * MyApplication on every load; the header data comes from a separate request. One shared goods
 * list feeds two adapters, a two-column grid and a single-column list, and each adapter has its
 * own copy of the header, so every header update is made twice and changeDirection swaps which
 * adapter the RecyclerView shows. Location permission is asked through a counted prompt; once it
 * is granted, a single location fix updates the coordinates and city and reloads the goods.
 */
package cn.selbelor.hongtaiyang.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.SyWebActivity2;
import cn.selbelor.hongtaiyang.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.activity.service.BannerDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.MapActivity;
import cn.selbelor.hongtaiyang.activity.service.SearchGoodsActivity;
import cn.selbelor.hongtaiyang.activity.service.StoreDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.adapter.ListGoodsAdapter;
import cn.selbelor.hongtaiyang.adapter.MainGoodsAdapter;
import cn.selbelor.hongtaiyang.adapter.MainMenuAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.domain.AdBean;
import cn.selbelor.hongtaiyang.domain.CateBean;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.framework.BaseFragment;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品
 */
public class Fragment1 extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so the category list parsed from the header response is shared by every instance and
     * readable by other classes; each successful header load replaces the whole list rather than
     * adding to it.
     */
    public static List<CateBean> cateList = new ArrayList<>();
    /**
     * When true, tapping a goods item in either layout returns that item to the calling activity
     * with result code 17 and closes it. It is read only in initViews, so it must be set before
     * the views are built.
     */
    public boolean need;

    /**
     * 1表格，0列表
     */
    private int directionType = 1;
    /**
     * 切换朝向的按钮
     */
    private ImageView iv_change_direction;
    /**
     * Each header widget exists twice: the grid adapter's header copy (no prefix or rect_) and the
     * list adapter's header copy (list_), because each adapter gets its own inflated copy of the
     * same layout.
     */
    private ImageView list_iv_change_direction;
    /**
     * 全部
     * 附近
     * 推荐
     * 价格
     */
    private TextView tv_all_sort, list_tv_all_sort, tv_near_sort, list_tv_near_sort, tv_recommend_sort, tv_price_sort, list_tv_recommend_sort, list_tv_price_sort;
    /**
     * 按价格排序的上下箭头
     */
    private ImageView iv_price_sort, list_iv_price_sort;
    /**
     * 主要按钮
     */
    private GridView rect_gv_main_menu, list_gv_main_menu;
    /**
     * banner
     */
    private BGABanner rect_sy_banner;
    private BGABanner list_sy_banner;
    /**
     * Second banner, filled from the "advert" array and hidden whenever that array is empty.
     */
    private BGABanner rect_sy_banner2;
    private BGABanner list_sy_banner2;
    /**
     * 列表
     */
    private RecyclerView rl_list;
    /**
     * 商品的数据
     */
    private List<GoodsItem> datas = new ArrayList<>();
    /**
     * Banner entries from the "banner" array; cleared and refilled on each successful header load.
     */
    private List<AdBean> adList = new ArrayList<>();
    private List<AdBean> adList2 = new ArrayList<>();

    /**
     * Both adapters are built over the same datas list, so a change to datas shows in whichever
     * adapter is attached once it is notified.
     */
    private MainGoodsAdapter rectAdapter;
    private ListGoodsAdapter listAdapter;

    /**
     * 0全部，1附近，2推荐，3价格升序，4价格降序
     */
    private int flag = 3;
    /**
     * 底部的登录布局
     */
    private View ll_bottom_login_layout;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent; the views inside are found and wired later in initViews.
        return View.inflate(context, R.layout.fragment_1, null);
    }

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public void initViews(View view) {
        setTitlePadding();
        // Both callbacks wait one second on the application handler before acting. The spinner is
        // stopped as soon as the requests are queued, not when their responses arrive.
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(() -> {
                    // Refresh also re-runs the location permission path. With permission granted,
                    // this leads to a new fix, and the listener then reloads the goods again.
                    initLocationPermission();
                    getBanner();
                    // Page 1 makes the goods response clear datas before adding, so a refresh
                    // replaces the list instead of appending to it.
                    pageIndex = 1;
                    getMainGoods();
                    refreshLayout.finishRefreshing();
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(() -> {
                    // pageIndex advances before the request; a failed request steps it back, so
                    // the next load-more asks for that page again.
                    pageIndex++;
                    getMainGoods();
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);
        tv_location = (TextView) view.findViewById(R.id.tv_location);
        ll_bottom_login_layout = view.findViewById(R.id.ll_bottom_login_layout);
        view.findViewById(R.id.ll_2_search).setOnClickListener(this);
        rl_list = view.findViewById(R.id.rl_list);
        // A two-column grid is the starting layout, matching directionType 1; the linear manager
        // is kept ready for changeDirection.
        rl_list.setLayoutManager(gridLayoutManager = new GridLayoutManager(context, 2));
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rectAdapter = new MainGoodsAdapter(datas);
        rectAdapter.need = need;
        rl_list.setAdapter(rectAdapter);
        // Headers belong to the adapters, not to the RecyclerView, so each adapter needs its own
        // inflated header; a single view cannot be attached to two parents.
        View rect_head = View.inflate(context, R.layout.fragment_1_top, null);
        rect_gv_main_menu = rect_head.findViewById(R.id.gv_main_menu);
        iv_change_direction = rect_head.findViewById(R.id.iv_change_direction);
        iv_change_direction.setOnClickListener(v -> changeDirection());
        rect_sy_banner = rect_head.findViewById(R.id.sy_banner);
        rect_sy_banner2 = rect_head.findViewById(R.id.sy_banner2);
        rectAdapter.addHeaderView(rect_head);

        listAdapter = new ListGoodsAdapter(datas);
        View list_head = View.inflate(context, R.layout.fragment_1_top, null);
        list_gv_main_menu = list_head.findViewById(R.id.gv_main_menu);
        list_iv_change_direction = list_head.findViewById(R.id.iv_change_direction);
        list_iv_change_direction.setImageResource(R.drawable.ic_home_vertical);
        list_iv_change_direction.setOnClickListener(v -> changeDirection());
        list_sy_banner = list_head.findViewById(R.id.sy_banner);
        list_sy_banner2 = list_head.findViewById(R.id.sy_banner2);
        listAdapter.addHeaderView(list_head);
        listAdapter.need = need;
        // The empty view is set only on the list adapter, so only the list layout shows the
        // no-results placeholder when datas is empty.
        listAdapter.setEmptyView(getEmptyView(R.mipmap.empty_search, "暂无搜索结果~"));

        // Resets to grid mode and puts the grid icon on both headers, overriding the icon set on
        // the list header a few lines above.
        directionType = 1;
        list_iv_change_direction.setImageResource(R.drawable.ic_home_grid);
        iv_change_direction.setImageResource(R.drawable.ic_home_grid);
        if (need) {
            listAdapter.setOnItemClickListener((adapter, view12, position) -> {
                // Result code 17 carries the tapped GoodsItem under "data"; the grid adapter's
                // listener below does the same with an explicit Serializable cast.
                context.setResult(17, new Intent().putExtra("data", datas.get(position)));
                context.finish();
            });
        }
        view.findViewById(R.id.iv_location).setOnClickListener(this);
        view.findViewById(R.id.tv_location).setOnClickListener(this);
        view.findViewById(R.id.tv_2_login_right_now).setOnClickListener(this);
        tv_all_sort = rect_head.findViewById(R.id.tv_all_sort);
        list_tv_all_sort = list_head.findViewById(R.id.tv_all_sort);
        tv_near_sort = rect_head.findViewById(R.id.tv_near_sort);
        list_tv_near_sort = list_head.findViewById(R.id.tv_near_sort);
        tv_recommend_sort = rect_head.findViewById(R.id.tv_recommend_sort);
        list_tv_recommend_sort = list_head.findViewById(R.id.tv_recommend_sort);
        tv_price_sort = rect_head.findViewById(R.id.tv_price_sort);
        list_tv_price_sort = list_head.findViewById(R.id.tv_price_sort);
        iv_price_sort = rect_head.findViewById(R.id.iv_price_sort);
        list_iv_price_sort = list_head.findViewById(R.id.iv_price_sort);

        // Sort buttons in both headers share this onClick, which switches on view ids. Both
        // headers come from the same layout, so either copy reaches the same case.
        tv_all_sort.setOnClickListener(this);
        list_tv_all_sort.setOnClickListener(this);
        tv_near_sort.setOnClickListener(this);
        list_tv_near_sort.setOnClickListener(this);
        tv_recommend_sort.setOnClickListener(this);
        list_tv_recommend_sort.setOnClickListener(this);
        rect_head.findViewById(R.id.ll_price_sort).setOnClickListener(this);
        list_head.findViewById(R.id.ll_price_sort).setOnClickListener(this);
        if (need)
            rectAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    context.setResult(17, new Intent().putExtra("data", (Serializable) datas.get(position)));
                    context.finish();
                }
            });
        // selectSort colours the buttons for the default price-ascending flag before the first
        // goods load.
        pageIndex = 1;
        selectSort();
        getMainGoods();
    }

    private TextView tv_location;

    @Override
    public void initData() {
        // Shows the city last stored in MyApplication; the location listener overwrites the label
        // when a fix with a city arrives.
        tv_location.setText(MyApplication.city);
        getBanner();
        // The login prompt bar shows only when no access token is stored; onResume repeats this
        // check, so coming back from the login screen updates it.
        ll_bottom_login_layout.setVisibility(TextUtils.isEmpty(SpUtils.getString(context, "access_token", "")) ? View.VISIBLE : View.GONE);
    }

    /**
     * Both coarse and fine location must be granted before the location client is started.
     */
    private String[] permissionLocation = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private void initLocationPermission() {
        // Ends true only if every permission in permissionLocation is granted; a single missing
        // one sends control to the prompt path.
        boolean asked = true;
        for (String permission : permissionLocation)
            asked = asked && (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED);
        if (!asked) {
            try {
                // "homePermission" is a counter. When the key exists and its count is below 5, the
                // call only increments the count and returns without prompting. Example: after a
                // first accepted prompt stores 1, the next four calls raise it to 2, 3, 4 and 5
                // silently, and from then on the prompt appears on each call. While the key is
                // absent, as before any accepted prompt, the prompt appears every time.
                if (SpUtils.containsKey(MyApplication.mApplication, "homePermission") && (Integer) SpUtils.getData(MyApplication.mApplication, "homePermission", 0) < 5) {
                    Integer num = (Integer) SpUtils.getData(MyApplication.mApplication, "homePermission", 0);
                    num++;
                    SpUtils.putData(MyApplication.mApplication, "homePermission", num);
                    return;
                }
                new PermissonNoticeDialog(getActivity(), "获取附近技师信息需要开启<手机定位>。", (index, str) -> {
                    // Index 1 is the accept choice. Only then are the permissions requested, with
                    // request code 10 that onRequestPermissionsResult matches, and the count
                    // raised by one; any other choice leaves the stored count as it was.
                    if (index == 1) {
                        ActivityCompat.requestPermissions(getActivity(), permissionLocation, 10);
                        Integer num = (Integer) SpUtils.getData(MyApplication.mApplication, "homePermission", 0);
                        num += 1;
                        SpUtils.putData(MyApplication.mApplication, "homePermission", num);
                    }
                }).showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When permissions are already held, control goes straight to a location fix, which
            // reloads the goods when it succeeds.
            initLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ll_bottom_login_layout.setVisibility(TextUtils.isEmpty(SpUtils.getString(context, "access_token", "")) ? View.VISIBLE : View.GONE);
    }

    /**
     * banner，广告，主要按钮
     */
    private void getBanner() {
        // The header request sends no parameters; its reply carries the banners, the adverts and
        // the "brand" category list together.
        Request<String> request = NoHttp.createStringRequest(Api.homePageHead, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Code 100 is the success code. Any other code shows the server's message and
                    // leaves the banners and menu as they were.
                    if (json.getInt("code") == 100) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        // getJSONArray throws if a key is missing. That skips every update below
                        // it, including the category menu, and the exception is only printed.
                        JSONArray bannerArray = jsonObject.getJSONArray("banner");
                        JSONArray advertArray = jsonObject.getJSONArray("advert");
                        adList.clear();
                        for (int i = 0; i < bannerArray.length(); i++) {
                            JSONObject array = bannerArray.getJSONObject(i);
                            AdBean bean = new AdBean();
                            bean.content = array.optString("content");
                            bean.url = array.optString("url");
                            bean.image = array.optString("image");
                            bean.type = array.optString("type");
                            bean.moduleType = array.optString("moduleType");
                            bean.moduleId = array.optString("moduleId");
                            adList.add(bean);
                        }
                        // The same list goes to both banner copies so the grid and list headers
                        // stay in step.
                        setBanner(rect_sy_banner, adList);
                        setBanner(list_sy_banner, adList);

                        adList2.clear();
                        for (int i = 0; i < advertArray.length(); i++) {
                            JSONObject array = advertArray.getJSONObject(i);
                            AdBean bean = new AdBean();
                            bean.content = array.optString("content");
                            bean.url = array.optString("url");
                            bean.image = array.optString("image");
                            bean.type = array.optString("type");
                            bean.moduleType = array.optString("moduleType");
                            bean.moduleId = array.optString("moduleId");
                            adList2.add(bean);
                        }
                        if (adList2.size() == 0) {
                            rect_sy_banner2.setVisibility(View.GONE);
                            list_sy_banner2.setVisibility(View.GONE);
                        } else {
                            rect_sy_banner2.setVisibility(View.VISIBLE);
                            list_sy_banner2.setVisibility(View.VISIBLE);
                        }
                        setBanner(rect_sy_banner2, adList2);
                        setBanner(list_sy_banner2, adList2);
                        // Replaces the shared static cateList and gives each menu grid its own
                        // adapter over it.
                        cateList = ParseProtocol.parseCateList(jsonObject.getJSONArray("brand"));
                        rect_gv_main_menu.setAdapter(new MainMenuAdapter(context, cateList));
                        list_gv_main_menu.setAdapter(new MainMenuAdapter(context, cateList));
                    } else {
                        MyUtils.showToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // A network failure only shows a toast; the banners and menu already on screen
                // stay.
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * 设置banner
     *
     * @param banner
     * @param adList
     */
    private void setBanner(BGABanner banner, List<AdBean> adList) {
        // Each page is bound by passing the entry's image and the page's iv_img view to JustGlide
        // along with the def_service drawable.
        banner.setAdapter(new BGABanner.Adapter<View, AdBean>() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, AdBean model, int position) {
                ImageView iv_img = itemView.findViewById(R.id.iv_img);
                JustGlide.justGlide(context, model.image, iv_img, R.mipmap.def_service);
            }
        });
        banner.setData(R.layout.viewpage_banner, adList, Arrays.asList("", "", ""));
        // Taps are routed by the entry's type. "0" opens the detail screen with the entry's
        // content; "1" opens a web page, but only when url is non-empty; "2" opens a store when
        // moduleType is "1" or a technician when it is "2", passing moduleId. Any other
        // combination does nothing.
        banner.setDelegate(new BGABanner.Delegate<View, AdBean>() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, AdBean model, int position) {
                if ("0".equals(model.type)) {
                    //  去Banner详情
                    context.startActivity(new Intent(context, BannerDetailActivity.class).putExtra("content", model.content));
                } else if ("1".equals(model.type)) {
                    if (TextUtils.isEmpty(model.url))
                        return;
                    startActivity(new Intent(context, SyWebActivity2.class).putExtra("url", model.url));
                } else if ("2".equals(model.type)) {
                    //  去门店或技师详情
                    if ("1".equals(model.moduleType)) {
                        startActivity(new Intent(context, StoreDetailActivity.class).putExtra("id", model.moduleId));
                    } else if ("2".equals(model.moduleType)) {
                        startActivity(new Intent(context, TechnicianDetailActivity.class).putExtra("id", model.moduleId));
                    }
                }
            }
        });
    }

    /**
     * 获取首页推荐商品
     */
    private void getMainGoods() {
        MyUtils.log("获取首页数据");
        // Each request carries the coordinates last stored in MyApplication plus the current flag
        // and pageIndex, so these must be set before the call.
        Request<String> request = NoHttp.createStringRequest(Api.homePageRecom, RequestMethod.POST);
        request.add("lon", MyApplication.longitude);
        request.add("lat", MyApplication.latitude);
        request.add("flag", flag);
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Cleared before the reply is checked, and only on page 1; later pages append, so
                // pages must arrive in order. If a page-1 reply has a non-success code, the list
                // ends up empty.
                if (pageIndex == 1)
                    datas.clear();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 100) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        JSONArray recordsArray = jsonObject.getJSONArray("records");
                        datas.addAll(ParseProtocol.parseGoods(recordsArray));
                    } else {
                        MyUtils.showToast(context, json.optString("message"));
                    }
                    // setList runs on both adapters even after a non-success code, so both show
                    // the current contents of datas. A parse exception skips setList, but the
                    // notify calls below still run.
                    listAdapter.setList(datas);
                    rectAdapter.setList(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyUtils.log("首页商品error=" + e.getLocalizedMessage());
                }
                rectAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                // pageIndex is never stepped below 1. A failed refresh or sort reload leaves datas
                // unchanged on screen.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * 声明AMapLocationClient类对象
     */
    public AMapLocationClient mLocationClient = null;

    /**
     * 声明定位回调监听器
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        // Called by the location client. Only error code 0 counts as a fix; any other result is
        // ignored and triggers no reload.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    double latitude = amapLocation.getLatitude();
                    double longitude = amapLocation.getLongitude();
                    String aCity = amapLocation.getCity();
                    // The coordinates are stored in MyApplication statics, which getMainGoods
                    // reads on its next request.
                    MyApplication.latitude = latitude;
                    MyApplication.longitude = longitude;
                    // When the fix has no city, the stored city falls back to a fixed name, but
                    // the label keeps its old text.
                    if (TextUtils.isEmpty(aCity)) {
                        MyApplication.city = "深圳";
                    } else {
                        MyApplication.city = aCity;
                        tv_location.setText(aCity);
                    }
                    // Reloads with the current pageIndex and flag, now sending the new
                    // coordinates.
                    getMainGoods();
                }
            }
        }
    };

    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption;

    /**
     * Destroys any earlier client first, so repeated calls, such as one per refresh with
     * permission granted, keep only one client running.
     */
    private void initLocation() {
        //初始化定位
        if (mLocationClient != null)
            mLocationClient.onDestroy();
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        // Once-only mode gives the listener a single result per start; mock locations are not
        // accepted.
        mLocationOption.setMockEnable(false);

        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(10000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 切换朝向
     */
    private void changeDirection() {
        // Refreshes both adapters from datas before switching, so the adapter being attached shows
        // the current goods.
        listAdapter.setList(datas);
        rectAdapter.setList(datas);
        // directionType 1 is the grid. Each branch swaps the layout manager and the adapter
        // together, pairing the two-column manager only with the grid adapter; both headers then
        // show ic_home_grid in grid mode and ic_home_vertical in list mode.
        if (directionType == 1) {
            //表格，改成列表
            rl_list.setLayoutManager(linearLayoutManager);
            rl_list.setAdapter(listAdapter);
            directionType = 0;
            list_iv_change_direction.setImageResource(R.drawable.ic_home_vertical);
            iv_change_direction.setImageResource(R.drawable.ic_home_vertical);
        } else {
            directionType = 1;
            list_iv_change_direction.setImageResource(R.drawable.ic_home_grid);
            iv_change_direction.setImageResource(R.drawable.ic_home_grid);
            rl_list.setLayoutManager(gridLayoutManager);
            rl_list.setAdapter(rectAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_price_sort:
                // Price toggles between ascending (3) and descending (4), and from any other sort
                // it starts at ascending. Example: with flag 1, a price tap gives 3, the next
                // gives 4, the next 3 again. Every price tap reloads.
                if (flag == 3)
                    flag = 4;
                else
                    flag = 3;
                selectSort();
                break;
            case R.id.tv_2_login_right_now:
                //立即登录
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.iv_location:
            case R.id.tv_location:
                //选择位置
                startActivity(new Intent(context, MapActivity.class));
                break;

            case R.id.ll_2_search:
                //搜索
                startActivity(new Intent(context, SearchGoodsActivity.class));
                break;
            // Tapping the sort that is already selected returns early with no reload; near and
            // recommend below do the same.
            case R.id.tv_all_sort:
                //全部
                if (flag == 0)
                    return;
                flag = 0;
                selectSort();
                break;
            case R.id.tv_near_sort:
                //最近
                if (flag == 1)
                    return;
                flag = 1;
                selectSort();
                break;
            case R.id.tv_recommend_sort:
                //推荐
                if (flag == 2)
                    return;
                flag = 2;
                selectSort();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code 10 used when the prompt is accepted.
        if (requestCode == 10) {
            MyUtils.log("请求定位权限,grantResults=" + grantResults + ",requestCode=" + requestCode + ",ACTION_REQUEST_PERMISSIONS=" + 10);
            // Needs one result per requested permission, all granted. An empty result array, as
            // when the request is interrupted, counts as denied.
            boolean granted = grantResults.length == permissionLocation.length;
            for (int result : grantResults)
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            // When granted, a location fix starts. When denied, goods still load, using whatever
            // coordinates are already stored.
            if (granted)
                initLocation();
            else
                getMainGoods();
        }
    }

    /**
     * 对全部、附近、推荐、价格排序，起作用
     */
    private void selectSort() {
        // Highlights the current sort's button in both headers; the price button counts as
        // selected for both 3 and 4.
        tv_all_sort.setTextColor(Color.parseColor(flag == 0 ? "#F37600" : "#333333"));
        list_tv_all_sort.setTextColor(Color.parseColor(flag == 0 ? "#F37600" : "#333333"));
        tv_near_sort.setTextColor(Color.parseColor(flag == 1 ? "#F37600" : "#333333"));
        list_tv_near_sort.setTextColor(Color.parseColor(flag == 1 ? "#F37600" : "#333333"));
        tv_recommend_sort.setTextColor(Color.parseColor(flag == 2 ? "#F37600" : "#333333"));
        list_tv_recommend_sort.setTextColor(Color.parseColor(flag == 2 ? "#F37600" : "#333333"));
        tv_price_sort.setTextColor(Color.parseColor((flag == 3 || flag == 4) ? "#F37600" : "#333333"));
        list_tv_price_sort.setTextColor(Color.parseColor((flag == 3 || flag == 4) ? "#F37600" : "#333333"));

        // Both arrows show up for 3, down for 4, and the neutral image for 0, 1 and 2.
        if (flag == 3)
            iv_price_sort.setImageResource(R.mipmap.price_up);
        else if (flag == 4)
            iv_price_sort.setImageResource(R.mipmap.price_down);
        else
            iv_price_sort.setImageResource(R.mipmap.price_normal);
        if (flag == 3)
            list_iv_price_sort.setImageResource(R.mipmap.price_up);
        else if (flag == 4)
            list_iv_price_sort.setImageResource(R.mipmap.price_down);
        else
            list_iv_price_sort.setImageResource(R.mipmap.price_normal);

        // Every sort change reloads from the first page with the new flag.
        pageIndex = 1;
        getMainGoods();
    }
}
