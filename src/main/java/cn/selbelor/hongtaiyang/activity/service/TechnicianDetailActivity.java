/*
 * Shows one technician's profile: it loads the detail record for the intent's "id", fills the
 * header, then pages one of three lists (services, comments with a tag grid, activity posts) into
 * a single RecyclerView. The field cateIndex picks the current tab, and through it the endpoint,
 * the backing list, the adapter and the page counter used by getDataList, the refresh callbacks
 * and select. Each tab keeps its own list and one-based page counter. Load-more raises the
 * counter, a failed request lowers it again, and page 1 clears the list before appending. All
 * clicks are ignored until the detail response has set jsonData. The collapsing app bar's offset
 * fades the title background in and enables load-more only when the bar is fully collapsed.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.RecommendTagAdapter;
import cn.selbelor.hongtaiyang.adapter.TechnicianActiveAdapter;
import cn.selbelor.hongtaiyang.adapter.TechnicianGoodsAdapter;
import cn.selbelor.hongtaiyang.adapter.TechnicianRecommendAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.InviteWindowDialog;
import cn.selbelor.hongtaiyang.domain.ActiveBean;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.domain.RecommendBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click target on the screen routes to onClick below. initData reads views that initViews
 * binds, so it must run after initViews.
 */
public class TechnicianDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One list view is shared by all three tabs; select swaps which adapter it holds, and the
     * refresh layout targets it.
     */
    private RecyclerView rv_recycler_list;

    private TextView tv_technician_name;
    private TextView tv_work_time;
    private TextView tv_other_info;
    private TextView tv_attention;

    private TextView tv_technician_desc;
    private TextView tv_store_name;
    private ImageView iv_avatar;

    private View v_line_service;
    private View v_line_recommend;
    private View v_line_active;
    private TextView tv_text_service;
    private TextView tv_text_recommend;
    private TextView tv_text_active;
    private GridView gv_recommend_tags;
    private LinearLayout ll_cate_recommend;
    private View ll_store_layout;
    /**
     * adapter1 shows datas, adapter2 shows recommends under a tag-grid header, and adapter3 shows
     * activeList, matching tabs 0, 1 and 2.
     */
    private TechnicianGoodsAdapter adapter1;
    private TechnicianRecommendAdapter adapter2;
    private TechnicianActiveAdapter adapter3;

    /**
     * Each tab has its own page counter, independent of the others. For example, after two
     * load-mores on the services tab catePage1 is 3 while catePage2 and catePage3 stay at 1.
     */
    private int catePage1 = 1;
    private int catePage2 = 1;
    private int catePage3 = 1;
    private List<GoodsItem> datas = new ArrayList<>();//服务商品集合
    private List<RecommendBean> recommends = new ArrayList<>();//推荐集合
    private List<ActiveBean> activeList = new ArrayList<>();//动态集合

    /**
     * Read by getDataList, by the delayed refresh runnables and by select. The default 0 matches
     * adapter1 being attached first in initViews.
     */
    private int cateIndex = 0;//列表类型  服务 推荐 动态
    /**
     * Starts as the intent's "id" and is then overwritten by the server's userId in setUIData;
     * every list, follow, chat and navigation request after that uses the server value.
     */
    private String userId;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_technician_detail);
        setTitlePadding();

        View ll_title_2 = findViewById(R.id.ll_title_2);
        setTitleText("技师详情");
        View v_top = findViewById(R.id.tb_title);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v_top.getLayoutParams();
        // The top bar's height is 100dp plus the status bar. For example, if dip2px gives 300 px
        // and the status bar is 72 px, the height is 372 px.
        layoutParams.height = MyUtils.dip2px(mActivity, 100) + AtyUtils.getStatusHeight(mActivity);
        v_top.setLayoutParams(layoutParams);

        // On Lollipop and later, both title views are padded down by the status bar height plus
        // 45dp, so their content sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ll_title_2.setPadding(0, AtyUtils.getStatusHeight(mActivity) + MyUtils.dip2px(mActivity, 45), 0, 0);
            v_top.setPadding(0, AtyUtils.getStatusHeight(mActivity) + MyUtils.dip2px(mActivity, 45), 0, 0);
        }

        // The share icon's click is handled in onClick under iv_rightimg, which reads its share
        // fields from jsonData.
        ImageView iv_rightimg = (ImageView) findViewById(R.id.iv_rightimg);
        iv_rightimg.setImageResource(R.mipmap.nav_white_share);
        iv_rightimg.setVisibility(View.VISIBLE);
        iv_rightimg.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        // Both callbacks wait 1000 ms on the shared application handler, then adjust only the
        // current tab's counter and call getDataList. The finish call runs as soon as the request
        // is queued, not when its response arrives.
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // cateIndex is read when the runnable fires, not when the gesture started,
                        // so a tab switch within that second resets or advances the new tab's
                        // counter.
                        switch (cateIndex) {
                            case 0:
                                catePage1 = 1;
                                break;
                            case 1:
                                catePage2 = 1;
                                break;
                            case 2:
                                catePage3 = 1;
                                break;
                        }
                        getDataList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (cateIndex) {
                            case 0:
                                catePage1++;
                                break;
                            case 1:
                                catePage2++;
                                break;
                            case 2:
                                catePage3++;
                                break;
                        }
                        getDataList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);


        ll_cate_recommend = (LinearLayout) findViewById(R.id.ll_cate_recommend);
        ll_store_layout = findViewById(R.id.ll_store_layout);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_technician_name = (TextView) findViewById(R.id.tv_technician_name);
        tv_work_time = (TextView) findViewById(R.id.tv_work_time);
        tv_other_info = (TextView) findViewById(R.id.tv_other_info);
        tv_technician_desc = (TextView) findViewById(R.id.tv_technician_desc);
        tv_attention = (TextView) findViewById(R.id.tv_attention);

        ImageView iv_contact_he = (ImageView) findViewById(R.id.iv_contact_he);
        iv_contact_he.setVisibility(View.GONE);
        iv_contact_he.setOnClickListener(this);
        TextView tv_contact_he = (TextView) findViewById(R.id.tv_contact_he);
        tv_contact_he.setVisibility(View.GONE);
        tv_contact_he.setOnClickListener(this);

        rv_recycler_list = (RecyclerView) findViewById(R.id.rv_recycler_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rv_recycler_list.setLayoutManager(layoutManager);
        // Services is the first tab shown, which matches cateIndex starting at 0.
        adapter1 = new TechnicianGoodsAdapter(datas);
        rv_recycler_list.setAdapter(adapter1);
        refresh.setTargetView(rv_recycler_list);
        // Pull-to-refresh is only ever set to false in this class. Load-more stays off until the
        // offset listener sees the app bar fully collapsed.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);

        final RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        final View toolbar_layout = findViewById(R.id.toolbar_layout);
        final View tb_title = findViewById(R.id.tb_title);
        // Measures, once before the first draw, how far the app bar can collapse: hei =
        // toolbar_layout height minus tb_title height. For example, 600 px minus 372 px gives 228.
        // The listener removes itself so the value is only taken once. Until then hei is 0.
        toolbar_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                toolbar_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                hei = toolbar_layout.getHeight() - tb_title.getHeight();
                return true;
            }
        });

        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses. If hei is still 0, every offset satisfies the first test, so the alpha
        // division in the last branch never divides by zero.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int colorPrimary = ContextCompat.getColor(mActivity, R.color.themeColor);
                if (verticalOffset <= -hei) {// toolbar全部被tab挡住时
                    rl_title.setBackgroundColor(colorPrimary);
                    refresh.setEnableLoadmore(true);
                    refresh.setEnableOverScroll(false);
                } else if (verticalOffset == 0) {
                    // Fully expanded: the title background is transparent and load-more is off.
                    rl_title.setBackgroundColor(0x0);
                    refresh.setEnableLoadmore(false);
                    refresh.setEnableOverScroll(false);
                } else {
                    refresh.setEnableLoadmore(false);
                    refresh.setEnableOverScroll(false);
                    // The alpha scales linearly with collapse progress. For example, offset -114
                    // with hei 228 gives 0.5 × 255 = 127, a half-opaque fill of RGB (243, 118, 0).
                    int alpha = (int) (Math.abs(verticalOffset + 0f) / (hei + 0f) * 255);//透明度
                    int val = Color.argb(alpha, 243, 118, 0);
                    rl_title.setBackgroundColor(val);
                }
            }
        });

        findViewById(R.id.ll_cate_service).setOnClickListener(this);
        findViewById(R.id.ll_cate_recommend).setOnClickListener(this);
        findViewById(R.id.ll_cate_active).setOnClickListener(this);

        tv_technician_desc.setOnClickListener(this);
        findViewById(R.id.ll_2_person_info).setOnClickListener(this);
        findViewById(R.id.ll_album).setOnClickListener(this);
        findViewById(R.id.ll_video).setOnClickListener(this);
        findViewById(R.id.iv_can_order_time).setOnClickListener(this);
        findViewById(R.id.tv_can_order_time).setOnClickListener(this);
        //技师详情
        v_line_service = findViewById(R.id.v_line_service);
        v_line_recommend = findViewById(R.id.v_line_recommend);
        v_line_active = findViewById(R.id.v_line_active);
        tv_text_service = (TextView) findViewById(R.id.tv_text_service);
        tv_text_recommend = (TextView) findViewById(R.id.tv_text_recommend);
        tv_text_active = (TextView) findViewById(R.id.tv_text_active);

        // The inflated header holds the comment-tag grid. It is attached only to adapter2, so the
        // tags appear above the comments and on no other tab.
        View view_headview = View.inflate(mActivity, R.layout.layout_just_gridview, null);
        gv_recommend_tags = (GridView) view_headview.findViewById(R.id.gv_recommend_tags);

        // Empty placeholders for all three adapters are set here, and select sets them again each
        // time an adapter is attached.
        adapter1.setEmptyView(getEmptyView(R.mipmap.empty_search, "暂无服务~"));
        adapter2 = new TechnicianRecommendAdapter(recommends);
        adapter2.addHeaderView(view_headview);
        adapter2.setEmptyView(getEmptyView(R.mipmap.empty_recommend, "暂无评论~"));
        adapter3 = new TechnicianActiveAdapter(activeList);
        adapter3.setEmptyView(getEmptyView(R.mipmap.empty_active, "暂无动态~"));
    }

    /**
     * The pixel distance the app bar must collapse before the title turns fully opaque. It is set
     * by the pre-draw listener and read by the offset listener.
     */
    private int hei;

    @Override
    public void initData() {
        // A stored flag decides whether the recommend tab is shown. When it reads "1", which is
        // also the default when nothing is stored, the tab is hidden.
        boolean isTrue = SpUtils.getString(mActivity, "华为应用市场审核状态", "1").equals("1");
        ll_cate_recommend.setVisibility(isTrue ? View.GONE : View.VISIBLE);
        //技师详情
        userId = getIntent().getStringExtra("id");
        // The detail request posts the app's stored longitude and latitude with the intent's
        // userId. If it fails, or its code is not 100, jsonData stays null and every click on the
        // screen stays ignored.
        Request<String> request = NoHttp.createStringRequest(Api.waiterDetail, RequestMethod.POST);
        request.add("lon", MyApplication.longitude);
        request.add("lat", MyApplication.latitude);
        request.add("userId", userId);
        //请求报文
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The value 100 is treated as success here and in every other request in this
                    // class. Any other code shows the server's message as a toast.
                    if (json.getInt("code") == 100) {
                        JSONObject data = json.getJSONObject("data");
                        setUIData(data);
                    } else {
                        MyUtils.showToast(mActivity, json.optString("message"));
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

    private String freeHours;
    private JSONObject jsonData;
    private String nickNames;

    /**
     * Stores the record in jsonData, which unlocks onClick. It then replaces userId with the
     * server's value and fills the badges, stats, follow state and store row. It finishes by
     * loading the first list, so that load already uses the server's userId.
     */
    private void setUIData(JSONObject data) throws JSONException {
        this.jsonData = data;
        String avatar = data.optString("avatar");
        JustGlide.justGlide(mActivity, avatar, iv_avatar, R.mipmap.def_avatar);
        nickNames = data.optString("nickNames");
        tv_technician_name.setText(nickNames);
        userId = data.optString("userId");
        // The chat SDK's cached user info (id, nickname, avatar) is refreshed only when the server
        // sent a non-empty userId.
        if (!TextUtils.isEmpty(userId)) {
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, nickNames, Uri.parse(avatar)));
        }

        // A badge shows only for the exact string "1". A missing key yields "" from optString, so
        // its icon and label are both hidden.
        boolean isAuthen = data.optString("isAuthen").equals("1");//是否实名认证  1 是
        boolean isXiaoFei = data.optString("isXiaoFei").equals("1");
        boolean isDeposit = data.optString("isDeposit").equals("1");//是否交押金
        boolean isQuick = data.optString("isQuick").equals("1");//是否可以预约快约
        boolean isZiZhi = data.optString("isZiZhi").equals("1");//是否有资质证书

        findViewById(R.id.iv_tag_1).setVisibility(isAuthen ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_tag_1).setVisibility(isAuthen ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_tag_2).setVisibility(isXiaoFei ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_tag_2).setVisibility(isXiaoFei ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_tag_3).setVisibility(isDeposit ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_tag_3).setVisibility(isDeposit ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_tag_4).setVisibility(isQuick ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_tag_4).setVisibility(isQuick ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_tag_5).setVisibility(isZiZhi ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_tag_5).setVisibility(isZiZhi ? View.VISIBLE : View.GONE);


        tv_work_time.setText(data.optString("businessHours"));
        // Kept so the free-hours view can receive it unchanged as the "hour" extra.
        freeHours = data.optString("freeHours");

        String tackNum = data.optString("tackNum");//专业手法
        String serverNum = data.optString("serverNum");//服务态度
        String saleCounts = data.optString("saleCounts");//已售
        // The distance is divided by 1000 before formatting, which treats it as metres shown in
        // km. For example, 2350 becomes 2.35 before get1Point.
        String dis = MyUtils.get1Point((data.optDouble("distance") / 1000));//距离
        // Builds one styled line: each value is wrapped in an orange font tag, and the four parts
        // are separated by full-width spaces.
        tv_other_info.setText(Html.fromHtml("专业手法:" + "<font color='#f37600'>" + tackNum + "分</font>" +
                "　" + "服务态度:" + "<font color='#f37600'>" + serverNum + "分</font>" +
                "　" + "已售:" + "<font color='#f37600'>" + saleCounts + "</font>" +
                "　" + "距离:" + "<font color='#f37600'>" + dis + "km</font>"));
        tv_technician_desc.setText(data.optString("selfInfo"));
        // Follow state comes from the detail record. Unlike the other click targets, tv_attention
        // gets its listener only here, once the data has arrived.
        isCollect = data.optString("isCollect").equals("1");
        setAttentionStatus();
        tv_attention.setOnClickListener(this);

        // shopEm holds a JSON string inside the record and is parsed a second time. If that string
        // is malformed, the JSONException leaves setUIData before getDataList, and onSucceed's
        // catch swallows it.
        String shopEm = jsonData.optString("shopEm");//门店

        if (!TextUtils.isEmpty(shopEm)) {
            JSONObject shopObj = new JSONObject(shopEm);
            final String shopId = shopObj.optString("shopId");
            String shopName = shopObj.optString("shopName");
            // The store row shows only when shopId is non-empty. Tapping it opens the store screen
            // with that id as "id".
            if (TextUtils.isEmpty(shopId)) {
                ll_store_layout.setVisibility(View.GONE);
            } else {
                ll_store_layout.setVisibility(View.VISIBLE);
                tv_store_name.setText(shopName);

                ll_store_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mActivity, StoreDetailActivity.class).putExtra("id", shopId));
                    }
                });
            }

        } else {
            ll_store_layout.setVisibility(View.GONE);
        }
        getDataList();
    }

    /**
     * Two states: followed shows gray text on an outlined background, and not followed shows white
     * text on the attention background.
     */
    private void setAttentionStatus() {
        if (isCollect) {
            tv_attention.setText("已关注");
            tv_attention.setTextColor(Color.parseColor("#666666"));
            tv_attention.setBackgroundResource(R.drawable.cd6_line_round);
        } else {
            tv_attention.setText("关注");
            tv_attention.setTextColor(Color.parseColor("#ffffff"));
            tv_attention.setBackgroundResource(R.drawable.attention_bg);
        }
    }

    /**
     * Picks the endpoint and page from cateIndex. For example, cateIndex 1 with catePage2 at 2
     * posts to waiterComment with page=2. The userId is added for every tab.
     */
    private void getDataList() {
        Request<String> request;
        if (cateIndex == 0) {
            //服务
            request = NoHttp.createStringRequest(Api.waiterServer, RequestMethod.POST);
            request.add("page", catePage1);
        } else if (cateIndex == 1) {
            //推荐
            request = NoHttp.createStringRequest(Api.waiterComment, RequestMethod.POST);
            request.add("page", catePage2);
        } else {
            //动态
            request = NoHttp.createStringRequest(Api.waiterShows, RequestMethod.POST);
            request.add("page", catePage3);
        }

        // The tab is captured at request time, so the response fills the list it was asked for
        // even if the user has switched tabs before it returns.
        final int reqIndex = cateIndex;
        request.add("userId", userId);
        //请求报文
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 100) {
                        JSONObject data = json.getJSONObject("data");
                        if (reqIndex == 0) {
                            // Page 1 means a refresh or a first load, so the old items are dropped
                            // before the new ones are appended. Later pages only append. The
                            // branch follows cateIndex as it was when the request was made.
                            if (catePage1 == 1) {
                                datas.clear();
                            }
                            //服务
                            JSONArray records = data.getJSONArray("records");
                            datas.addAll(ParseProtocol.parseServiceList(records));
                            // The services list is handed back through setList, while the other
                            // two tabs mutate their lists in place and call notifyDataSetChanged.
                            adapter1.setList(datas);
                        } else if (reqIndex == 1) {
                            if (catePage2 == 1) {
                                recommends.clear();
                            }
                            //推荐
                            JSONArray comment = data.getJSONArray("comment");
                            recommends.addAll(ParseProtocol.parseRecommendList(comment));
                            // The tag grid is rebuilt from scratch on every successful comment
                            // page. Each entry is the tag name followed by its count in
                            // parentheses, so a name "A" with counts "12" shows as "A(12)".
                            JSONArray tags = data.getJSONArray("tags");
                            List<String> tagList = new ArrayList<>();
                            for (int i = 0; i < tags.length(); i++) {
                                JSONObject tagObj = tags.getJSONObject(i);
                                tagList.add(tagObj.optString("tagName") + "(" + tagObj.optString("counts") + ")");
                            }
                            gv_recommend_tags.setAdapter(new RecommendTagAdapter(mActivity, tagList));

                            adapter2.notifyDataSetChanged();
                        } else {
                            if (catePage3 == 1) {
                                activeList.clear();
                            }
                            //动态
                            JSONArray rds = data.getJSONArray("records");
                            activeList.addAll(ParseProtocol.parseActiveList(rds));
                            adapter3.notifyDataSetChanged();
                        }
                    } else {
                        MyUtils.showToast(mActivity, json.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Undoes a load-more increment on failure, so the next load-more asks for the same
                // page again. For example, catePage1 at 3 drops back to 2. Page 1 is never
                // lowered.
                if (reqIndex == 0 && catePage1 > 1) {
                    catePage1--;
                } else if (reqIndex == 1 && catePage2 > 1) {
                    catePage2--;
                } else if (reqIndex == 2 && catePage3 > 1) {
                    catePage3--;
                }
            }
        }, true);

    }

    @Override
    public void onClick(View v) {
        // Until the detail record has loaded, every click, including tab switches and share, does
        // nothing, because several cases below read jsonData or the server's userId.
        if (jsonData == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_cate_service://服务
                select(0);
                break;
            case R.id.ll_cate_recommend://推荐
                select(1);
                break;
            case R.id.ll_cate_active://动态
                select(2);
                break;
            case R.id.tv_attention://关注
                attention();
                break;
            case R.id.iv_contact_he://跟他聊聊
            case R.id.tv_contact_he://跟他聊聊
                // Opens a private chat keyed by the server's userId, titled with the nickname from
                // the detail record.
                RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, userId, nickNames);
                break;
            case R.id.iv_rightimg: { //分享
                // The dialog's title, desc and shareUrl fields are filled from the detail record
                // before showDialog.
                InviteWindowDialog dialog = new InviteWindowDialog(mActivity, null);

                String title = jsonData.optString("shareTitle");
                String desc = jsonData.optString("shareContent");
                String url = jsonData.optString("url");
                dialog.title = title;
                dialog.desc = desc;
                dialog.shareUrl = url;
                dialog.showDialog();
            }
            break;

            case R.id.ll_2_person_info://技师信息
            case R.id.tv_technician_desc://技师信息
                //技师 基本 介绍
                startActivity(new Intent(mActivity, TechnicianIntroActivity.class)
                        .putExtra("id", userId)
                );
                break;
            case R.id.ll_album://相册
                //相册
                startActivity(new Intent(mActivity, TechnicianAlbumAndVideoActivity.class)
                        .putExtra("id", userId)
                );
                break;
            case R.id.ll_video://视频
                //视频
                startActivity(new Intent(mActivity, TechnicianAlbumAndVideoActivity.class)
                        .putExtra("type", 1)
                        .putExtra("id", userId)
                );
                break;
            case R.id.iv_can_order_time:
            case R.id.tv_can_order_time:
                // Sends the freeHours string from the detail record unchanged as the "hour" extra.
                startActivity(new Intent(mActivity, TechnicianOrderTimeActivity.class)
                        .putExtra("hour", freeHours));
                break;
        }
    }

    /**
     * Follow state: set from the detail record and flipped only after a successful toggle request.
     */
    boolean isCollect;

    /**
     * Chooses delCollect or addCollect from the current state. A second tap before the first
     * response arrives sends the same request again, because isCollect does not change until a
     * response reports success.
     */
    private void attention() {
        Request<String> request;
        if (isCollect) {//取消关注 操作
            request = NoHttp.createStringRequest(Api.delCollect, RequestMethod.POST);
        } else {//添加关注 操作
            request = NoHttp.createStringRequest(Api.addCollect, RequestMethod.POST);
        }
        request.add("userId", userId);
        //请求报文
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The server's message is shown whatever the code. The state flips, the button
                    // is restyled and MessageEvent(5) is posted on the default EventBus only when
                    // the code is 100.
                    MyUtils.showToast(mActivity, json.optString("message"));
                    if (json.getInt("code") == 100) {
                        isCollect = !isCollect;
                        setAttentionStatus();

                        EventBus.getDefault().post(new MessageEvent(5));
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

    /**
     * Tapping the current tab does nothing. Otherwise the selected tab gets a visible underline,
     * #1D1D1D text, 18sp and bold, and the others get an invisible underline, #666666 text, 15sp
     * and normal weight. The matching adapter is then attached.
     */
    private void select(int index) {
        if (cateIndex == index) {//点了同一个标签
            return;
        }
        cateIndex = index;
        v_line_service.setVisibility(cateIndex == 0 ? View.VISIBLE : View.INVISIBLE);
        v_line_recommend.setVisibility(cateIndex == 1 ? View.VISIBLE : View.INVISIBLE);
        v_line_active.setVisibility(cateIndex == 2 ? View.VISIBLE : View.INVISIBLE);
        tv_text_service.setTextColor(cateIndex == 0 ? Color.parseColor("#1D1D1D") : Color.parseColor("#666666"));
        tv_text_service.setTextSize(TypedValue.COMPLEX_UNIT_SP, cateIndex == 0 ? 18 : 15);
        tv_text_service.setTypeface(Typeface.defaultFromStyle(cateIndex == 0 ? Typeface.BOLD : Typeface.NORMAL));
        tv_text_recommend.setTextColor(cateIndex == 1 ? Color.parseColor("#1D1D1D") : Color.parseColor("#666666"));
        tv_text_recommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, cateIndex == 1 ? 18 : 15);
        tv_text_recommend.setTypeface(Typeface.defaultFromStyle(cateIndex == 1 ? Typeface.BOLD : Typeface.NORMAL));
        tv_text_active.setTextColor(cateIndex == 2 ? Color.parseColor("#1D1D1D") : Color.parseColor("#666666"));
        tv_text_active.setTextSize(TypedValue.COMPLEX_UNIT_SP, cateIndex == 2 ? 18 : 15);
        tv_text_active.setTypeface(Typeface.defaultFromStyle(cateIndex == 2 ? Typeface.BOLD : Typeface.NORMAL));
        if (cateIndex == 0) {
            rv_recycler_list.setAdapter(adapter1);
            adapter1.setEmptyView(getEmptyView(R.mipmap.empty_search, "暂无服务~"));
            // Loads only when the list is empty, so a tab switched back to keeps its earlier pages
            // and page counter. A tab whose last load came back empty is requested again with its
            // current counter.
            if (datas.size() == 0) {//没有数据时候就加载数据
                getDataList();
            }
        } else if (cateIndex == 1) {
            rv_recycler_list.setAdapter(adapter2);
            adapter2.setEmptyView(getEmptyView(R.mipmap.empty_recommend, "暂无评论~"));
            if (recommends.size() == 0) {//没有数据时候就加载数据
                getDataList();
            }
        } else if (cateIndex == 2) {
            rv_recycler_list.setAdapter(adapter3);
            adapter3.setEmptyView(getEmptyView(R.mipmap.empty_active, "暂无动态~"));
            if (activeList.size() == 0) {//没有数据时候就加载数据
                getDataList();
            }
        }
    }


    @Override
    public boolean isDark() {
        return false;
    }
}
