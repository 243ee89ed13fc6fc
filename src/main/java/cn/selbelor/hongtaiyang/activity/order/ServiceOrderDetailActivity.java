/*
 * Shows one service order, fetched by the id from the launching intent, and adapts every panel,
 * button and title to the order's numeric orderState. initData posts the order id, parses the
 * reply into orderDetail and passes it to updateUI, which fills the order views. Pull-to-refresh
 * and EventBus events of type 7 or 9 rerun that same path. While the order waits for acceptance
 * (state 2) or is in service (state 4), clockDownHandler redraws a countdown once per tick through
 * messages 1 and 2. Buttons lead to further requests: changing the service, paying for a change
 * order through Alipay or WeChat Pay, answering the start-of-service prompt, sending an alarm, or
 * opening related screens.
 */
package cn.selbelor.hongtaiyang.activity.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.PayResultActivity;
import cn.selbelor.hongtaiyang.activity.service.ServiceDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.adapter.BigProjectItemAdapter;
import cn.selbelor.hongtaiyang.adapter.OrderInfoAdapter;
import cn.selbelor.hongtaiyang.alipay.AliPayV2;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.ChangeServiceDialog;
import cn.selbelor.hongtaiyang.dialog.SelectPayDialog;
import cn.selbelor.hongtaiyang.dialog.Sure2AlarmDialog;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.dialog.SureChangeServiceDialog;
import cn.selbelor.hongtaiyang.domain.ChangeServiceBean;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.InfoBean;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.domain.OrderItem;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import cn.selbelor.hongtaiyang.utils.WUtils;
import cn.selbelor.hongtaiyang.wxpay.WXPayHttp;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view registered in initViews and updateUI is handled by the single onClick switch.
 * orderDetail stays null until the first successful load.
 */
