/*
 * Shows the detail screen for one service product and lets the user pick among its variants, share
 * it, favorite it, chat with the technician or go to ordering. The product id comes in the
 * launching intent, and getDetail posts it with the stored location. On a code 100 reply it starts
 * getProveImage for the technician's proof pictures and calls updateUI, which fills the header,
 * banner, variant list, process steps, tags, reviews, related goods and store row. jsonData stays
 * null until that reply arrives, and onClick ignores every tap before then. A scroll listener maps
 * the scroll position to four section tabs, which replace the title once the banner is passed.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.adapter.AdapterShowPic;
import cn.selbelor.hongtaiyang.adapter.BigProjectItemAdapter;
import cn.selbelor.hongtaiyang.adapter.OptionalServiceAdapter;
import cn.selbelor.hongtaiyang.adapter.RecommendTagAdapter;
import cn.selbelor.hongtaiyang.adapter.TechnicianGoodsAdapter;
import cn.selbelor.hongtaiyang.adapter.TechnicianRecommendAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.InviteWindowDialog;
import cn.selbelor.hongtaiyang.domain.AdBean;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.domain.RecommendBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.HttpUtil;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import cn.selbelor.hongtaiyang.utils.WebUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Variant taps, section tabs and all other clickable views share one onClick dispatch by view id.
 */
