/*
 * Shows one shop's detail screen: a header (image banner, licence photos, contact lines,
 * technician avatars) above a paged, sortable, brand-filterable goods list under a collapsing app
 * bar. initData reads the shop id and sends two independent POST requests: the shop detail fills
 * the header through updateUI, and getDataList fetches page 1 of goods. The sort tabs, the brand
 * dialog and load-more share the fields flag, brandId and the inherited pageIndex, which
 * getDataList reads at request time. Each filter or sort change resets pageIndex to 1, so the
 * success callback clears the list before appending. Load-more is switched on only once the app
 * bar has collapsed by hei.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.adapter.ListGoodsAdapter;
import cn.selbelor.hongtaiyang.adapter.ShowOvalTechAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.SelectStoreCateDialog;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.domain.CateBean;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.StoreBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.google.android.material.appbar.AppBarLayout;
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
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_watch_all, tv_store_name, tv_sale_count_and_distance,
            tv_work_time_range, tv_store_telephone_number, tv_store_address, tv_shop_notice, tv_zhizhao_detail;
    private ImageView iv_watch_all_arrow, iv_yingyezhizhao;
    private View toolbar_layout;
    private View tb_title;
    /**
     * Collapse range in pixels, set by measureCollapseRange; the offset listener compares
     * verticalOffset against -hei.
     */
    private int hei;
    /**
     * Shop id from the "id" intent extra, sent as shopId by both the detail and goods requests.
     */
    private String id;
    private GridView gv_tech_list;
    /**
     * Whether the technician grid shows every avatar; toggled by the watch-all text and arrow.
     */
    private boolean isAll;
    private ShowOvalTechAdapter showOvalTechAdapter;
    private ListGoodsAdapter adapter;
    /**
     * Backing list for adapter, shared by reference, so it is cleared and appended in place and
     * then followed by notifyDataSetChanged.
     */
    private List<GoodsItem> goodsList = new ArrayList<>();
    private TextView tv_all_sort, tv_near_sort, tv_recommend_sort, tv_price_sort, tv_cate;
    private ImageView iv_price_sort, iv_cate_arrow;
    /**
     * Brand filter sent with every goods request; starts as the empty string, the same id the
     * prepended "全部" entry carries.
     */
    private String brandId = "";
    /**
     * Filled lazily on the first tap on tv_cate; its size decides whether getBrandList runs again.
     */
    private List<CateBean> cateList = new ArrayList<>();
    /**
     * Created on first display and reused; it keeps a reference to cateList.
     */
    private SelectStoreCateDialog selectCateDialog;
    /**
     * 0 综合排序
     * 1 距离最近
     * 2 推荐菜品
     * 3 由低到高
     * 4 由高到低
     */
    private int flag = 0;
    private BGABanner bga_banner;
    /**
     * Null until the detail request parses successfully; updateUI and the licence and phone click
     * listeners read it.
     */
    private StoreBean storeBean;
    private TextView tvSanitaryDetail;
    private ImageView ivSanitary;


    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_store_detail);
        setTitlePadding();
        setTitleText("详情");
    }


    @Override
    public void initViews() {
        // Final so the load-more callback and the offset listener can use it.
        final TwinklingRefreshLayout layout = findViewById(R.id.refresh);
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Waits 1000 ms, then advances the page and requests it; finishLoadmore runs right
                // after the request is queued, not when its response arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        getDataList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000L);
            }
        }, true);
        RecyclerView rv_recycler_list = findViewById(R.id.rv_recycler_list);
        rv_recycler_list.setLayoutManager(new LinearLayoutManager(mActivity));
        layout.setTargetView(rv_recycler_list);
        // Pull-to-refresh stays off for good, and load-more stays off until the offset listener
        // sees the bar fully collapsed.
        layout.setEnableRefresh(false);
        layout.setEnableLoadmore(false);
        toolbar_layout = findViewById(R.id.toolbar_layout);
        tb_title = findViewById(R.id.tb_title);
        // Must run before scrolling so hei holds the real collapse range when the listener reads
        // it.
        measureCollapseRange();
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // verticalOffset is 0 when expanded and negative while collapsing; with hei = 400,
        // load-more turns on only at -400 or below and turns off again at any smaller collapse.
        // Overscroll is off in every branch.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            int endColor = ContextCompat.getColor(mActivity, R.color.themeColor);
            if (verticalOffset <= -hei) {
                layout.setEnableLoadmore(true);
                layout.setEnableOverScroll(false);
            } else if (verticalOffset == 0) {
                layout.setEnableLoadmore(false);
                layout.setEnableOverScroll(false);
            } else {
                layout.setEnableLoadmore(false);
                layout.setEnableOverScroll(false);
            }
        });
        rv_recycler_list.setHasFixedSize(true);
        adapter = new ListGoodsAdapter(goodsList);
        rv_recycler_list.setAdapter(adapter);

        tv_all_sort = findViewById(R.id.tv_all_sort);
        tv_near_sort = findViewById(R.id.tv_near_sort);
        tv_recommend_sort = findViewById(R.id.tv_recommend_sort);
        tv_price_sort = findViewById(R.id.tv_price_sort);
        iv_price_sort = findViewById(R.id.iv_price_sort);
        tv_cate = findViewById(R.id.tv_cate);
        iv_cate_arrow = findViewById(R.id.iv_cate_arrow);

        tv_cate.setOnClickListener(this);
        tv_all_sort.setOnClickListener(this);
        tv_near_sort.setOnClickListener(this);
        tv_recommend_sort.setOnClickListener(this);
        // The listener sits on the price container, so a tap on either the text or the arrow
        // toggles price order.
        findViewById(R.id.ll_price_sort).setOnClickListener(this);

        bga_banner = findViewById(R.id.bga_banner);
        tv_store_name = findViewById(R.id.tv_store_name);
        tv_sale_count_and_distance = findViewById(R.id.tv_sale_count_and_distance);
        tv_work_time_range = findViewById(R.id.tv_work_time_range);
        tv_store_telephone_number = findViewById(R.id.tv_store_telephone_number);
        tv_store_address = findViewById(R.id.tv_store_address);
        tv_shop_notice = findViewById(R.id.tv_shop_notice);
        gv_tech_list = findViewById(R.id.gv_tech_list);
        tv_watch_all = findViewById(R.id.tv_watch_all);
        iv_watch_all_arrow = findViewById(R.id.iv_watch_all_arrow);
        iv_yingyezhizhao = findViewById(R.id.iv_yingyezhizhao);
        tv_zhizhao_detail = findViewById(R.id.tv_zhizhao_detail);

        tvSanitaryDetail = findViewById(R.id.tv_sanitary_detail);
        ivSanitary = findViewById(R.id.iv_sanitary);

        // Both views route to the same onClick case, so either one toggles the grid.
        tv_watch_all.setOnClickListener(this);
        iv_watch_all_arrow.setOnClickListener(this);
    }


    /**
     * Posts the shop id, current page, sort flag, the app's stored coordinates and brandId, and
     * merges the parsed records into goodsList.
     */
    private void getDataList() {
        Request<String> request = NoHttp.createStringRequest(Api.shopServers, RequestMethod.POST);
        request.add("shopId", id);
        request.add("page", pageIndex);
        request.add("flag", flag);
        request.add("lon", MyApplication.longitude);
        request.add("lat", MyApplication.latitude);
        request.add("brandId", brandId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The list is cleared before parsing, so a failed page-1 response leaves it empty
                // rather than showing stale goods.
                if (pageIndex == 1) {
                    goodsList.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray records = data.getJSONArray("records");
                        goodsList.addAll(ParseProtocol.parseGoods(records));
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rolls the page back so the next load-more asks for the same page again; page
                    // 1 is never decremented.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // Runs after both the success and the error branch, so the list is redrawn after a
                // page-1 clear even when nothing was added.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A transport failure rolls the page back the same way as a parse error.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        }, true);
    }


    @Override
    public void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        // The two requests are independent and may finish in either order; the goods list does not
        // depend on storeBean.
        getStoreDetail();
        pageIndex = 1;
        getDataList();
    }

    /**
     * Fetches the shop header data; on a non-100 code it shows the server message, and a transport
     * failure is ignored.
     */
    private void getStoreDetail() {
        Request<String> request = NoHttp.createStringRequest(Api.shopDetail, RequestMethod.POST);
        request.add("shopId", id);
        request.add("lon", MyApplication.longitude);
        request.add("lat", MyApplication.latitude);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        storeBean = ParseProtocol.parseStoreDetail(data);
                        updateUI();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, false);
    }

    /**
     * Runs only after storeBean is parsed, so every field read here comes from the latest detail
     * response.
     */
    private void updateUI() {
        setBanner();
        // An empty licence URL hides the photo row and marks the label as not uploaded; otherwise
        // the image loads with a placeholder and opens full screen on tap.
        if (TextUtils.isEmpty(storeBean.businessLic)) {
            findViewById(R.id.ll_yingyezhizhao_parent).setVisibility(View.GONE);
            tv_zhizhao_detail.setText("营业执照（未上传）");
        } else {
            JustGlide.justGlide(mActivity, storeBean.businessLic, iv_yingyezhizhao, R.mipmap.def_service);
            iv_yingyezhizhao.setOnClickListener(v -> {
                List<String> strings = new ArrayList<>();
                strings.add(storeBean.businessLic);
                // WatchActiveImageActivity receives the single URL wrapped in a list, passed as
                // Serializable under "path", with empty "content".
                startActivity(new Intent(mActivity, WatchActiveImageActivity.class).putExtra("path", (Serializable) strings).putExtra("content", ""));
            });
        }

        if (TextUtils.isEmpty(storeBean.sanitaryPermit)) {
            findViewById(R.id.ll_sanitary_parent).setVisibility(View.GONE);
            tvSanitaryDetail.setText("卫生许可证（未上传）");
        } else {
            JustGlide.justGlide(mActivity, storeBean.sanitaryPermit, ivSanitary, R.mipmap.def_service);
            ivSanitary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> strings = new ArrayList<>();
                    strings.add(storeBean.sanitaryPermit);
                    startActivity(new Intent(mActivity, WatchActiveImageActivity.class).putExtra("path", (Serializable) strings).putExtra("content", ""));
                }
            });
        }

        tv_store_name.setText(storeBean.shopName);
        // Sale count and distance come straight from the response; distance gets a "km" suffix,
        // separated by full-width spaces.
        tv_sale_count_and_distance.setText("总销量：" + storeBean.saleCount + "　　距离：" + storeBean.distance + "km");
        tv_work_time_range.setText(MyUtils.getDoubleColorText("营业时间：", storeBean.businessHours, "#606060"));
        tv_store_telephone_number.setText(MyUtils.getDoubleColorText("门店电话：", storeBean.postSaleTel, "#F37600"));
        // A tap first asks for confirmation, and only callback position 1 places the call.
        tv_store_telephone_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Sure2DeleteDialog(mActivity, "是否拨打号码：" + storeBean.postSaleTel, new DialogCallback() {
                    @Override
                    public void onCallBack(int position, Object... args) {
                        if (position == 1) {
                            AtyUtils.callPhone(mActivity, storeBean.postSaleTel);
                        }
                    }
                }).setRightText("呼叫").showDialog();
            }
        });
        tv_store_address.setText(MyUtils.getDoubleColorText("地址：", storeBean.shopAddress, "#606060"));
        tv_shop_notice.setText(MyUtils.getDoubleColorText("公告：", storeBean.shopDynamic, "#606060"));
        // A new adapter is built on each update from the avatar list.
        showOvalTechAdapter = new ShowOvalTechAdapter(mActivity, storeBean.avatars);
        gv_tech_list.setAdapter(showOvalTechAdapter);
    }

    /**
     * Each banner item loads its image URL into iv_img; the caption list is three empty strings.
     */
    private void setBanner() {
        bga_banner.setAdapter(new BGABanner.Adapter<View, String>() {

            @Override
            public void fillBannerItem(BGABanner banner, View itemView, String path, int position) {
                ImageView ivImg = itemView.findViewById(R.id.iv_img);
                JustGlide.justGlide(mActivity, path, ivImg, R.mipmap.def_service);
            }
        });
        bga_banner.setData(R.layout.banner_service_detail, storeBean.images, Arrays.asList("", "", ""));
        // A single image stops autoplay so the banner does not cycle one picture.
        if (storeBean.images.size() == 1) {
            bga_banner.stopAutoPlay();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Price toggles between 3 (low to high) and 4 (high to low): from any other sort the
            // first tap gives 3, the next 4, then 3 again.
            case R.id.ll_price_sort:
                if (flag == 3) {
                    flag = 4;
                } else {
                    flag = 3;
                }
                selectSort();
                break;
            case R.id.tv_all_sort:
                // Tapping the tab that is already active returns early, so no duplicate request is
                // sent.
                if (flag == 0) {
                    return;
                }
                flag = 0;
                selectSort();
                break;
            case R.id.tv_cate:
                // The first tap fetches brands and opens the dialog from the callback; later taps
                // reuse the cached list.
                if (cateList.size() == 0) {
                    getBrandList();
                } else {
                    showCateDialog();
                }
                break;
            case R.id.tv_near_sort:
                if (flag == 1) {
                    return;
                }
                flag = 1;
                selectSort();
                break;
            case R.id.tv_recommend_sort:
                if (flag == 2) {
                    return;
                }
                flag = 2;
                selectSort();
                break;
            case R.id.iv_watch_all_arrow:
            case R.id.tv_watch_all:
                // Ignored until the detail response has created the adapter.
                if (showOvalTechAdapter == null) {
                    break;
                }
                isAll = !isAll;
                showOvalTechAdapter.isAll = isAll;
                showOvalTechAdapter.notifyDataSetChanged();
                if (isAll) {
                    tv_watch_all.setText("收起全部");
                    iv_watch_all_arrow.setRotation(180);
                } else {
                    tv_watch_all.setText("查看全部");
                    iv_watch_all_arrow.setRotation(0);
                }
                // Expanding or collapsing the grid changes the toolbar height, so the collapse
                // range is measured again after the next layout.
                measureCollapseRange();
                break;
        }
    }

    /**
     * Loads the brand list, puts a "全部" entry with an empty id at index 0 and opens the dialog. If
     * the request fails, cateList stays empty and the next tap retries.
     */
    private void getBrandList() {
        Request<String> request = NoHttp.createStringRequest(Api.getBrandList, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        cateList.addAll(ParseProtocol.parseCateList(jsonArray));
                        CateBean tem = new CateBean();
                        tem.name = "全部";
                        tem.id = "";
                        // Index 0 keeps dialog positions aligned with cateList indices, so
                        // position 0 clears the brand filter.
                        cateList.add(0, tem);
                        showCateDialog();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, true);
    }

    /**
     * Opens the brand dropdown just below tv_cate; a chosen brand updates the filter and label and
     * reloads from page 1.
     */
    private void showCateDialog() {
        int[] xy = new int[2];
        tv_cate.getLocationInWindow(xy);
        if (selectCateDialog == null) {
            selectCateDialog = new SelectStoreCateDialog(mActivity, cateList, new DialogCallback() {
                @Override
                public void onCallBack(int position, Object... args) {
                    brandId = cateList.get(position).id;
                    tv_cate.setText(cateList.get(position).name);
                    pageIndex = 1;
                    getDataList();
                }
            });
        }
        // Window y of tv_cate's bottom edge minus the status bar height, e.g. y 500 + height 120 −
        // status 60 = 560.
        selectCateDialog.showDialog(xy[1] + tv_cate.getHeight() - AtyUtils.getStatusHeight(mActivity));
    }

    /**
     * Highlights the active tab in orange and the others in grey (both price orders light the
     * price tab), sets the price arrow, then reloads from page 1.
     */
    private void selectSort() {
        tv_all_sort.setTextColor(Color.parseColor(flag == 0 ? "#F37600" : "#333333"));
        tv_near_sort.setTextColor(Color.parseColor(flag == 1 ? "#F37600" : "#333333"));
        tv_recommend_sort.setTextColor(Color.parseColor(flag == 2 ? "#F37600" : "#333333"));
        tv_price_sort.setTextColor(Color.parseColor(flag == 3 || flag == 4 ? "#F37600" : "#333333"));
        if (flag == 3) {
            iv_price_sort.setImageResource(R.mipmap.price_up);
        } else if (flag == 4) {
            iv_price_sort.setImageResource(R.mipmap.price_down);
        } else {
            iv_price_sort.setImageResource(R.mipmap.price_normal);
        }
        pageIndex = 1;
        getDataList();
    }

    /**
     * Measures hei once, after the next layout: how far the app bar can collapse, the toolbar
     * height minus the title bar height.
     */
    private void measureCollapseRange() {
        toolbar_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes each call a one-shot measurement; each call of
                // measureCollapseRange adds a fresh listener.
                toolbar_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                hei = toolbar_layout.getHeight() - tb_title.getHeight();
                // Returning true lets the current frame draw normally.
                return true;
            }
        });
    }
}