public class ServiceOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order id read from the intent extra "id" in initViews. Every request in this screen posts it
     * as orderId, and onOrderChange compares event content against it.
     */
    public String id;
    private TextView tv_left_blue_btn;
    private ImageView iv_avatar;
    private TextView tv_nickname;
    private RecyclerView rv_project_list;
    private LinearLayout ll_change_info;
    private TextView tv_call_tech;
    private TextView tv_master_location, tv_change_service;
    private ImageView iv_master_location;
    private View rl_alarm;
    private TextView tv_alarm;
    private TextView tv_night_road_cast;
    private TextView tv_road_cast;
    private TextView tv_pay_money;
    private TextView tv_opp_time;
    private TextView tv_address_info;
    private View tv_recommend, ll_bottom_button;
    private TextView tv_pay;
    private ListView lv_order_info;
    private ImageView iv_image;
    private TextView tv_product_name;
    private TextView tv_service_duration;
    private TextView tv_service_clock_down;
    private TextView tv_price_int, tv_price_float;
    private TextView tv_count;
    private TextView tv_pay_text;
    private TextView tv_get_order_limit_time;
    private TextView tv_service_long;
    private TextView tv_clock_down;
    private View ll_wait_receive_order;
    /**
     * Latest parsed order. initData and the location click replace it; updateUI, both countdowns
     * and onClick read it.
     */
    private OrderItem orderDetail;
    private View ll_is_quick;
    /**
     * Time limit string taken from parValue. calcClockDown parses it as an int and multiplies it
     * by 60, so it must be set before the first calcClockDown call.
     */
    private String directOrderTime;
    private TextView tv_back_money;
    private ListView lv_change_info;
    /**
     * Drives both countdowns on the thread that creates the activity. Message 1 reruns
     * calcClockDown while the order is still in state 2, and any other message reruns
     * calcServiceClockDown while it is in state 4. Each calc method queues its next message after
     * 1000 ms.
     */
    private Handler clockDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Removing any other pending message 1 first merges duplicate chains, for example
                // when a redraw starts a new countdown while an older tick is still queued, so
                // only one tick per second survives.
                clockDownHandler.removeMessages(1);
                // The state is checked again so that the loop stops once a reload has moved the
                // order out of waiting for acceptance.
                if (orderDetail.orderState == 2) {
                    calcClockDown();
                }
            } else {
                // Same merging for the service countdown. Only state 4 keeps it running.
                clockDownHandler.removeMessages(2);
                if (orderDetail.orderState == 4) {
                    calcServiceClockDown();
                }
            }
        }
    };
    /**
     * Start-of-service confirmation, kept as a field so repeated redraws do not stack a second
     * copy and so onDestroy can dismiss it.
     */
    private Sure2DeleteDialog sure2DeleteDialog;
    private TextView tv_back_status;
    private View ll_tui_status;
    private TextView tv_tui_info;
    /**
     * Project fee line, shown only for orders where isOwn is false.
     */
    private TextView tv_project_item_description;
    private View ll_night_layout;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_service_order_detail);
        setTitlePadding();
        setTitleText("订单待服务");
        // Pairs with the unregister in onDestroy; without it onOrderChange never receives events.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, so the reload and the view updates that follow may touch views.
     * Type 7 is posted by pay() after an Alipay success and type 9 by agreeStartService after the
     * user agrees to start. Any other type is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderChange(MessageEvent messageEvent) {
        if (messageEvent.type == 7 || messageEvent.type == 9) {
            if (TextUtils.isEmpty(messageEvent.content)) {
                // Empty content reloads every open detail screen. Otherwise only the screen whose
                // id matches the content reloads.
                initData();
            } else {
                if (id.equals(messageEvent.content)) {
                    initData();
                }
            }
        }
    }

    @Override
    public void initViews() {
        tv_project_item_description = (TextView) findViewById(R.id.tv_project_item_description);
        ll_wait_receive_order = findViewById(R.id.ll_wait_receive_order);
        tv_clock_down = (TextView) findViewById(R.id.tv_clock_down);
        ll_tui_status = findViewById(R.id.ll_tui_status);
        tv_back_status = (TextView) findViewById(R.id.tv_back_status);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_service_clock_down = (TextView) findViewById(R.id.tv_service_clock_down);
        tv_tui_info = (TextView) findViewById(R.id.tv_tui_info);
        tv_master_location = (TextView) findViewById(R.id.tv_master_location);
        iv_master_location = (ImageView) findViewById(R.id.iv_master_location);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_price_int = (TextView) findViewById(R.id.tv_price_int);
        tv_price_float = (TextView) findViewById(R.id.tv_price_float);
        tv_alarm = (TextView) findViewById(R.id.tv_alarm);
        rl_alarm = findViewById(R.id.rl_alarm);
        tv_night_road_cast = (TextView) findViewById(R.id.tv_night_road_cast);
        tv_road_cast = (TextView) findViewById(R.id.tv_road_cast);
        tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        tv_opp_time = (TextView) findViewById(R.id.tv_opp_time);
        tv_address_info = (TextView) findViewById(R.id.tv_address_info);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        ll_bottom_button = findViewById(R.id.ll_bottom_button);
        tv_recommend = findViewById(R.id.tv_recommend);
        tv_service_duration = (TextView) findViewById(R.id.tv_service_duration);
        tv_service_long = (TextView) findViewById(R.id.tv_service_long);
        tv_left_blue_btn = (TextView) findViewById(R.id.tv_left_blue_btn);
        ll_is_quick = findViewById(R.id.ll_is_quick);
        tv_get_order_limit_time = (TextView) findViewById(R.id.tv_get_order_limit_time);
        tv_pay_text = (TextView) findViewById(R.id.tv_pay_text);
        ll_night_layout = findViewById(R.id.ll_night_layout);


        tv_call_tech = (TextView) findViewById(R.id.tv_call_tech);
        tv_back_money = (TextView) findViewById(R.id.tv_back_money);

        tv_change_service = (TextView) findViewById(R.id.tv_change_service);

        lv_order_info = (ListView) findViewById(R.id.lv_order_info);
        lv_change_info = (ListView) findViewById(R.id.lv_change_info);
        ll_change_info = (LinearLayout) findViewById(R.id.ll_change_info);

        tv_count = (TextView) findViewById(R.id.tv_count);

        rv_project_list = (RecyclerView) findViewById(R.id.rv_project_list);
        // The list needs a vertical LinearLayoutManager before updateUI sets the step adapter on
        // it.
        rv_project_list.setLayoutManager(new LinearLayoutManager(mActivity));

        // The location text and the location icon share one case in onClick. updateUI shows them
        // only in state 3.
        findViewById(R.id.tv_master_location).setOnClickListener(this);
        findViewById(R.id.iv_master_location).setOnClickListener(this);
        findViewById(R.id.rl_alarm).setOnClickListener(this);
        LinearLayout ll_k_contact = (LinearLayout) findViewById(R.id.ll_k_contact);
        // Starts hidden. Only the state-4 branch of updateUI sets it visible. The branch for
        // states below 4 changes its text and background without touching visibility.
        tv_left_blue_btn.setVisibility(View.GONE);
        ll_k_contact.setOnClickListener(this);
        findViewById(R.id.tv_left_blue_btn).setOnClickListener(this);
        tv_back_money.setOnClickListener(this);
        findViewById(R.id.tv_recommend).setOnClickListener(this);
        findViewById(R.id.tv_tui_info).setOnClickListener(this);
        findViewById(R.id.ll_2_product_detail).setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_change_service.setOnClickListener(this);
        Intent intent = getIntent();
        // Every request in this screen posts this value as orderId.
        id = intent.getStringExtra("id");
        // Pull-to-refresh waits 1000 ms on the shared MyApplication.handler, then queues the
        // reload. It closes the refresh indicator right away instead of waiting for the reply.
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }
        }, false);
    }


    @Override
    public void initData() {
        // A reply code of 100 replaces orderDetail and redraws through updateUI; any other code
        // shows the server message. Because updateUI runs inside this try, an exception thrown
        // while drawing, such as a number that fails to parse, is caught and printed here. The
        // rest of the screen then stays as the previous render left it.
        Request<String> request = NoHttp.createStringRequest(Api.orderDetail, RequestMethod.POST);
        request.add("orderId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // ParseProtocol.parseOrderDetail turns the data object into the OrderItem
                        // that all later code reads.
                        JSONObject object = jsonObject.getJSONObject("data");
                        orderDetail = ParseProtocol.parseOrderDetail(object);
                        updateUI();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    //更新UI
    private void updateUI() {
        // Sets tv_recommend and a first value for tv_call_tech. The block for states 3 and 4
        // further down sets tv_call_tech again, so that later block decides in every case except a
        // parse failure in state 3.
        getHuaweiVerify();
        // When isOwn is false the fee line is shown, e.g. projectPrice "50" gives 项目费50元.
        tv_project_item_description.setVisibility(orderDetail.isOwn ? View.GONE : View.VISIBLE);
        if (!orderDetail.isOwn) {
            tv_project_item_description.setText("项目费" + orderDetail.projectPrice + "元");
        }
        // The "show" extra stays on the intent, so this add-time prompt appears on every redraw,
        // including refreshes and event-driven reloads. Confirming it (action 1) asks
        // MainActivity.activity to load the order's product.
        if (getIntent().getBooleanExtra("show", false)) {
            Sure2DeleteDialog addClockDialog = new Sure2DeleteDialog(mActivity, "您的订单服务时间到了是否要加钟？", new DialogCallback() {
                @Override
                public void onCallBack(int action, Object... paramVarArgs) {
                    if (action == 1) {
                        //加钟
                        MainActivity.activity.getDetail(orderDetail.productId);
                    }
                }
            });
            addClockDialog.showDialog();
        }
        // Service change is offered in states 3 and 4, the acceptance-wait panel only in state 2,
        // and the refund entry in every state below 5, including -1 and 0.
        tv_change_service.setVisibility((orderDetail.orderState == 4 || orderDetail.orderState == 3) ? View.VISIBLE : View.GONE);
        ll_wait_receive_order.setVisibility(orderDetail.orderState == 2 ? View.VISIBLE : View.GONE);
        tv_back_money.setVisibility((orderDetail.orderState >= 5) ? View.GONE : View.VISIBLE);
        MyUtils.log("展示服务详情数量" + orderDetail.productCount);
        tv_count.setText("×" + orderDetail.productCount);
        // Asks the user to confirm the start when the server sets isServerStart to 1 on an order
        // still in state 3. The null-or-not-showing check keeps a single dialog across redraws.
        if (orderDetail.isServerStart == 1 && orderDetail.orderState == 3) {
            if (sure2DeleteDialog == null || !sure2DeleteDialog.isShowing()) {
                sure2DeleteDialog = new Sure2DeleteDialog(mActivity, "需要您确认是否开始服务？",
                        new DialogCallback() {
                            @Override
                            public void onCallBack(int action, Object... paramVarArgs) {
                                if (action == 1) {
                                    agreeStartService(1);
                                }
                            }
                        });
                // Declining goes through this separate cancel callback and sends flag 0, so the
                // server learns the answer in both cases. Confirming sends flag 1.
                sure2DeleteDialog.cancel = new DialogCallback() {
                    @Override
                    public void onCallBack(int action, Object... paramVarArgs) {
                        agreeStartService(0);
                    }
                };
                sure2DeleteDialog.showDialog();
            }
        }

        if (orderDetail.orderState >= 3) {
            switch (orderDetail.orderState) {
                case 3:

                    break;
                case 4:

                    break;

            }
        }
        // State 2 fetches the time limit and lets getDirectOrderTime start the acceptance
        // countdown. Any other state drops a queued tick, so that countdown stops even before the
        // handler's own state check.
        if (orderDetail.orderState == 2) {
            getDirectOrderTime();
        } else {
            clockDownHandler.removeMessages(1);
        }

        // Refund orders (state 7) show the after-sale panel. afterSaleState values 0 to 3 map to
        // not applied, applying, succeeded and failed; any other value leaves the previous text.
        if (orderDetail.orderState == 7) {
            ll_tui_status.setVisibility(View.VISIBLE);
            tv_tui_info.setVisibility(View.VISIBLE);
            tv_tui_info.setOnClickListener(this);
            switch (orderDetail.afterSaleState) {
                case 0:
                    tv_back_status.setText("未申请退款");
                    break;
                case 1:
                    tv_back_status.setText("退款申请中");
                    break;
                case 2:
                    tv_back_status.setText("退款成功");
                    break;
                case 3:
                    tv_back_status.setText("退款失败");
                    break;
            }
        } else {
            ll_tui_status.setVisibility(View.GONE);
        }
        // waiterHours is shown with a minutes label and is also the figure calcServiceClockDown
        // multiplies by 60.
        tv_service_duration.setText("服务时长" + orderDetail.waiterHours + "分钟");
        tv_service_long.setText("/" + orderDetail.serverDuration + "分钟");

        JustGlide.justGlide(mActivity, orderDetail.avatar, iv_avatar);
        tv_nickname.setText(orderDetail.nickNames);
        // Both the avatar and the nickname open the technician page for waiterId through onClick.
        iv_avatar.setOnClickListener(this);
        tv_nickname.setOnClickListener(this);

        // The alarm row and its label are hidden on every redraw, whatever the state.
        rl_alarm.setVisibility(View.GONE);
        tv_alarm.setVisibility(View.GONE);
        // In service (state 4) the remaining-time countdown starts and the step list is filled
        // from orderDetail.steps with firstShow off. Tapping any step opens the product detail,
        // not a page for that step.
        if (orderDetail.orderState == 4) {
            tv_service_clock_down.setVisibility(View.VISIBLE);
            rv_project_list.setVisibility(View.VISIBLE);
            calcServiceClockDown();
            BigProjectItemAdapter bigProjectItemAdapter = new BigProjectItemAdapter(orderDetail.steps);
            bigProjectItemAdapter.firstShow = false;
            rv_project_list.setAdapter(bigProjectItemAdapter);
            bigProjectItemAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    startActivity(new Intent(mActivity, ServiceDetailActivity.class).putExtra("id", orderDetail.productId));
                }
            });
        } else {
            tv_service_clock_down.setVisibility(View.GONE);
            rv_project_list.setVisibility(View.GONE);
        }
        // The technician's location is offered only while the order waits for service (state 3).
        tv_master_location.setVisibility(orderDetail.orderState == 3 ? View.VISIBLE : View.GONE);
        iv_master_location.setVisibility(orderDetail.orderState == 3 ? View.VISIBLE : View.GONE);

        // coverImage may be a JSON array or a single URL. Text containing "[" is parsed as an
        // array and the url of its first object is loaded, e.g. [{"url":"a.jpg"}] loads a.jpg. An
        // empty array loads nothing, and a malformed one is only printed.
        String coverImage = orderDetail.coverImage;
        if (!TextUtils.isEmpty(coverImage)) {
            if (coverImage.contains("[")) {
                try {
                    JSONArray jsonArray = new JSONArray(coverImage);
                    if (jsonArray.length() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        String url = object.optString("url");
                        JustGlide.justGlide(mActivity, url, iv_image);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                JustGlide.justGlide(mActivity, coverImage, iv_image);

            }
        }

        tv_product_name.setText(orderDetail.productName);

        // The price is split between two views, e.g. "128.5" gives "128" and the fraction 0.5
        // passed to get2PointNo0. A value that does not parse throws out of updateUI, and the
        // remaining views are not updated.
        float price = Float.parseFloat(orderDetail.productPrice);
        tv_price_int.setText(String.valueOf((int) price));
        tv_price_float.setText(MyUtils.get2PointNo0(price - (int) price));

        // The night fee row appears only when carAmount is non-empty and parses to a nonzero
        // value. For example "" or "0" hides it, and "20" shows ¥20.
        if (TextUtils.isEmpty(orderDetail.carAmount)) {
            ll_night_layout.setVisibility(View.GONE);
        } else {
            float nightCarAmount = Float.parseFloat(orderDetail.carAmount);
            if (nightCarAmount == 0) {
                ll_night_layout.setVisibility(View.GONE);
            } else {
                ll_night_layout.setVisibility(View.VISIBLE);
                tv_night_road_cast.setText("¥" + orderDetail.carAmount);
            }
        }
        tv_road_cast.setText("¥" + orderDetail.freightAmount);

        // Unpaid orders (state 1) show the amount due from payAmount. Every other state shows
        // paidAmount under the plain paid label.
        if (orderDetail.orderState == 1) {
            tv_pay_text.setText(orderDetail.orderState == 0 ? "支付金额：" : "待支付金额：");
            tv_pay_money.setText("¥" + orderDetail.payAmount);
        } else {
            tv_pay_text.setText("支付金额：");
            tv_pay_money.setText("¥" + orderDetail.paidAmount);
        }
        tv_opp_time.setText(orderDetail.appointmentTimes);
        tv_address_info.setText(orderDetail.receiveAddressInfo + "\n" + orderDetail.otherInfo);
        // Tapping the address offers to call receiveMobile after a confirmation. With an empty
        // number the tap does nothing.
        tv_address_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(orderDetail.receiveMobile)) {
                    Sure2DeleteDialog sure2DeleteDialog = new Sure2DeleteDialog(mActivity, "拨打号码：" + orderDetail.receiveMobile, new DialogCallback() {
                        @Override
                        public void onCallBack(int action, Object... paramVarArgs) {
                            if (action == 1) {
                                AtyUtils.callPhone(mActivity, orderDetail.receiveMobile);
                            }
                        }
                    });
                    sure2DeleteDialog.showDialog();

                }
            }
        });
        // The info list always starts with the order number and order time. States 2 to 6 add the
        // payment time and method, state 4 and up adds the service start, and state 5 and up adds
        // the service end.
        List<InfoBean> infos = new ArrayList<>();
        infos.add(new InfoBean("订单编号", orderDetail.orderNo));
        infos.add(new InfoBean("下单时间", orderDetail.downTimes));
        if (orderDetail.orderState > 1 && orderDetail.orderState < 7) {
            infos.add(new InfoBean("支付时间", orderDetail.payTime));
            // Only the three known payType codes add a method row; any other value adds none.
            if (orderDetail.payType.equals("wxPay")) {
                infos.add(new InfoBean("支付方式", "微信"));
            } else if (orderDetail.payType.equals("aliPay")) {
                infos.add(new InfoBean("支付方式", "支付宝"));
            } else if (orderDetail.payType.equals("unionPay")) {
                infos.add(new InfoBean("支付方式", "银联"));
            }
            if (orderDetail.orderState >= 4) {
                infos.add(new InfoBean("服务开始时间", orderDetail.serverStartTime));
                if (orderDetail.orderState >= 5) {
                    infos.add(new InfoBean("服务结束时间", orderDetail.serverEndTime));
                }
            }
        }
        // The pay button shows only for unpaid orders (state 1), and the bottom button group only
        // for completed orders (state 5).
        tv_pay.setVisibility(orderDetail.orderState == 1 ? View.VISIBLE : View.GONE);
        ll_bottom_button.setVisibility(orderDetail.orderState == 5 ? View.VISIBLE : View.GONE);
        // In service, the left button shows a disabled grey waiting label once isServerEnd is set.
        // Before that it is an enabled end-early button, which onClick routes to
        // OverServiceActivity.
        if (orderDetail.orderState == 4) {
            if (orderDetail.isServerEnd) {
                tv_left_blue_btn.setVisibility(View.VISIBLE);
                tv_left_blue_btn.setText("等待技师确认");
                tv_left_blue_btn.setEnabled(false);
                tv_left_blue_btn.setBackgroundResource(R.drawable.grey_round);
            } else {
                tv_left_blue_btn.setVisibility(View.VISIBLE);
                tv_left_blue_btn.setText("提前结束");
                tv_left_blue_btn.setBackgroundResource(R.drawable.connect_bg);
                tv_left_blue_btn.setEnabled(true);
            }

        } else if (orderDetail.orderState >= 5) {
            tv_left_blue_btn.setVisibility(View.GONE);
        } else {
            // Below state 4 the button becomes the chat button for techRongId. Its visibility is
            // left as initViews or an earlier state-4 render set it.
            tv_left_blue_btn.setText("联系服务人员");
            tv_left_blue_btn.setBackgroundResource(R.drawable.connect_bg);
            tv_left_blue_btn.setEnabled(true);
        }
        // Only states 3 and 4 keep the phone button. A tap always asks for confirmation before
        // dialling techMobile.
        if (orderDetail.orderState == 3 || orderDetail.orderState == 4) {
            if (orderDetail.orderState == 3) {
                try {
                    // In state 3 the button shows once the appointment value minus now, both taken
                    // from MyUtils.getTodayDateTime, is below 3600. This also holds for
                    // appointments already past, since the difference is then negative.
                    long todayDateTime = MyUtils.getTodayDateTime(MyUtils.getTodayDateTime(), null);
                    long s = MyUtils.getTodayDateTime(orderDetail.appointmentTimes, "yyyy-MM-dd HH:mm");
                    if (s - todayDateTime < 3600) {
                        tv_call_tech.setVisibility(View.VISIBLE);
                    } else {
                        tv_call_tech.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                tv_call_tech.setVisibility(View.VISIBLE);
            }

            tv_call_tech.setText("联系方式");
            tv_call_tech.setBackgroundResource(R.drawable.bg_phone);
            tv_call_tech.setTextColor(getResources().getColor(R.color.themeOrange));
            tv_call_tech.setPadding(WUtils.dp2px(20), WUtils.dp2px(5), WUtils.dp2px(20), WUtils.dp2px(5));
            tv_call_tech.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Sure2DeleteDialog sure2DeleteDialog = new Sure2DeleteDialog(mActivity, "拨打电话?", new DialogCallback() {
                        @Override
                        public void onCallBack(int action, Object... paramVarArgs) {
                            if (action == 1) {
                                AtyUtils.callPhone(mActivity, orderDetail.techMobile);
                            }
                        }
                    });
                    sure2DeleteDialog.setRightText("呼叫");
                    sure2DeleteDialog.showDialog();
                }
            });
        } else {
            tv_call_tech.setVisibility(View.GONE);
        }


        // The title follows orderState from -1 to 7. An unknown state keeps the title set earlier,
        // which at first is the one from onCreateThisActivity.
        switch (orderDetail.orderState) {
            case -1:
                setTitleText("订单已拒绝");
                break;
            case 0:
                setTitleText("已取消");
                break;
            case 1:
                setTitleText("待付款");
                break;
            case 2:
                setTitleText("待接单");
                break;
            case 3:
                setTitleText("待服务");
                break;
            case 4:
                setTitleText("服务中");
                break;
            case 5:
                setTitleText("已完成");
                break;
            case 6:
                setTitleText("已评价");
                break;
            case 7:
                setTitleText("退款订单");
                break;
        }

        // The note row is added after all state rows, so it is always last.
        infos.add(new InfoBean("订单备注", orderDetail.leaveMsg));
        OrderInfoAdapter orderInfoAdapter = new OrderInfoAdapter(mActivity, infos);
        lv_order_info.setAdapter(orderInfoAdapter);


        // The change section appears only when changeTime is set.
        if (TextUtils.isEmpty(orderDetail.changeTime)) {
            ll_change_info.setVisibility(View.GONE);
        } else {
            ll_change_info.setVisibility(View.VISIBLE);
            List<InfoBean> changeInfos = new ArrayList<>();
            changeInfos.add(new InfoBean("变更时间", orderDetail.changeTime));
            changeInfos.add(new InfoBean("变更前服务", orderDetail.oldproductName));
            changeInfos.add(new InfoBean("变更后服务", orderDetail.productName));
            changeInfos.add(new InfoBean("服务数量", orderDetail.productCount));
            // The extra payment is diffencePrice times changeProductCount, e.g. "12.5" and "2"
            // give "25.0". If either field fails to parse, the exception leaves updateUI.
            changeInfos.add(new InfoBean("变更补交金额", String.valueOf(Float.parseFloat(orderDetail.diffencePrice) * Integer.parseInt(orderDetail.changeProductCount))));

            if (orderDetail.payType.equals("wxPay")) {
                changeInfos.add(new InfoBean("支付方式", "微信"));
            } else if (orderDetail.payType.equals("aliPay")) {
                changeInfos.add(new InfoBean("支付方式", "支付宝"));
            } else if (orderDetail.payType.equals("unionPay")) {
                changeInfos.add(new InfoBean("支付方式", "银联"));
            }
            OrderInfoAdapter changeInfoAdapter = new OrderInfoAdapter(mActivity, changeInfos);
            lv_change_info.setAdapter(changeInfoAdapter);
        }


        // The quick-order marker needs both isQuick and a positive quickHours.
        if (orderDetail.isQuick && orderDetail.quickHours > 0) {
            ll_is_quick.setVisibility(View.VISIBLE);
        } else {
            ll_is_quick.setVisibility(View.GONE);
        }
    }

    private void getHuaweiVerify() {
        // The flag is read from preferences under that key, with "1" as the default. When it
        // equals "1", the recommend button stays hidden and this method does not show the state-4
        // phone button.
        boolean pass_state = SpUtils.getString(mActivity, "华为应用市场审核状态", "1").equals("1");
        // tv_recommend shows only for completed orders (state 5) while the flag is not "1".
        if (orderDetail != null)
            tv_recommend.setVisibility((orderDetail.orderState == 5 && !pass_state) ? View.VISIBLE : View.GONE);
        try {
            long todayDateTime = MyUtils.getTodayDateTime(MyUtils.getTodayDateTime(), null);
            long s = MyUtils.getTodayDateTime(orderDetail.appointmentTimes, "yyyy-MM-dd HH:mm");
            tv_call_tech.setVisibility(((orderDetail.orderState == 4 && !pass_state) || (orderDetail.orderState == 3 && s - todayDateTime < 3600)) ? View.VISIBLE : View.GONE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the acceptance time limit (flag 2). On success it stores parValue, writes the
     * auto-cancel notice and starts the countdown, so calcClockDown never runs before
     * directOrderTime is set. On a non-100 code the countdown does not start at all.
     */
    private void getDirectOrderTime() {
        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        request.add("flag", 2);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        directOrderTime = object.getString("parValue");
                        // The notice is written once per fetch. From then on calcClockDown owns
                        // the countdown view.
                        tv_get_order_limit_time.setText(directOrderTime + "分钟内服务人员未接单，订单自动取消...");
                        calcClockDown();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * The remaining time is the order time plus the limit times 60, minus now, clamped at zero.
     * For example, a limit of "15" gives 900; with an order value of 1000 and a now of 1500 the
     * result is 400, shown as 06:40.
     */
    private void calcClockDown() {
        try {
            int todayDateTime = (int) MyUtils.getTodayDateTime(MyUtils.getTodayDateTime(), null);
            // The order time must match yyyy-MM-dd HH:mm:ss. A mismatch raises ParseException,
            // which skips the display but still queues the next tick below.
            int paySuccessTime = (int) MyUtils.getTodayDateTime(orderDetail.downTimes, "yyyy-MM-dd HH:mm:ss");
            // This parse sits outside the ParseException catch, so directOrderTime must be a valid
            // integer string.
            int timeLimit = Integer.parseInt(directOrderTime) * 60;
            int clockDown = paySuccessTime + timeLimit - todayDateTime;
            if (clockDown < 0) {
                clockDown = 0;
            }
            // The quotient and remainder by 60 fill the two displayed fields, and values under 10
            // get a leading zero, e.g. 65 gives 01:05.
            int hours = clockDown / 60;
            int minute = clockDown % 60;
            String shour = "";
            String smi = "";
            if (hours < 10) {
                shour = "0" + hours;
            } else {
                shour = String.valueOf(hours);
            }
            if (minute < 10) {
                smi = "0" + minute;
            } else {
                smi = String.valueOf(minute);
            }
            // At zero the timeout text is shown and the method returns before scheduling, so the
            // countdown loop ends here.
            if (clockDown <= 0) {
                tv_clock_down.setText("接单倒计时：已超时");
                return;
            }
            tv_clock_down.setText("接单倒计时：" + shour + ":" + smi);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        // Queues the next tick in 1000 ms. handleMessage reruns this only while the order is still
        // in state 2.
        clockDownHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Set once the end-approaching prompt has shown, so the prompt fires at most once per activity
     * instance.
     */
    private boolean showNotice;

    /**
     * Uses the same countdown scheme as calcClockDown, but starts from serverStartTime plus
     * waiterHours times 60; e.g. waiterHours "90" adds 5400. It also plays a sound and shows an
     * add-time prompt when the remainder is between 299 and 301.
     */
    private void calcServiceClockDown() {
        try {
            long todayDateTime = MyUtils.getTodayDateTime(MyUtils.getTodayDateTime(), null);
            long paySuccessTime = MyUtils.getTodayDateTime(orderDetail.serverStartTime, "yyyy-MM-dd HH:mm:ss");
            long timeLimit = Integer.parseInt(orderDetail.waiterHours) * 60;
            // The long arithmetic is cast to int here; negative results are clamped to 0 just
            // below.
            int clockDown = (int) (paySuccessTime + timeLimit - todayDateTime);
            if (clockDown < 0) {
                clockDown = 0;
            }
            int hours = clockDown / 60;
            int minute = clockDown % 60;
            String shour = "";
            String smi = "";
            if (hours < 10) {
                shour = "0" + hours;
            } else {
                shour = String.valueOf(hours);
            }
            if (minute < 10) {
                smi = "0" + minute;
            } else {
                smi = String.valueOf(minute);
            }
            MyUtils.log("服务倒计时的秒数：：：：：" + clockDown);
            // A three-value window instead of an exact match catches a tick that lands one off.
            // showNotice stops a second prompt while the next tick still falls inside the window.
            if (clockDown <= 301 && clockDown >= 299 && !showNotice) {
                showNotice = true;
                // Both the sound and the add-time action go through the static
                // MainActivity.activity, so that reference must be non-null when this fires.
                MainActivity.activity.playSound(mActivity, R.raw.clock3);
                Sure2DeleteDialog sure2DeleteDialog = new Sure2DeleteDialog(mActivity, "您的订单服务时间到了，\n是否要加钟？", new DialogCallback() {
                    @Override
                    public void onCallBack(int action, Object... paramVarArgs) {
                        // Only action 1 starts the add-time flow for the order's product; other
                        // actions just close the prompt.
                        if (action == 1) {
                            //加钟
                            MainActivity.activity.getDetail(orderDetail.productId);
                        }
                    }
                });
                sure2DeleteDialog.showDialog();
            }
            // Ends the loop without rescheduling once the service time is used up.
            if (clockDown <= 0) {
                tv_service_clock_down.setText("服务倒计时：已结束");
                return;
            }
            tv_service_clock_down.setText("服务倒计时：" + shour + ":" + smi);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        // Queues the next service tick. handleMessage reruns this only while the order is in state
        // 4.
        clockDownHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Holds the change candidates from getServiceList. It is cleared and refilled on each fetch
     * and passed to ChangeServiceDialog as the same list object.
     */
    private List<GoodsItem> datas = new ArrayList<>();


    @Override
    public void onClick(View v) {
        // Every case reads orderDetail, so nothing responds until the first load succeeds.
        if (orderDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_master_location:
            case R.id.iv_master_location:
                // Reloads the order to get current coordinates, replaces orderDetail without
                // redrawing, then opens the map with lat and lon.
                Request<String> request = NoHttp.createStringRequest(Api.orderDetail, RequestMethod.POST);
                request.add("orderId", id);
                CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 100) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                orderDetail = ParseProtocol.parseOrderDetail(object);
                                startActivity(new Intent(mActivity, ShowLocationMapActivity.class).putExtra("lat", orderDetail.lat).putExtra("lng", orderDetail.lon));
                            } else {
                                MyUtils.showToast(mActivity, jsonObject.optString("message"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
                    }
                }, true);
                break;
            case R.id.ll_2_product_detail:
                startActivity(new Intent(mActivity, ServiceDetailActivity.class).putExtra("id", orderDetail.productId));
                break;
            case R.id.iv_avatar:
            case R.id.tv_nickname:
                startActivity(new Intent(mActivity, TechnicianDetailActivity.class).putExtra("id", orderDetail.waiterId));
                break;
            // Opens a private chat with kRongId under the customer-service title; an empty id does
            // nothing.
            case R.id.ll_k_contact:
                //即时通讯
                MyUtils.log("即时通讯kRongId=" + orderDetail.kRongId);
                if (!TextUtils.isEmpty(orderDetail.kRongId)) {
                    RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, orderDetail.kRongId, "客服");
                }
                break;
            // Whatever action the dialog reports, this dials the given number and then posts the
            // alarm request for this order.
            case R.id.rl_alarm:
                Sure2AlarmDialog sure2AlarmDialog = new Sure2AlarmDialog(mActivity, new DialogCallback() {
                    @Override
                    public void onCallBack(int action, final Object... paramVarArgs) {
                        AtyUtils.callPhone(mActivity, "110");
                        alarm();
                    }
                });
                sure2AlarmDialog.showDialog();
                break;
            case R.id.tv_back_money:
                startActivity(new Intent(mActivity, BackMoneyActivity.class).putExtra("id", id));
                break;
            case R.id.tv_change_service:
                getServiceList();
                break;
            // In service, the button opens the end-service screen. Otherwise it opens a private
            // chat with techRongId, titled with the technician's nickname, if that id is set.
            case R.id.tv_left_blue_btn:
                if (orderDetail.orderState == 4) {
                    startActivity(new Intent(mActivity, OverServiceActivity.class).putExtra("id", id));
                } else {
                    //即时通讯
                    if (!TextUtils.isEmpty(orderDetail.techRongId)) {
                        RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, orderDetail.techRongId, orderDetail.nickNames);
                    }
                }
                break;
            case R.id.tv_pay:
                // The order id is saved under pay_order before payNoSelect takes over with the
                // order id and the amount due.
                SpUtils.putData(mActivity, "pay_order", id);
                payNoSelect(orderDetail.orderId, orderDetail.payAmount);
                break;
            case R.id.tv_recommend:
                startActivity(new Intent(mActivity, OrderRecommendActivity.class).putExtra("id", id));
                break;
            case R.id.tv_tui_info:
                startActivity(new Intent(mActivity, BackMoneyInfo2Activity.class).putExtra("id", id));
                break;
        }
    }

    /**
     * Requests the technician's services at the current product price. An empty list shows a
     * message; otherwise action 1 from the dialog passes the chosen GoodsItem as the first vararg
     * to changeService.
     */
    private void getServiceList() {
        Request<String> request = NoHttp.createStringRequest(Api.waiterServer, RequestMethod.POST);
        request.add("userId", orderDetail.waiterId);
        request.add("price", orderDetail.productPrice);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        MyUtils.log("获取服务列表" + response);
                        JSONArray records = object.getJSONArray("records");
                        datas.clear();
                        datas.addAll(ParseProtocol.parseServiceList(records));
                        MyUtils.log("解析完服务列表数据datas=" + datas);
                        MyUtils.log("解析完服务列表数据records=" + records);
                        if (datas.size() == 0) {
                            showMessage("暂无可变更服务");
                        } else {
                            ChangeServiceDialog orderDialog = new ChangeServiceDialog(mActivity, datas);
                            orderDialog.setChangeServiceDialog(new DialogCallback() {
                                @Override
                                public void onCallBack(int action, Object... paramVarArgs) {
                                    if (action == 1) {
                                        GoodsItem[] paramVarArgs1 = (GoodsItem[]) paramVarArgs;
                                        changeService(paramVarArgs1[0]);
                                    }
                                }
                            });
                            orderDialog.showDialog();
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyUtils.log("变更服务弹窗error=" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailed(int what, Response response) {
            }
        }, true);
    }

    /**
     * Requests a switch from the current product to the product of item. An orderStatus of "1" in
     * the reply means an unpaid change order already exists, and its confirm goes straight to
     * payment choice for any action. Otherwise the user confirms the new service, and only action
     * 1 leads to payment choice.
     */
    private void changeService(final GoodsItem item) {
        Request<String> request = NoHttp.createStringRequest(Api.changeService, RequestMethod.POST);
        request.add("orderId", id);
        request.add("productId", orderDetail.productId);
        request.add("newProductId", item.productId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    MyUtils.log("变更服务返回" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // The data field is read as a string and mapped to ChangeServiceBean by
                        // Gson. Its orderId, not this screen's id, is what gets paid.
                        Gson gson = new Gson();
                        ChangeServiceBean changeServiceBean = gson.fromJson(jsonObject.optString("data"), ChangeServiceBean.class);
                        String orderStatus = changeServiceBean.getOrderStatus();
                        if ("1".equals(orderStatus)) {
                            //去支付
                            final SureChangeServiceDialog sureChangeServiceDialog = new SureChangeServiceDialog(mActivity, "有未支付的变更单,是否前往支付?", changeServiceBean.getPayAmount());
                            sureChangeServiceDialog.setOnSureCallback(new DialogCallback() {
                                @Override
                                public void onCallBack(int action, Object... paramVarArgs) {
                                    // The type chosen in SelectPayDialog becomes payId in pay().
                                    // The dialog's price argument is not used; the server's
                                    // payAmount is sent instead.
                                    new SelectPayDialog(mActivity, (type, price) -> {
                                        pay(changeServiceBean.getOrderId(), String.valueOf(type), changeServiceBean.getPayAmount());
                                    }).showDialog();
                                }
                            });
                            sureChangeServiceDialog.showDialog();
                        } else {
                            //是否变更
                            ChangeServiceBean changeServiceBean2 = gson.fromJson(jsonObject.optString("data"), ChangeServiceBean.class);
                            // The amount is parsed and shown again as a float string, e.g. "30" is
                            // displayed as "30.0". A non-numeric amount jumps to the catch below
                            // and no dialog appears.
                            float payAmount = Float.parseFloat(changeServiceBean2.getPayAmount());
                            final SureChangeServiceDialog sureChangeServiceDialog = new SureChangeServiceDialog(mActivity, "是否确认将服务变更为" + item.productName + "?", payAmount + "");
                            sureChangeServiceDialog.setOnSureCallback(new DialogCallback() {
                                @Override
                                public void onCallBack(int action, Object... paramVarArgs) {
                                    if (action == 1) {
                                        new SelectPayDialog(mActivity, (type, price) -> {
                                            pay(changeServiceBean2.getOrderId(), String.valueOf(type), changeServiceBean2.getPayAmount());
                                        }).showDialog();
                                    }
                                }
                            });
                            sureChangeServiceDialog.showDialog();
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Creates a payment for the change order through orderPayHandler, with orderEntity
     * ChangeOrder. Type "1" launches Alipay with the returned aliPayInfo and type "3" launches
     * WeChat Pay with the returned fields. Any other type gets no client action after a successful
     * reply.
     */
    protected void pay(final String orderId, final String type, final String money) {

        Request<String> request = NoHttp.createStringRequest(Api.appPay, RequestMethod.POST);
        request.add("handlerName", "orderPayHandler");
        request.add("busId", orderId);
        request.add("payId", type);
        request.add("orderEntity", "ChangeOrder");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // type is the string form of the SelectPayDialog choice, so the cases
                        // compare strings.
                        switch (type) {
                            case "1":
                                JSONObject data = jsonObject.optJSONObject("data");
                                String aliPayInfo = data.optString("aliPayInfo");
                                AliPayV2 aliPayV2 = new AliPayV2(mActivity);
                                aliPayV2.setOnAliPayV2ResultListener(new AliPayV2.OnAliPayV2ResultListener() {
                                    @Override
                                    public void aliPayV2Success() {
                                        // On success the paid amount is stored, the result screen
                                        // opens and event 7 is posted, which makes onOrderChange
                                        // reload this order.
                                        SpUtils.putData(mActivity, "pay_amount", money);
                                        showMessage("订单支付成功！");
                                        startNewActivity(PayResultActivity.class);
                                        EventBus.getDefault().post(new MessageEvent(7));
                                    }

                                    @Override
                                    public void aliPayV2Failed() {
                                        showMessage("订单支付失败！");
                                        // Event 8 signals failure; onOrderChange here does not
                                        // react to it.
                                        EventBus.getDefault().post(new MessageEvent(8));
                                    }
                                });
                                aliPayV2.payV2(aliPayInfo);
                                break;
                            case "3":
                                String data2 = jsonObject.optString("data");
                                MyUtils.log(data2);
                                JSONObject jo3 = new JSONObject(data2);
                                // APP_ID and PARTNER_ID are static fields set from this reply
                                // before WeixinPay runs. The outcome of the WeChat payment is not
                                // handled in this method.
                                WXPayHttp.APP_ID = jo3.optString("appid");
                                WXPayHttp.PARTNER_ID = jo3.optString("partnerid");
                                Map<String, String> map = new HashMap<>();
                                map.put("prepayid", jo3.optString("prepayid"));
                                map.put("nonceStr", jo3.optString("noncestr"));
                                map.put("timeStamp", jo3.optString("timestamp"));
                                map.put("sign", jo3.optString("sign"));
                                WXPayHttp.getInstance().setBody("星河订单");
                                WXPayHttp.getInstance().WeixinPay(mActivity, map);
                                break;
                        }
                    } else {
                        // A non-100 payment reply is reported as a failure with event 8 and the
                        // server message.
                        EventBus.getDefault().post(new MessageEvent(8));
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    /**
     * Sends the alarm for this order with flag 0. Only a non-100 reply is reported to the user.
     */
    private void alarm() {
        Request<String> request = NoHttp.createStringRequest(Api.police, RequestMethod.POST);
        request.add("orderId", id);
        request.add("flag", 0);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") != 100) {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Reports the user's answer to the start prompt: flag 1 agrees and 0 declines.
     */
    private void agreeStartService(final int type) {
        Request<String> request = NoHttp.createStringRequest(Api.startServer, RequestMethod.POST);
        request.add("orderId", id);
        request.add("flag", type);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The server message is shown whatever the code. Only an agreed, successful
                    // call posts event 9, which reloads this screen.
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
                        if (type == 1) {
                            EventBus.getDefault().post(new MessageEvent(9));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Stops both countdown loops so no tick touches views after destruction, dismisses the start
     * prompt, and unregisters from EventBus to match the register in onCreateThisActivity.
     */
    @Override
    protected void onDestroy() {
        clockDownHandler.removeMessages(1);
        clockDownHandler.removeMessages(2);
        if (sure2DeleteDialog != null) {
            sure2DeleteDialog.dismissDialog();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