public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener
{
    private BGABanner bga_banner;
    private TextView tv_product_name, tv_nickname, tv_service_score, tv_other_infos, tv_sale_count, tv_title,
            tv_index_1, tv_index_2, tv_index_3, tv_index_4;
    private ImageView iv_avatar, iv_right_img2;
    private WebView web_content;
    private List<AdBean> adBeans = new ArrayList<>();
    private RecyclerView rv_service_list, rv_project_list, rv_two_recommend, rv_detail_goods, rv_intro;
    private OptionalServiceAdapter mServiceAdapter;
    private GridView gv_recommend_tags;
    /**
     * Product id from the intent extra "id"; it is sent as productId to the detail and collect
     * calls and matched against variant productIds to choose the preselected variant.
     */
    private String id;
    private LinearLayout llPicIntro, llRecommend;
    private TextView tv_product_price, tv_product_duration, tv_work_tag, tv_work_time, tv_store_name,
            tv_order_price, tv_use_rule;
    private View ll_store_layout, ll_rule_layout, ll_index;
    /**
     * Parsed form of the detail data; its variant list holds the selection flags, and the whole
     * object is handed to the order screen.
     */
    private GoodsItem goodsItem;
    /**
     * Raw "data" object of the detail reply; it stays null until a successful load and serves as
     * the readiness check in onClick.
     */
    private JSONObject jsonData;
    private TextView tv_service_item_description, tv_technician_status;
    private LinearLayoutCompat ll_technician_introduce;//查看技师介绍
    private List<RecommendBean> recommends = new ArrayList<>();
    private AdapterShowPic mIntroAdapter;
    /**
     * Backing list shared with mIntroAdapter; getProveImage appends to it in place and then
     * notifies the adapter.
     */
    private List<String> mIntroList = new ArrayList<>();
    /**
     * Scroll offsets at which each section reaches the bottom of the top title bar. Each is
     * recomputed on every scroll event while it is still zero or below, because a view that has
     * not been laid out reports a top of 0.
     */
    private int top1, top2, top3, top4;

    @Override public void onCreateThisActivity()
    {
        setContentView(R.layout.activity_service_detail);
        setTitlePadding();
        setTitleText("按摩");
        // Alpha 127 of 255 makes the title bar roughly half transparent white over the content.
        findViewById(R.id.rl_title).setBackgroundColor(Color.argb(127, 255, 255, 255));
        View ll_top_title = findViewById(R.id.ll_top_title);
        // Pads the title area by the status bar height so its content sits below the status bar.
        ll_top_title.setPadding(0, AtyUtils.getStatusHeight(mActivity), 0, 0);
        ImageView view1 = findViewById(R.id.iv_rightimg);
        iv_right_img2 = findViewById(R.id.iv_right_img2);
        view1.setVisibility(View.VISIBLE);
        view1.setImageResource(R.mipmap.share_btn);
        iv_right_img2.setVisibility(View.VISIBLE);
        iv_right_img2.setImageResource(R.mipmap.collection_empty);
        view1.setOnClickListener(this);
        iv_right_img2.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        ll_index = findViewById(R.id.ll_index);
        tv_index_1 = findViewById(R.id.tv_index_1);
        tv_index_2 = findViewById(R.id.tv_index_2);
        llRecommend = findViewById(R.id.ll_recommend);
        tv_index_3 = findViewById(R.id.tv_index_3);
        tv_index_4 = findViewById(R.id.tv_index_4);
        tv_work_tag = findViewById(R.id.tv_work_tag);
        tv_technician_status = findViewById(R.id.tv_technician_status);
        NestedScrollView sv_content = findViewById(R.id.sv_content);
        View ll_recommend_title = findViewById(R.id.ll_recommend_title);
        View tv_tuijian = findViewById(R.id.tv_tuijian);
        View rl_bga = findViewById(R.id.rl_bga);

        // View.setOnScrollChangeListener exists only from API 23, so on older versions no listener
        // is set and the tabs never follow scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            sv_content.setOnScrollChangeListener(new View.OnScrollChangeListener()
            {
                @Override public void onScrollChange(View view, int i, int i1, int i2, int i3)
                {
                    if (top1 <= 0)
                    {
                        top1 = rl_bga.getTop() - ll_top_title.getHeight();
                    }
                    if (top2 <= 0)
                    {
                        top2 = ll_recommend_title.getTop() - ll_top_title.getHeight();
                    }
                    if (top3 <= 0)
                    {
                        top3 = llPicIntro.getTop() - ll_top_title.getHeight();
                    }
                    if (top4 <= 0)
                    {
                        top4 = tv_tuijian.getTop() - ll_top_title.getHeight();
                    }
                    // i1 is the new vertical scroll position. Checks run from the deepest section
                    // upward, so the deepest section whose top has been passed wins; with
                    // top2=800, top3=1500, top4=2200, a scroll of 1600 selects tab 3.
                    if (i1 >= top4)
                    {
                        selectTitle(4);
                    }
                    else if (i1 >= top3)
                    {
                        selectTitle(3);
                    }
                    else if (i1 >= top2)
                    {
                        selectTitle(2);
                    }
                    else if (i1 >= top1)
                    {
                        // Only this branch swaps the plain title for the tab row; branches 2 to 4
                        // change only the highlight.
                        selectTitle(1);
                        tv_title.setVisibility(View.GONE);
                        ll_index.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Above the first section the plain title returns and the tab row is
                        // hidden.
                        tv_title.setVisibility(View.VISIBLE);
                        ll_index.setVisibility(View.GONE);
                    }
                }
            });
        }

        tv_index_1.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Tab 1 scrolls to the very top rather than to top1.
                sv_content.smoothScrollTo(0, 0);
            }
        });
        tv_index_2.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // top2 keeps its initial 0 until the first scroll event computes it, so a tap
                // before any scrolling goes to the top. The highlight for this tab is left to the
                // scroll listener.
                sv_content.smoothScrollTo(0, top2);
            }
        });
        tv_index_3.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                sv_content.smoothScrollTo(0, top3);
                // Tabs 3 and 4 set their highlight at once instead of waiting for the scroll
                // callbacks.
                selectTitle(3);
            }
        });
        tv_index_4.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                sv_content.smoothScrollTo(0, top4);
                selectTitle(4);
            }
        });


    }


    /**
     * Colors the tab at pos (1 to 4) with the theme color and every other tab black; any other pos
     * leaves all four black.
     */
    private void selectTitle(int pos)
    {
        tv_index_1.setTextColor(pos == 1 ? ContextCompat.getColor(mActivity, R.color.themeColor) : Color.BLACK);
        tv_index_2.setTextColor(pos == 2 ? ContextCompat.getColor(mActivity, R.color.themeColor) : Color.BLACK);
        tv_index_3.setTextColor(pos == 3 ? ContextCompat.getColor(mActivity, R.color.themeColor) : Color.BLACK);
        tv_index_4.setTextColor(pos == 4 ? ContextCompat.getColor(mActivity, R.color.themeColor) : Color.BLACK);
    }


    /**
     * Shows the review tab and the recommend block only when the stored store review status is
     * something other than "1". An absent value defaults to "1", so both stay hidden until a
     * different status has been saved.
     */
    private void getHuaweiVerify()
    {
        tv_index_2.setVisibility(View.GONE);
        llRecommend.setVisibility(View.GONE);
        boolean isVerifing = SpUtils.getString(mActivity, "华为应用市场审核状态", "1").equals("1");//1是审核中
        tv_index_2.setVisibility(isVerifing ? View.GONE : View.VISIBLE);
        llRecommend.setVisibility(!isVerifing ? View.VISIBLE : View.GONE);
    }

    @Override public void initViews()
    {
        bga_banner = findViewById(R.id.bga_banner);
        web_content = findViewById(R.id.web_content);
        tv_product_name = findViewById(R.id.tv_product_name);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_service_score = findViewById(R.id.tv_service_score);
        tv_other_infos = findViewById(R.id.tv_other_infos);
        tv_sale_count = findViewById(R.id.tv_sale_count);
        tv_work_time = findViewById(R.id.tv_work_time);
        tv_product_price = findViewById(R.id.tv_product_price);
        tv_product_duration = findViewById(R.id.tv_product_duration);
        tv_order_price = findViewById(R.id.tv_order_price);
        llPicIntro = findViewById(R.id.ll_pic_intro);

        rv_service_list = findViewById(R.id.rv_service_list);
        rv_service_list.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mServiceAdapter = new OptionalServiceAdapter(mActivity);
        // c is the adapter position of the tapped variant. Only that item is flagged selected, and
        // the header, price, duration, order price, web description, process steps and rule
        // section are all rebuilt from it.
        mServiceAdapter.setOnItemClickCallback(c ->
        {
            for (int i = 0; i < mServiceAdapter.getData().size(); i++)
            {
                ((GoodsItem.ProRecommendBean) mServiceAdapter.getData().get(i)).select = i == c;
            }
            // Set before the try, so the sold count updates even when parsing the steps fails.
            tv_sale_count.setText("已售" + ((GoodsItem.ProRecommendBean) mServiceAdapter.getData().get(c)).saleCount);
            mServiceAdapter.notifyDataSetChanged();
            try
            {
                GoodsItem.ProRecommendBean bean = (GoodsItem.ProRecommendBean) mServiceAdapter.getData().get(c);
                tv_product_name.setText(bean.productName);
                tv_product_price.setText(bean.productPrice);
                tv_product_duration.setText("/" + bean.serverDuration + "分钟");
                tv_order_price.setText("¥" + bean.productPrice);
                WebUtils.loadData(web_content, bean.imgsIntroduce);
                // serviceDetils must be a JSON array of objects; each object's "flow" text becomes
                // one row. On a JSONException the fields set above stay updated while the steps
                // list keeps its old adapter.
                JSONArray jsonArray = new JSONArray(bean.serviceDetils);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    list.add(jsonArray.getJSONObject(i).optString("flow"));
                }
                // rv_project_list is assigned after this callback is created, but it is read only
                // when a tap runs, and by then initViews has finished.
                rv_project_list.setAdapter(new BigProjectItemAdapter(list));

                if (TextUtils.isEmpty(bean.serviceEffect))
                {
                    ll_rule_layout.setVisibility(View.GONE);
                }
                else
                {
                    ll_rule_layout.setVisibility(View.VISIBLE);
                    tv_use_rule.setText(bean.serviceEffect);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        });
        rv_service_list.setAdapter(mServiceAdapter);
        // Vertical lists for the process steps, reviews and related goods; the proof image strip
        // scrolls horizontally.
        rv_project_list = findViewById(R.id.rv_project_list);
        rv_project_list.setLayoutManager(new LinearLayoutManager(mActivity));
        gv_recommend_tags = findViewById(R.id.gv_recommend_tags);
        rv_two_recommend = findViewById(R.id.rv_two_recommend);
        rv_two_recommend.setLayoutManager(new LinearLayoutManager(mActivity));
        rv_detail_goods = findViewById(R.id.rv_detail_goods);
        rv_detail_goods.setLayoutManager(new LinearLayoutManager(mActivity));
        rv_intro = findViewById(R.id.rv_intro);
        rv_intro.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mIntroAdapter = new AdapterShowPic(mActivity, mIntroList);
        rv_intro.setAdapter(mIntroAdapter);

        tv_all_recommend = findViewById(R.id.tv_all_recommend);
        tv_all_recommend.setOnClickListener(this);
        findViewById(R.id.tv_direct_order).setOnClickListener(this);

        ImageView iv_contact_he = findViewById(R.id.iv_contact_he);
        // The contact icon and text start hidden, yet keep their click handlers for the chat case
        // in onClick.
        iv_contact_he.setVisibility(View.GONE);
        iv_contact_he.setOnClickListener(this);
        TextView tv_contact_he = findViewById(R.id.tv_contact_he);
        tv_contact_he.setVisibility(View.GONE);
        tv_contact_he.setOnClickListener(this);

        findViewById(R.id.ll_order_need_know).setOnClickListener(this);

        ll_store_layout = findViewById(R.id.ll_store_layout);
        ll_rule_layout = findViewById(R.id.ll_rule_layout);
        tv_store_name = findViewById(R.id.tv_store_name);
        tv_use_rule = findViewById(R.id.tv_use_rule);
        tv_service_item_description = findViewById(R.id.tv_service_item_description);
        ll_technician_introduce = findViewById(R.id.ll_technician_introduce);
        ll_technician_introduce.setOnClickListener(this);

    }

    /**
     * getDetail only queues the network request; getHuaweiVerify runs synchronously from saved
     * preferences.
     */
    @Override public void initData()
    {
        id = getIntent().getStringExtra("id");
        getDetail();
        getHuaweiVerify();
    }

    /**
     * Posts productId plus the application's longitude and latitude so the server can return a
     * distance.
     */
    private void getDetail()
    {
        Request<String> request = NoHttp.createStringRequest(Api.proDetail, RequestMethod.POST);
        request.add("productId", id);
        request.add("lon", MyApplication.longitude);
        request.add("lat", MyApplication.latitude);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener()
        {
            @Override public void onSucceed(int what, String response)
            {
                MyUtils.log("获取服务详情页" + response);
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Code 100 is treated as success; the payload under "data" is unwrapped before
                    // use.
                    if (code == 100)
                    {
                        jsonObject = jsonObject.getJSONObject("data");
                        // The proof image request is started before the UI is filled, and the two
                        // replies can arrive in either order because they write to separate views.
                        getProveImage(jsonObject.optString("userId"));
                        updateUI(jsonObject);
                    }
                    else
                    {
                        // Any other code only shows the server's message and leaves jsonData null,
                        // so the screen's taps stay inert.
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    MyUtils.log("服务详情页error=" + e.getLocalizedMessage());
                }
            }

            @Override public void onFailed(int what, Response response)
            {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Loads the technician's proof images for the horizontal strip, keyed by the technician's
     * userId taken from the detail reply.
     */
    private void getProveImage(String userId)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        HttpUtil.postRequest(mActivity, Api.technicianIntroDetail, map, new HttpUtil.OnRequestCallback()
        {
            @Override public void onSuccess(String data)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    jsonObject = jsonObject.optJSONObject("data");
                    String proveImage = jsonObject.optString("proveImage");
                    // proveImage is a comma-separated list: "a.jpg,b.jpg" gives two entries. An
                    // empty string splits into one empty entry, so the list size alone cannot show
                    // emptiness, which is why the visibility test below also checks the raw
                    // string.
                    String[] split = proveImage.split(",");
                    MyUtils.log("获取proves=" + Arrays.toString(split));
                    // Entries are appended, not replaced, so the strip grows if this runs more
                    // than once.
                    mIntroList.addAll(Arrays.asList(split));
                    mIntroAdapter.setGridSize(mIntroList.size());
                    mIntroAdapter.notifyDataSetChanged();
                    rv_intro.setVisibility(mIntroList.size() == 0 || proveImage.equals("[]") || TextUtils.isEmpty(proveImage) ? View.GONE : View.VISIBLE);
                    MyUtils.log("展示intro,size=" + mIntroList.size() + ",intro=" + mIntroList);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, and the strip keeps its layout visibility.
            @Override public void onFail(String error)
            {

            }
        });
    }

    /**
     * Holds the detail's share link; the share click reads "url" from jsonData on its own.
     */
    private String shareUrl;

    /**
     * Fills every section from the detail data. It picks the variant whose productId matches the
     * intent id, falling back to the first adapter item. Top-level fields then overwrite some
     * values taken from that variant, such as the product name and duration.
     */
    private void updateUI(JSONObject jsonObject) throws JSONException
    {
        jsonData = jsonObject;
        goodsItem = ParseProtocol.parseSingleGoods(jsonData);
        MyUtils.log("获取可选服务" + goodsItem.proRecommend);
        mServiceAdapter.addData(goodsItem.proRecommend);
        mServiceAdapter.notifyDataSetChanged();
        // Default variant is the adapter's first item, so the code assumes at least one variant is
        // present.
        GoodsItem.ProRecommendBean bean = (GoodsItem.ProRecommendBean) mServiceAdapter.getData().get(0);
        for (int i = 0; i < goodsItem.proRecommend.size(); i++)
        {
            // When no variant matches id, the first variant's data is shown but nothing is flagged
            // selected, so a direct order keeps goodsItem's own productId and name.
            if (goodsItem.proRecommend.get(i).productId.equals(id))
            {
                goodsItem.proRecommend.get(i).select = true;
                bean = goodsItem.proRecommend.get(i);
                WebUtils.loadData(web_content, goodsItem.proRecommend.get(i).imgsIntroduce);
                tv_product_name.setText(goodsItem.proRecommend.get(i).productName);
                tv_order_price.setText("¥" + goodsItem.proRecommend.get(i).productPrice);
                break;
            }
        }
        setTitleText(jsonObject.optString("name"));
        // Replaces the name the matching loop set with the top-level productName.
        tv_product_name.setText(jsonObject.optString("productName"));
        JustGlide.justGlide(mActivity, jsonObject.optString("avatar"), iv_avatar);
        iv_avatar.setOnClickListener(this);
        tv_nickname.setText(jsonObject.optString("nickName"));
        tv_nickname.setOnClickListener(this);

        if (!TextUtils.isEmpty(jsonObject.optString("userId")))
        {
            // Refreshes the chat library's cached name and avatar for the technician, so
            // conversations show current details.
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(jsonObject.optString("userId"), jsonObject.optString("nickName"), Uri.parse(jsonObject.optString("avatar"))));
        }
        tv_service_score.setText("服务态度" + jsonObject.optString("serverNum") + "分　专业手法" + jsonObject.optString("tackNum") + "分");
        // distance is divided by 1000 to match the km label; 2350 becomes 2.35 before formatting.
        String distanceUint = MyUtils.get1Point(jsonObject.optDouble("distance") / 1000D);
        tv_other_infos.setText("快速达" + jsonObject.optString("waitTime") + "分钟　" + distanceUint + "km　");
        tv_sale_count.setText("已售" + jsonObject.optString("saleCount"));

        // Loads the chosen variant's description a second time, which also covers the fallback
        // case where the loop loaded nothing.
        WebUtils.loadData(web_content, bean.imgsIntroduce);
        tv_product_price.setText(bean.productPrice);
        tv_product_duration.setText("/" + bean.serverDuration + "分钟");

        if (TextUtils.isEmpty(bean.serviceEffect))
        {
            ll_rule_layout.setVisibility(View.GONE);
        }
        else
        {
            ll_rule_layout.setVisibility(View.VISIBLE);
            tv_use_rule.setText(bean.serviceEffect);
        }

        JSONArray jsonArray = new JSONArray(bean.serviceDetils);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            list.add(jsonArray.getJSONObject(i).optString("flow"));
        }
        rv_project_list.setAdapter(new BigProjectItemAdapter(list));


        // Each slider image url becomes one banner page; isVideo is not set here, so these pages
        // show the video overlay only if AdBean defaults it that way.
        if (goodsItem.sliderImges.size() > 0)
        {
            for (int i = 0; i < goodsItem.sliderImges.size(); i++)
            {
                AdBean bean2 = new AdBean();
                bean2.image = goodsItem.sliderImges.get(i).url;
                adBeans.add(bean2);
            }
        }
        setBanner();


        // restOrWork "1" shows the accepting-orders tag; any other value shows resting but
        // bookable.
        if (goodsItem.restOrWork.equals("1"))
        {
            tv_work_tag.setBackgroundResource(R.drawable.working_bg);
            tv_work_tag.setText("接单中");
        }
        else
        {
            tv_work_tag.setBackgroundResource(R.drawable.resting_bg);
            tv_work_tag.setText("休息中，可预约");
        }
        tv_work_time.setText(jsonObject.optString("businessHours"));
        // Overrides the variant's duration set above with the top-level serverDuration.
        tv_product_duration.setText("/" + jsonObject.optString("serverDuration") + "分钟");

        JSONArray jsonArray1 = jsonObject.getJSONArray("tags");
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < jsonArray1.length(); i++)
        {
            JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
            // Each tag is shown as name with its count in parentheses, for example a tag named
            // Gentle with count 12 becomes "Gentle(12)".
            tags.add(jsonObject1.optString("tagName") + "(" + jsonObject1.optString("counts") + ")");
        }
        gv_recommend_tags.setAdapter(new RecommendTagAdapter(mActivity, tags));
        recommends = ParseProtocol.parseRecommendList(jsonObject.getJSONArray("comment"));
        rv_two_recommend.setAdapter(new TechnicianRecommendAdapter(recommends));
        // The all-reviews link is only ever made visible here; with no reviews it keeps its layout
        // visibility.
        if (recommends.size() > 0)
        {
            tv_all_recommend.setVisibility(View.VISIBLE);
        }
        // Related goods are parsed again from the same "proRecommend" array as the variant list,
        // this time into full GoodsItem objects.
        List<GoodsItem> serviceList = ParseProtocol.parseServiceList(jsonObject.getJSONArray("proRecommend"));
        rv_detail_goods.setAdapter(new TechnicianGoodsAdapter(serviceList));
        shareUrl = jsonObject.optString("url");
        // isCollect "1" means already favorited; the icon is set to match.
        isCollect = jsonObject.optString("isCollect").equals("1");
        setCollectImage();

        // The store row appears only when the product has a shopId, and tapping it opens that
        // store's detail.
        if (TextUtils.isEmpty(goodsItem.shopId))
        {
            ll_store_layout.setVisibility(View.GONE);
        }
        else
        {
            ll_store_layout.setVisibility(View.VISIBLE);
            tv_store_name.setText(goodsItem.shopName);
            ll_store_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    startActivity(new Intent(mActivity, StoreDetailActivity.class).putExtra("id", goodsItem.shopId));
                }
            });
        }
        // The service item description is always hidden once data has loaded.
        tv_service_item_description.setVisibility(View.GONE);
    }

    /**
     * Binds adBeans to the banner; each page loads its image with a default placeholder, and video
     * pages open the player with the page's url.
     */
    private void setBanner()
    {
        bga_banner.setAdapter(new BGABanner.Adapter<View, AdBean>()
        {
            @Override public void fillBannerItem(BGABanner banner, View itemView, final AdBean model, int position)
            {
                ImageView iv_img = itemView.findViewById(R.id.iv_img);
                JustGlide.justGlide(mActivity, model.image, iv_img, R.mipmap.def_service);
                View ll_video_layout = itemView.findViewById(R.id.ll_video_layout);
                if (model.isVideo)
                {
                    ll_video_layout.setVisibility(View.VISIBLE);
                    ll_video_layout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            startActivity(new Intent(mActivity, JustVideoPlayActivity.class).putExtra("url", model.image));
                        }
                    });
                }
                else
                {
                    ll_video_layout.setVisibility(View.GONE);
                }
            }
        });
        bga_banner.setData(R.layout.banner_service_detail, adBeans, Arrays.asList("", "", ""));
        // A single page has nothing to cycle through, so auto play is stopped.
        if (adBeans.size() == 1)
        {
            bga_banner.stopAutoPlay();
        }
    }

    private boolean isCollect;
    TextView tv_all_recommend;

    /**
     * Returns early until the detail has loaded, because every branch reads jsonData or goodsItem.
     */
    @Override public void onClick(View v)
    {
        if (jsonData == null)
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.iv_rightimg:
                // The share dialog takes its title, text and link from the detail reply's share
                // fields.
                InviteWindowDialog dialog = new InviteWindowDialog(mActivity, null);
                String title = jsonData.optString("shareTitle");
                String desc = jsonData.optString("shareContent");
                String shareUrl = jsonData.optString("url");
                dialog.title = title;
                dialog.desc = desc;
                dialog.shareUrl = shareUrl;
                dialog.showDialog();
                break;
            case R.id.iv_avatar:
            case R.id.tv_nickname:
                // Avatar and nickname both open the technician's page by the technician's userId.
                String technicianId = jsonData.optString("userId");
                startActivity(new Intent(mActivity, TechnicianDetailActivity.class).putExtra("id", technicianId));
                break;
            case R.id.tv_all_recommend:
                // All reviews are looked up by the product id, not the technician id.
                startActivity(new Intent(mActivity, AllRecommendActivity.class).putExtra("id", id));
                break;
            case R.id.tv_direct_order:
                if (goodsItem == null)
                {
                    return;
                }
                // Copies the currently selected variant's id and name onto goodsItem before
                // handing it to the order screen, so the order uses the variant the user picked.
                for (int i = 0; i < goodsItem.proRecommend.size(); i++)
                {
                    if (goodsItem.proRecommend.get(i).select)
                    {
                        goodsItem.productId = goodsItem.proRecommend.get(i).productId;
                        goodsItem.productName = goodsItem.proRecommend.get(i).productName;
                        break;
                    }
                }
                startActivity(new Intent(mActivity, OrderOrderActivity.class).putExtra("data", goodsItem));
                break;
            case R.id.iv_right_img2:
                collect();
                break;
            case R.id.iv_contact_he:
            case R.id.tv_contact_he:
                // Opens a private chat with the technician, using the nickname as the conversation
                // title.
                RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, jsonData.optString("userId"), jsonData.optString("nickName"));
                break;
            case R.id.ll_order_need_know:
                // Flag 8 selects which agreement page RegistProtocolActivity shows for the order
                // notes.
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 8));
                break;
            case R.id.ll_technician_introduce:
                String userId = jsonData.optString("userId");
                startActivity(new Intent(mActivity, TechnicianIntroActivity.class).putExtra("id", userId));
                break;
        }
    }

    /**
     * Shows the filled or empty favorite icon to match isCollect.
     */
    private void setCollectImage()
    {
        if (isCollect)
        {
            iv_right_img2.setImageResource(R.mipmap.collection_full);
        }
        else
        {
            iv_right_img2.setImageResource(R.mipmap.collection_empty);
        }
    }

    /**
     * Sends the product id to the collect endpoint. The server message is shown for any reply
     * code, but the local state changes only on code 100.
     */
    private void collect()
    {
        Request<String> request = NoHttp.createStringRequest(Api.collect, RequestMethod.POST);
        request.add("productId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener()
        {
            @Override public void onSucceed(int what, String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    int code = jsonObject.getInt("code");
                    if (code == 100)
                    {
                        // Success is treated as a toggle: the local flag flips and the icon
                        // follows, and a MessageEvent with -5 is posted on the default EventBus so
                        // other subscribers can react.
                        isCollect = !isCollect;
                        setCollectImage();
                        EventBus.getDefault().post(new MessageEvent(-5));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // A network failure changes nothing and shows no message.
            @Override public void onFailed(int what, Response response)
            {

            }
        }, true);
    }
}
