/*
 * Runs the order-placing screen for one service item handed in through the intent, from showing it
 * to submitting the order and starting payment. initData reads the GoodsItem, fills the product
 * and provider views, and starts three requests: balance (getUserInfo), default address and time
 * (getDefaultOrder), and the fee chain (getNightPrice, then getRoadPrice). Those feed the shared
 * fields addressId, lat/lon, parTimePrice and justRoadPrice, which calcTotalPrice turns into the
 * displayed total. Address, service, remark and time pickers report back through onActivityResult,
 * which refetches fees and reruns checkOrderPermission. The submit button needs an address, a time
 * and a passing permission check before confirmOrder posts the order and hands the server's amount
 * to pay. initData uses views found in initViews, so initViews has to run first.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.VerifyIdActivity;
import cn.selbelor.hongtaiyang.activity.mine.MyAddressListActivity;
import cn.selbelor.hongtaiyang.activity.order.ReserveTimeActivity;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.PickerUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import com.bigkoo.pickerview.view.TimePickerView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 下单的界面
 */


public class OrderOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_avatar;
    private ImageView iv_quick;
    private TextView tv_nickname;
    private TextView tv_quick;
    private ImageView iv_image;

    private TextView tv_product_name;
    private TextView tv_price_int;
    private TextView tv_price_float;
    private TextView tv_road_cast;
    private TextView tv_total_price_1;
    private TextView tv_total_price;

    private TextView tv_my_commission;
    /**
     * Balance string from getUserInfo, shown in tv_my_commission and copied to shared preferences
     * under "userAmount"; stays "0" until that request succeeds.
     */
    private String userAmount = "0";

    private TextView tv_beizhu;
    /**
     * Note text returned by AddHealthMarkActivity (request 19), sent back to it when reopened and
     * sent to the server as leaveMsg.
     */
    private String remark = "";

    private TextView tv_product_duration;
    private TextView tv_project_item_description;

    private ImageView iv_ali;
    private ImageView iv_wx;
    private ImageView iv_bc;

    /**
     * Payment choice set by select: 1 for the Alipay row, 3 for the WeChat row, 4 for the balance
     * row; confirmOrder sends "aliPay" for 1, "wxPay" for 3 and "balance" for anything else.
     */
    private int payType = 1;

    private TextView tv_count;
    private ImageView iv_reduce;
    private ImageView iv_add;

    private TextView tv_name_mobile;
    private TextView tv_address_desc;
    private TextView tv_night_road_cast;

    /**
     * Current service address; empty or null means none, and then getNightPrice and
     * checkOrderPermission return early and the order button refuses to submit.
     */
    private String addressId;
    private TextView tv_order_time_value;
    /**
     * Night surcharge from getNightPrice; when it is above zero the road fee is kept at 0, so the
     * total carries either this fee or justRoadPrice, not both.
     */
    private double parTimePrice;
    /**
     * Road fee from getRoadPrice, reset to 0 each time a night-price response arrives.
     */
    private double justRoadPrice;
    private ImageView iv_tech_cantact;
    private int starTime;
    private int endTime;
    private Date cacheDate;
    private PickerUtils pickerUtils;
    private TimePickerView selectTimeDialog;

    /**
     * Registers with EventBus here and unregisters in onDestroy, so address-change events reach
     * onChangeAddress only while this screen exists; payType starts at 1, the Alipay option.
     */
    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_order_order);
        setTitlePadding();
        EventBus.getDefault().register(this);
        payType = 1;
    }

    /**
     * Runs on the main thread because it changes views. For type -1 it reacts only when the
     * event's content equals the chosen addressId: it clears the address, blocks ordering and
     * reloads the server default through getDefaultOrder. Types 7 and 8 close the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeAddress(MessageEvent event) {
        switch (event.type) {
            case -1:
                if (!TextUtils.isEmpty(addressId) && addressId.equals(event.content)) {
                    //当前选中的地址被删除
                    tv_name_mobile.setVisibility(View.GONE);
                    tv_name_mobile.setText("");
                    tv_address_desc.setText("请添加位置信息");
                    addressId = "";
                    // Blocks submit until a new address passes checkOrderPermission;
                    // getDefaultOrder only reruns that check when the server returns a default
                    // address.
                    canOrderTheOrder = false;
                    getDefaultOrder();
                }
                break;
            case 7:
            case 8:
                finish();
                break;
        }
    }

    /**
     * Null only when the intent has no "data" extra. confirmOrder, getRoadPrice,
     * checkOrderPermission and the time row read it without a null check, so they depend on it
     * being set.
     */
    private GoodsItem goodsItem;

    @Override
    public void initViews() {
        tv_address_desc = (TextView) findViewById(R.id.tv_address_desc);
        tv_name_mobile = (TextView) findViewById(R.id.tv_name_mobile);
        tv_night_road_cast = (TextView) findViewById(R.id.tv_night_road_cast);
        tv_order_time_value = (TextView) findViewById(R.id.tv_order_time_value);

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        iv_quick = (ImageView) findViewById(R.id.iv_quick);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_quick = (TextView) findViewById(R.id.tv_quick);
        iv_image = (ImageView) findViewById(R.id.iv_image);

        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_price_int = (TextView) findViewById(R.id.tv_price_int);
        tv_price_float = (TextView) findViewById(R.id.tv_price_float);
        tv_road_cast = (TextView) findViewById(R.id.tv_road_cast);
        tv_total_price_1 = (TextView) findViewById(R.id.tv_total_price_1);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);

        tv_my_commission = (TextView) findViewById(R.id.tv_my_commission);

        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);


        tv_product_duration = (TextView) findViewById(R.id.tv_product_duration);
        tv_project_item_description = (TextView) findViewById(R.id.tv_project_item_description);

        iv_ali = (ImageView) findViewById(R.id.iv_ali);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_bc = (ImageView) findViewById(R.id.iv_bc);

        tv_count = (TextView) findViewById(R.id.tv_count);
        iv_reduce = (ImageView) findViewById(R.id.iv_reduce);
        iv_add = (ImageView) findViewById(R.id.iv_add);

        findViewById(R.id.ll_select_address_1).setOnClickListener(this);//地址
        findViewById(R.id.ll_ali_pay).setOnClickListener(this);
        findViewById(R.id.ll_wx_pay).setOnClickListener(this);
        findViewById(R.id.ll_bc_pay).setOnClickListener(this);
        findViewById(R.id.ll_add_beizhu).setOnClickListener(this);
        findViewById(R.id.ll_select_order_time).setOnClickListener(this);
        findViewById(R.id.ll_select_goods).setOnClickListener(this);

        findViewById(R.id.iv_tech_cantact).setOnClickListener(this);
        findViewById(R.id.tv_order).setOnClickListener(this);

        iv_reduce.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    @Override
    public void initData() {
        goodsItem = (GoodsItem) this.getIntent().getSerializableExtra("data");
        if (goodsItem == null) return;
        for (int i = 0; i < goodsItem.proRecommend.size(); i++) {
            if (goodsItem.proRecommend.get(i).select) {
                goodsItem.productPrice = goodsItem.proRecommend.get(i).productPrice;
                goodsItem.productName = goodsItem.proRecommend.get(i).productName;
                goodsItem.serverDuration = goodsItem.proRecommend.get(i).serverDuration;
                goodsItem.coverImage = goodsItem.proRecommend.get(i).coverImage;
                break;
            }
        }

        // initGoodsUI needs the copied fields; the three requests after it run independently and
        // each updates its own views when it returns.
        initGoodsUI();
        getUserInfo();
        getDefaultOrder();
    }

    /**
     * Posts to Api.userInfo; on code 100 it reads data.userAmount, stores it in preferences and
     * shows it. A failed request is ignored and the "0" default stays.
     */
    private void getUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("获取信息" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        userAmount = jsonObject.optString("userAmount");
                        SpUtils.getDefaultSharedPreferences(mActivity).edit().putString("userAmount", userAmount).apply();
                        tv_my_commission.setText("我的可用金额" + userAmount + "元");
                        calcLimitPrice();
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

    private TextWatcher textWatcher;

    /**
     * Total = productPrice × count from tv_count + parTimePrice + justRoadPrice. Example: price
     * "99.5", count 2, night 0, road 10 gives 99.5 × 2 + 0 + 10 = 209.0, shown as "¥" plus
     * get2Point(209.0). tv_count must hold an integer, and productPrice must parse as a number, or
     * a NumberFormatException is thrown.
     */
    private void calcTotalPrice() {
        if (goodsItem == null) return;
        int productCount = Integer.parseInt(tv_count.getText().toString());
        double totalPrice = Float.parseFloat(goodsItem.productPrice) * productCount + 0;
        totalPrice += parTimePrice;//加夜间费
        totalPrice += justRoadPrice;//加路费
        MyUtils.log("计算下单金额,goodItem.productPrice=" + goodsItem.productPrice
                + ",parTimePrice=" + parTimePrice + ",justRoadPrice=" + justRoadPrice
                + ",totalPrice=" + totalPrice);
        // Both total views get the same "¥"-prefixed text; the order button later strips the "¥"
        // from tv_total_price to store pay_amount, so this format feeds that value.
        String totalPriceStr = "¥" + MyUtils.get2Point(totalPrice);
        tv_night_road_cast.setText("¥" + MyUtils.get2Point(parTimePrice));
        tv_road_cast.setText("¥" + MyUtils.get2Point(justRoadPrice));
        tv_total_price_1.setText(totalPriceStr);
        tv_total_price.setText(totalPriceStr);
    }

    /**
     * Posts to Api.orderInit. On code 100 it applies the default address, if one exists, and
     * checks the order permission. It then runs checkIsAdd and requests the night fee.
     * data.addressDef and data.parTime are read with getJSONObject, so if either is missing a
     * JSONException is caught and the remaining steps are skipped.
     */
    private void getDefaultOrder() {
        Request<String> request = NoHttp.createStringRequest(Api.orderInit, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");

                        JSONObject addressDef = jsonObject.getJSONObject("addressDef");
                        // An empty addressId means the user has no default address; the "add a
                        // location" prompt and empty addressId are left as they are.
                        if (!TextUtils.isEmpty(addressDef.optString("addressId"))) {//默认地址
                            String userName = addressDef.optString("userName");
                            String mobile = addressDef.optString("mobile");
                            String locateAddress = addressDef.optString("locateAddress");
                            String addressInfo = addressDef.optString("addressInfo");
                            // Coordinates default to 0 when absent, which the service-selection
                            // row treats as "no address chosen".
                            lat = addressDef.optDouble("lat", 0);
                            lon = addressDef.optDouble("lon", 0);

                            tv_name_mobile.setVisibility(View.VISIBLE);
                            tv_name_mobile.setText(userName + "　" + mobile);
                            tv_address_desc.setText(locateAddress + addressInfo);
                            addressId = addressDef.optString("addressId");
                            checkOrderPermission();
                        }
                        JSONObject parTime = jsonObject.getJSONObject("parTime");
                        endTime = parTime.optInt("endTime");
                        starTime = parTime.optInt("starTime");

                        // checkIsAdd fills in the time first, so on the first load in add mode
                        // getNightPrice already has a time to send.
                        checkIsAdd();
                        getNightPrice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Returns without a request if goodsItem, addressId, the appointment time or the provider
     * userId is empty, leaving the previous fees in place. On code 100, data.nightMoney becomes
     * parTimePrice and the road fee is reset. A positive night fee updates the totals directly.
     * Otherwise getRoadPrice is called, and its response recomputes the totals. A failed request
     * only shows a toast.
     */
    private void getNightPrice() {
        MyUtils.log("获取夜间交通费goodsItem=" + goodsItem);
        if (goodsItem == null) return;
        String userId = goodsItem.userId;
        String time = tv_order_time_value.getText().toString().trim();
        if (TextUtils.isEmpty(addressId) || TextUtils.isEmpty(time) || TextUtils.isEmpty(userId)) return;
        Request<String> request = NoHttp.createStringRequest(Api.getNightPrice, RequestMethod.POST);
        request.add("addressId", addressId);
        request.add("appointmentTime", time);
        request.add("userId", userId);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    MyUtils.log("获取夜间交通费11" + response);

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        double roadPrice = jsonObject.optDouble("nightMoney");//获取夜间费
                        parTimePrice = roadPrice;
                        justRoadPrice = 0;
                        if (roadPrice > 0) {//该时间需要加价
                            tv_night_road_cast.setText("¥" + MyUtils.get2Point(parTimePrice));
                            tv_road_cast.setText("¥" + MyUtils.get2Point(justRoadPrice));
                            calcLimitPrice();
                            calcTotalPrice();
                        } else {
                            getRoadPrice();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Runs when the intent extra "add" is 1. It disables the time row and sets the appointment to
     * now plus 3 minutes, formatted "yyyy-MM-dd HH:mm", so 14:58 becomes 15:01 with the date
     * rolling over past midnight. It then recomputes totals and checks order permission. It runs
     * before getNightPrice in getDefaultOrder, so that request already has a time to send.
     */
    private void checkIsAdd() {
        boolean isAdd = getIntent().getIntExtra("add", 0) == 1;
        if (isAdd) {
            findViewById(R.id.ll_select_order_time).setEnabled(false);
            Calendar instance = Calendar.getInstance();
            instance.add(Calendar.MINUTE, 3);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(instance.getTime());
            String hourForm = new SimpleDateFormat("HH", Locale.getDefault()).format(instance.getTime());
            tv_order_time_value.setText(time);
            Integer.parseInt(hourForm);
            tv_night_road_cast.setText("¥" + MyUtils.get2Point(parTimePrice));
            tv_night_road_cast.setText("¥" + MyUtils.get2Point(justRoadPrice));
            calcLimitPrice();
            calcTotalPrice();
            checkOrderPermission();
        }
    }

    /**
     * Posts addressId, productId and the provider userId to Api.expenses. On code 100,
     * data.freightAmount becomes justRoadPrice and both fee labels and totals are refreshed; other
     * codes show the server message. It is only called from getNightPrice, after addressId was
     * checked non-empty.
     */
    private void getRoadPrice() {
        Request<String> request = NoHttp.createStringRequest(Api.expenses, RequestMethod.POST);
        request.add("addressId", addressId);
        request.add("productId", goodsItem.productId);
        request.add("userId", goodsItem.userId);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        double roadPrice = jsonObject.optDouble("freightAmount");//获取路费
                        justRoadPrice = roadPrice;
                        tv_night_road_cast.setText("¥" + MyUtils.get2Point(parTimePrice));
                        tv_road_cast.setText("¥" + MyUtils.get2Point(justRoadPrice));
                        calcLimitPrice();
                        calcTotalPrice();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * Splits the price for display: "128.5" gives an integer part of 128 (the cast truncates) and
     * a remainder of 0.5 passed to get2PointNo0. The quick-service marks follow isQuick, and the
     * project-fee line is hidden when isOwn is true. goodsItem must be non-null and productPrice
     * numeric.
     */
    private void initGoodsUI() {
        tv_quick.setVisibility(goodsItem.isQuick ? View.VISIBLE : View.GONE);
        JustGlide.justGlide(mActivity, goodsItem.coverImage, iv_image);
        tv_product_name.setText(goodsItem.productName);
        tv_product_duration.setText("/" + goodsItem.serverDuration + "分钟");
        float priceLarge = Float.parseFloat(goodsItem.productPrice);
        int price = (int) (priceLarge);
        tv_price_int.setText(String.valueOf(price));
        tv_price_float.setText(MyUtils.get2PointNo0(priceLarge - price));

        tv_project_item_description.setText("项目费" + goodsItem.productPrice + "元");

        JustGlide.justGlide(mActivity, goodsItem.avatar, iv_avatar);
        tv_nickname.setText(goodsItem.nickName);
        iv_quick.setVisibility(goodsItem.isQuick ? View.VISIBLE : View.GONE);
        if (goodsItem.isOwn) {
            tv_project_item_description.setVisibility(View.GONE);
        } else {
            tv_project_item_description.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the soft keyboard before handling any click. The request codes used here (15 address,
     * 17 service, 19 remark) match the branches in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        AtyUtils.closeSoftInput(mActivity);
        switch (v.getId()) {
            case R.id.iv_add:
                // No upper limit on the count; each change recomputes the total at once without a
                // new request.
                int value = Integer.parseInt(tv_count.getText().toString());
                value++;
                tv_count.setText(String.valueOf(value));
                calcTotalPrice();
                break;
            case R.id.iv_reduce:

                value = Integer.parseInt(tv_count.getText().toString());
                // Keeps the count at 1 or more, so the total never drops to zero items.
                if (value == 1) {
                    MyUtils.showToast(mActivity, "不能再减了~");
                    return;
                }
                value--;
                tv_count.setText(String.valueOf(value));
                calcTotalPrice();
                break;
            case R.id.iv_tech_cantact://联系客服
                getKeFuId();
                break;
            case R.id.ll_add_beizhu:
                startActivityForResult(new Intent(mActivity, AddHealthMarkActivity.class)
                        .putExtra("remark", remark), 19);
                break;
            case R.id.ll_ali_pay:
                select(1);
                break;
            case R.id.ll_bc_pay:
                select(4);
                break;
            case R.id.ll_select_address_1:
                startActivityForResult(new Intent(mActivity, MyAddressListActivity.class)
                        .putExtra("need", true), 15);
                break;
            case R.id.ll_select_goods:
                if (TextUtils.isEmpty(tv_order_time_value.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请先选择预约时间");
                    return;
                }
                // A coordinate of exactly 0 is treated as unset; the chosen time goes along as
                // "limit" with the coordinates.
                if (lat == 0 || lon == 0) {
                    MyUtils.showToast(mActivity, "请先选择服务地址");
                    return;
                }
                startActivityForResult(new Intent(mActivity, SearchGoodsActivity.class)
                        .putExtra("need", true).putExtra("lat", lat).putExtra("lon", lon)
                        .putExtra("limit", tv_order_time_value.getText().toString().trim()), 17);
                break;
            case R.id.ll_select_order_time:
                // onActivityResult handles the chosen time under request code 201.
                ReserveTimeActivity.enterThis(mActivity, goodsItem.userId);
                break;
            case R.id.ll_wx_pay:
                select(3);
                break;
            case R.id.tv_order:
                if (TextUtils.isEmpty(addressId)) {
                    MyUtils.showToast(mActivity, "请选择预约地址");
                    return;
                }
                // In add mode this time check is skipped, since checkIsAdd has already filled in
                // the time.
                if (1 != getIntent().getIntExtra("add", 0) && TextUtils.isEmpty(tv_order_time_value.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请选择预约时间");
                    return;
                }
                // canOrderTheOrder and nocanNotice are set by the last checkOrderPermission
                // response, so the message shown is the server's reason.
                if (!canOrderTheOrder) {
                    MyUtils.showToast(mActivity, nocanNotice);
                    return;
                }
                // Example: "¥209.00" is saved as "209.00" under "pay_amount" before the order
                // request goes out.
                SpUtils.putData(mActivity, "pay_amount", tv_total_price.getText().toString().replace("¥", ""));
                confirmOrder();
                break;
        }
    }

    /**
     * This refreshes isAuthen from the server before checkRealName reads it from shared preferences.
     */
    private void checkVerifyId() {
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        // Saves data.isAuthen as a string so checkRealName can read it from shared
                        // preferences right after.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit().putString("isAuthen", jsonObject.optString("isAuthen")).apply();
                        checkRealName();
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
     * Reads the cached isAuthen value: "0" and "3" open VerifyIdActivity with different toasts,
     * "1" shows a please-wait toast, and any other value, including "" when nothing is stored,
     * goes on to confirmOrder.
     */
    private void checkRealName() {
        String accountAuthentication = SpUtils.getString(mActivity, "isAuthen", "");

        if (accountAuthentication.equals("0")) {
            MyUtils.showToast(mActivity, "请先进行实名认证");
            startActivity(new Intent(mActivity, VerifyIdActivity.class));
            return;
        }
        if (accountAuthentication.equals("3")) {
            MyUtils.showToast(mActivity, "认证失败，请重新认证");
            startActivity(new Intent(mActivity, VerifyIdActivity.class));
            return;
        }
        if (accountAuthentication.equals("1")) {
            MyUtils.showToast(mActivity, "请耐心等待认证审核");
            return;
        }

        confirmOrder();
    }

    /**
     * Gets the support account from Api.sales and caches its id, name and avatar in RongIM's user
     * info before opening the private conversation, so the chat can show that name and avatar.
     * Non-100 codes show the server message.
     */
    private void getKeFuId() {
        Request<String> request = NoHttp.createStringRequest(Api.sales, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        String userId = jsonObject.optString("userId");
                        String nickName = jsonObject.optString("nickName");
                        String img = jsonObject.optString("avatar");

                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, nickName, Uri.parse(img)));
                        RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, userId, "客服");
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Builds the Api.downOrder request from the current screen state. payId is the payType number
     * (empty only for 7), discountAmount is always "0", istwo is the "add" extra and productCount
     * is read from tv_count. On code 100 the orderId is saved under "pay_order". The server's
     * payAmount, not the locally shown total, is passed to pay with payType.
     */
    private void confirmOrder() {
        int isAdd = getIntent().getIntExtra("add", 0);
        Request request = NoHttp.createStringRequest(Api.downOrder, RequestMethod.POST);
        request.add("userId", goodsItem.userId);
        request.add("addressId", addressId);//地址 必
        request.add("productId", goodsItem.productId);//项目ID
        request.add("appointmentTime", tv_order_time_value.getText().toString().trim());
        request.add("payId", payType == 7 ? "" : payType + "");
        if (payType == 1) {
            request.add("payType", "aliPay");
        } else if (payType == 3) {
            request.add("payType", "wxPay");
        } else {
            request.add("payType", "balance");
        }
        request.add("discountAmount", "0");
        request.add("leaveMsg", remark);
        request.add("istwo", isAdd);
        request.add("productCount", Integer.parseInt(tv_count.getText().toString()));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");

                        jsonObject.optString("orderNo");
                        String orderId = jsonObject.optString("orderId");
                        SpUtils.putData(mActivity, "pay_order", orderId);
                        String money = jsonObject.optString("payAmount");
                        pay(orderId, money, payType);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void calcLimitPrice() {
    }

    /**
     * Starts true, so ordering is allowed until a check or an address deletion says otherwise; a
     * failed or non-100 check leaves it unchanged.
     */
    private boolean canOrderTheOrder = true;
    private String nocanNotice = "";

    /**
     * Returns early until both an appointment time and an address exist, which is why each picker
     * result calls it again. On code 100, data.isWork equal to "1" allows ordering; any other
     * value stores data.message in nocanNotice and shows it. The callback runs after this
     * synchronized method has returned.
     */
    private synchronized void checkOrderPermission() {
        MyUtils.log("检查是否可以下单1111");
        if (TextUtils.isEmpty(tv_order_time_value.getText().toString().trim()) || TextUtils.isEmpty(addressId))
            return;
        MyUtils.log("检查是否可以下单22222");
        Request<String> request = NoHttp.createStringRequest(Api.checkDownOrder, RequestMethod.POST);
        request.add("userId", goodsItem.userId);
        request.add("addressId", addressId);
        request.add("productId", goodsItem.productId);
        request.add("appointmentTime", tv_order_time_value.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    MyUtils.log("检查是否可以下单" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        String isWork = jsonObject.getString("isWork");
                        canOrderTheOrder = isWork.equals("1");
                        if (!canOrderTheOrder) {
                            nocanNotice = jsonObject.optString("message");
                            MyUtils.showToast(mActivity, nocanNotice);
                            return;
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Set from the default address or the address picker; 0 means no address for the
     * service-selection check.
     */
    private double lat;
    private double lon;

    /**
     * Results without data are ignored, and resultCode is not checked, so any result carrying data
     * is applied. Address (15) and service (17) changes refetch the fees and recheck permission
     * because both depend on the address, product and provider.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        if (requestCode == 15) {
            String name = data.getStringExtra("name");
            String mobile = data.getStringExtra("mobile");
            String address = data.getStringExtra("address");
            addressId = data.getStringExtra("address_id");
            lat = data.getDoubleExtra("lat", 0);
            lon = data.getDoubleExtra("lon", 0);

            tv_name_mobile.setVisibility(View.VISIBLE);
            tv_name_mobile.setText(name + "　" + mobile);
            tv_address_desc.setText(address);
            getNightPrice();
            checkOrderPermission();
        }
        if (requestCode == 17) {
            // Replaces the whole item with the chosen service, so the provider userId and
            // productId used by later requests change too.
            goodsItem = (GoodsItem) data.getSerializableExtra("data");
            MyUtils.log("选择技师和服务后---goodsItem=" + goodsItem);
            initGoodsUI();
            getNightPrice();
            checkOrderPermission();
        }
        if (requestCode == 19) {//备注
            remark = data.getStringExtra("remark");
            tv_beizhu.setText(remark);

        }
        // calcTotalPrice runs at once with the old fees; the getNightPrice response then
        // recomputes with the fee for the new time.
        if (requestCode == 201) {//选择时间
            String time = data.getStringExtra("time");
            tv_order_time_value.setText(time);

            getNightPrice();
            calcLimitPrice();
            calcTotalPrice();

            checkOrderPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateThisActivity so the bus stops delivering events
        // to a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates payType and redraws the three checkboxes so only the matching one shows as selected;
     * select(3) marks only the WeChat row.
     */
    private void select(int index) {
        payType = index;
        iv_ali.setImageResource(payType == 1 ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        iv_wx.setImageResource(payType == 3 ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        iv_bc.setImageResource(payType == 4 ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
    }
}
