/*
 * Drives an order screen for a health service: the user picks an address, a provider's product, an
 * appointment time, a quantity, a payment method and a remark, then submits the order and hands
 * payment to the host activity. Each server reply is JSON in which code 100 means success, and
 * each callback writes shared fields (addressId, goodsItem, fee amounts, isNight,
 * canOrderTheOrder) that later steps read. Loading starts getDefaultOrder and getUserInfo. Each
 * change of address, goods or time re-runs getNightPrice, which may fall through to getRoadPrice,
 * and also checkOrderPermission. Fee replies end by redrawing the totals.
 */
package cn.selbelor.hongtaiyang.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.MyAddressListActivity;
import cn.selbelor.hongtaiyang.activity.order.ReserveTimeActivity;
import cn.selbelor.hongtaiyang.activity.service.AddHealthMarkActivity;
import cn.selbelor.hongtaiyang.activity.service.SearchGoodsActivity;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.BaseFragment;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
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
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * One click listener serves every tappable row; onClick dispatches on the view id.
 */
public class Fragment3 extends BaseFragment implements View.OnClickListener {

    /**
     * Raw balance string from the user-info reply, also saved to shared preferences under
     * "userAmount"; it stays null until that reply arrives.
     */
    private String userAmount;
    private TextWatcher textWatcher;
    private PickerUtils pickerUtils;
    private TimePickerView selectTimeDialog;
    /**
     * An empty string means no address is chosen; the order button, getNightPrice and
     * checkOrderPermission all test for it.
     */
    private String addressId = "";
    /**
     * Sent as leaveMsg with the order; replaced by the result of request code 19.
     */
    private String remark = "";
    private TextView tv_name_mobile;
    private TextView tv_address_desc;
    /**
     * Payment code set by select: 1 for the Alipay row, 3 for the WeChat row, 4 for the third row;
     * confirmOrder sends it as payId and maps it to a payType name.
     */
    private int payType = 1;
    /**
     * Night-window hours read from parTime in the orderInit reply and compared with the
     * appointment hour when a time is picked; optInt leaves them 0 if the keys are missing.
     */
    private int endTime;
    private int starTime;
    /**
     * Coordinates of the chosen address; 0 in either one counts as no address for the goods
     * picker.
     */
    private double lat;
    private double lon;
    private ImageView iv_avatar;
    private ImageView iv_quick;
    private TextView tv_nickname;
    private TextView tv_quick;
    private ImageView iv_image;
    private TextView tv_product_name;
    private TextView tv_price_int;
    private TextView tv_price_float;
    private TextView tv_order_time_value;
    private View ll_goods_layout;
    private TextView tv_project_item_description;
    private ImageView iv_ali;
    private ImageView iv_wx;
    private ImageView iv_bc;
    /**
     * Null until the goods picker returns; the fee, check and total methods return early while it
     * is null.
     */
    private GoodsItem goodsItem;
    private TextView tv_beizhu;
    private TextView tv_road_cast;
    private TextView tv_total_price_1;
    private TextView tv_total_price;
    private ImageView iv_add;
    private ImageView iv_reduce;
    private TextView tv_count;
    private TextView tv_my_commission;
    private TextView tv_night_road_cast;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // Paired with the unregister in onDestroy, so onChangeAddress only receives events between
        // these two calls.
        EventBus.getDefault().register(this);
        return View.inflate(context, R.layout.fragment_3, null);
    }

    private boolean canOrderTheOrder;

    /**
     * Runs on the main thread because it updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeAddress(MessageEvent messageEvent) {
        if (messageEvent.type == -1) {
            // Reacts only when the event names the address currently selected; other ids, and the
            // case where nothing is selected, are ignored.
            if (!TextUtils.isEmpty(addressId) && addressId.equals(messageEvent.content)) {
                tv_name_mobile.setVisibility(View.GONE);
                tv_name_mobile.setText("");
                tv_address_desc.setText("请添加位置信息");
                addressId = "";
                // The earlier permission check applied to the removed address, so ordering is
                // blocked until a new check succeeds.
                canOrderTheOrder = false;
                // Reloads the server default, which may supply a different address and re-run the
                // fee and permission steps.
                getDefaultOrder();
            }
        }

    }

    @Override
    public void initViews(View v) {
        setTitlePadding();
        ((TextView) v.findViewById(R.id.tv_title)).setText("送健康");
        v.findViewById(R.id.iv_back).setVisibility(View.GONE);

        tv_name_mobile = v.findViewById(R.id.tv_name_mobile);
        tv_address_desc = v.findViewById(R.id.tv_address_desc);
        tv_order_time_value = v.findViewById(R.id.tv_order_time_value);
        tv_night_road_cast = v.findViewById(R.id.tv_night_road_cast);
        iv_avatar = v.findViewById(R.id.iv_avatar);
        iv_quick = v.findViewById(R.id.iv_quick);
        tv_nickname = v.findViewById(R.id.tv_nickname);
        tv_quick = v.findViewById(R.id.tv_quick);
        iv_image = v.findViewById(R.id.iv_image);
        tv_product_name = v.findViewById(R.id.tv_product_name);
        tv_price_int = v.findViewById(R.id.tv_price_int);
        tv_price_float = v.findViewById(R.id.tv_price_float);

        tv_road_cast = v.findViewById(R.id.tv_road_cast);
        tv_total_price_1 = v.findViewById(R.id.tv_total_price_1);

        tv_total_price = v.findViewById(R.id.tv_total_price);
        tv_my_commission = v.findViewById(R.id.tv_my_commission);

        ll_goods_layout = v.findViewById(R.id.ll_goods_layout);
        tv_beizhu = v.findViewById(R.id.tv_beizhu);
        tv_project_item_description = v.findViewById(R.id.tv_project_item_description);

        iv_ali = v.findViewById(R.id.iv_ali);
        iv_wx = v.findViewById(R.id.iv_wx);
        iv_bc = v.findViewById(R.id.iv_bc);

        tv_count = v.findViewById(R.id.tv_count);
        iv_reduce = v.findViewById(R.id.iv_reduce);
        iv_add = v.findViewById(R.id.iv_add);

        v.findViewById(R.id.ll_ali_pay).setOnClickListener(this);
        v.findViewById(R.id.ll_wx_pay).setOnClickListener(this);
        v.findViewById(R.id.ll_bc_pay).setOnClickListener(this);
        v.findViewById(R.id.ll_add_beizhu).setOnClickListener(this);
        v.findViewById(R.id.ll_select_address_1).setOnClickListener(this);
        v.findViewById(R.id.ll_select_order_time).setOnClickListener(this);
        v.findViewById(R.id.ll_select_goods).setOnClickListener(this);
        v.findViewById(R.id.iv_contact_custom).setOnClickListener(this);
        v.findViewById(R.id.tv_order).setOnClickListener(this);

        iv_reduce.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The two requests are independent; fee totals still wait for goods to be chosen.
        getDefaultOrder();
        getUserInfo();
    }

    /**
     * Fetches the account balance, stores and shows it, then reruns calcLimitPrice; a failed
     * request does nothing.
     */
    public void getUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("获取信息" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        userAmount = jsonObject.optString("userAmount");
                        SpUtils.getDefaultSharedPreferences(context).edit().putString("userAmount", userAmount).apply();
                        tv_my_commission.setText("我的可用金额" + userAmount + "元");
                        calcLimitPrice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
            }
        }, false);
    }

    /**
     * Adds up the same parts as calcTotalPrice (price times quantity, night fee when isNight, road
     * fee) and compares the sum with the balance.
     */
    private void calcLimitPrice() {
        if (goodsItem == null)
            return;
        MyUtils.log("计算下单金额服务金额 和 账户余额 哪个小,productPrice=" + goodsItem.productPrice + ",parTimePrice=" + parTimePrice + ",justRoadPrice=" + justRoadPrice + ",isNight=" + isNight);
        //小计
        int count = Integer.parseInt(tv_count.getText().toString());
        double total = 0;
        if (goodsItem != null) {
            // The product price string is parsed as a float; a non-numeric price throws
            // NumberFormatException to the caller.
            total += Float.parseFloat(goodsItem.productPrice) * count;
            if (isNight) {
                total += parTimePrice;
            }

            total += justRoadPrice;
            // Compared against the available account balance; the result is not used
            if (!TextUtils.isEmpty(userAmount) && total <= Float.parseFloat(userAmount) && (total - 0.01) != 0) {
                MyUtils.get2Point(total - 0.01);
            }
        }

    }

    /**
     * Example: productPrice "98", quantity 2, isNight true with parTimePrice 30 and justRoadPrice
     * 0 gives 196 + 30 + 0 = 226, which is formatted by get2Point and prefixed with ¥.
     */
    private void calcTotalPrice() {
        if (goodsItem == null)
            return;
        MyUtils.log("计算下单金额,productPrice=" + goodsItem.productPrice + ",parTimePrice=" + parTimePrice + ",justRoadPrice=" + justRoadPrice + ",isNight=" + isNight);
        //小计
        int count = Integer.parseInt(tv_count.getText().toString());
        double total = 0;
        if (goodsItem != null) {
            // The quantity is read back from tv_count, which is the only place the count is kept.
            total += Float.parseFloat(goodsItem.productPrice) * count;
        }
        // The night fee counts only when isNight is true, and only the time-picker result sets
        // isNight, so a nonzero parTimePrice can still be left out.
        if (isNight) {
            total += parTimePrice;
        }
        // This is 0 whenever a night fee applies, because getNightPrice resets it before asking
        // for the road fee.
        total += justRoadPrice;

        String price = "¥" + MyUtils.get2Point(total);

        tv_total_price_1.setText(price);
        // Both total views show the same string.
        tv_total_price.setText(price);
    }


    /**
     * Fee state: justRoadPrice comes from freightAmount in the expenses reply, parTimePrice from
     * nightMoney in the getNightPrice reply, and isNight from the picked hour.
     */
    private double justRoadPrice;
    private boolean isNight;
    private double parTimePrice;

    /**
     * Loads the default address and the night window. Any address it finds replaces the current
     * one and triggers a permission check, and the fee request follows.
     */
    private void getDefaultOrder() {
        Request<String> request = NoHttp.createStringRequest(Api.orderInit, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        // getJSONObject throws if addressDef is missing, which also skips reading
                        // parTime below.
                        JSONObject addressDef = jsonObject.getJSONObject("addressDef");
                        // An empty addressId in the default means there is no default, and the
                        // current selection is left unchanged.
                        if (!TextUtils.isEmpty(addressDef.optString("addressId"))) {
                            String name = addressDef.optString("userName");
                            String mobile = addressDef.optString("mobile");
                            String address = addressDef.optString("locateAddress");
                            String address2 = addressDef.optString("addressInfo");
                            lat = addressDef.optDouble("lat", 0);
                            lon = addressDef.optDouble("lon", 0);
                            tv_name_mobile.setVisibility(View.VISIBLE);
                            tv_name_mobile.setText(name + "　" + mobile);
                            tv_address_desc.setText(address + address2);
                            addressId = addressDef.optString("addressId");

                            // This sends nothing while goods or time are unset.
                            checkOrderPermission();

                        }

                        JSONObject parTime = jsonObject.getJSONObject("parTime");
                        endTime = parTime.optInt("endTime");
                        starTime = parTime.optInt("starTime");

                        // Returns at once until goods, address and time are all present.
                        getNightPrice();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Asks for the night fee for the chosen address, time and provider. Without a night fee it
     * asks for the road fee instead, so at most one of the two fees is nonzero after a reply.
     */
    private void getNightPrice() {
        MyUtils.log("获取夜间交通费goodsItem=" + goodsItem);
        if (goodsItem == null) {
            return;
        }

        String userId = goodsItem.userId;
        String dateTime = tv_order_time_value.getText().toString().trim();
        // All three inputs are required; a missing one sends no request and leaves the old fees in
        // place.
        if (TextUtils.isEmpty(addressId) || TextUtils.isEmpty(dateTime) || TextUtils.isEmpty(userId)) {
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.getNightPrice, RequestMethod.POST);
        request.add("addressId", addressId);
        request.add("appointmentTime", dateTime);
        request.add("userId", userId);
        CallServer.getRequestInstance().add(getActivity(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        MyUtils.log("获取夜间交通费" + response);
                        jsonObject = jsonObject.getJSONObject("data");
                        // optDouble gives NaN for a missing key, and NaN > 0 is false, so that
                        // case takes the road-fee branch.
                        double nightMoney = jsonObject.optDouble("nightMoney");
                        parTimePrice = nightMoney;
                        // The road fee is reset here, and getRoadPrice restores it only in the
                        // non-night branch.
                        justRoadPrice = 0;
                        if (nightMoney > 0) {
                            tv_night_road_cast.setText("¥" + MyUtils.get2Point(parTimePrice));
                            tv_road_cast.setText("¥" + MyUtils.get2Point(justRoadPrice));
                        } else {
                            getRoadPrice();
                        }
                        // Totals are redrawn at once with the road fee at 0; getRoadPrice redraws
                        // them again when its reply arrives.
                        calcLimitPrice();
                        calcTotalPrice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(getActivity(), "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_contact_custom:
                getKeFuId();
                break;
            case R.id.tv_order:
                // The checks run in this order, and the first one that fails shows its toast and
                // stops.
                if (!BaseActivity.checkLogin(getContext())) {
                    return;
                }
                if (TextUtils.isEmpty(addressId)) {
                    MyUtils.showToast(context, "请选择预约地址");
                    return;
                }
                if (TextUtils.isEmpty(tv_order_time_value.getText().toString().trim())) {
                    MyUtils.showToast(context, "请选择预约时间");
                    return;
                }
                if (goodsItem == null) {
                    MyUtils.showToast(context, "请选择技师和服务");
                    return;
                }
                // The flag is set only by the checkDownOrder reply and cleared when the chosen
                // address is deleted. It is also cleared whenever a new check is sent, so a
                // non-100 reply or a failed request leaves it false.
                if (!canOrderTheOrder) {
                    MyUtils.showToast(context, "当前下单地址或预约时间不满足服务要求！");
                    return;
                }

                confirmOrder();
                break;
            case R.id.iv_add:
                // The quantity lives only in tv_count's text; it is parsed, changed and written
                // back.
                int count = Integer.parseInt(tv_count.getText().toString());
                count++;
                tv_count.setText(String.valueOf(count));
                calcTotalPrice();
                break;
            case R.id.iv_reduce:
                count = Integer.parseInt(tv_count.getText().toString());
                // The quantity never goes below 1.
                if (count == 1) {
                    MyUtils.showToast(getContext(), "不能再减了~");
                    return;
                }
                tv_count.setText(String.valueOf(--count));
                calcTotalPrice();
                break;
            case R.id.ll_ali_pay:
                select(1);
                break;
            case R.id.ll_wx_pay:
                select(3);
                break;
            case R.id.ll_bc_pay:
                select(4);
                break;
            case R.id.ll_add_beizhu:
                // Request code 19; the current remark is passed so it can be edited.
                startActivityForResult(new Intent(context, AddHealthMarkActivity.class).putExtra("remark", remark), 19);
                break;

            case R.id.ll_select_address_1:
                if (!BaseActivity.checkLogin(getContext())) {
                    return;
                }
                // Request code 15 returns the chosen address to onActivityResult.
                startActivityForResult(new Intent(context, MyAddressListActivity.class).putExtra("need", true), 15);
                break;
            case R.id.ll_select_order_time:
                // The time picker needs the provider's userId, so goods must be chosen first.
                if (goodsItem == null) {
                    MyUtils.showToast("请先选择技师");
                    return;
                }
                ReserveTimeActivity.enterThis(getActivity(), goodsItem.userId);
                break;
            case R.id.ll_select_goods:
                if (!BaseActivity.checkLogin(getContext())) {
                    return;
                }
                // Both coordinates must be nonzero. The chosen time string, which may be empty, is
                // passed as "limit".
                if (lat == 0 || lon == 0) {
                    MyUtils.showToast(context, "请选择服务地址");
                    return;
                }
                startActivityForResult(new Intent(context, SearchGoodsActivity.class).putExtra("need", true).putExtra("lat", lat).putExtra("lon", lon).putExtra("limit", tv_order_time_value.getText().toString().trim()), 17);
                break;
        }
    }

    /**
     * Fetches the support account. Its name and avatar are put into RongIM's user cache, and then
     * a private conversation with that user id is opened.
     */
    private void getKeFuId() {
        Request<String> request = NoHttp.createStringRequest(Api.sales, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        final String userId = jsonObject.optString("userId");
                        String nickName = jsonObject.optString("nickName");
                        String avatar = jsonObject.optString("avatar");
                        // Registers the display name and avatar for the user id before the
                        // conversation view opens.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId,
                                nickName, Uri.parse(avatar)));
                        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, userId, "客服");
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Sends the order with the same provider, address, product and time fields that
     * checkOrderPermission validated, plus payment, remark and quantity.
     */
    private void confirmOrder() {
        if (goodsItem == null) {
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.downOrder, RequestMethod.POST);
        request.add("userId", goodsItem.userId);
        request.add("addressId", addressId);
        request.add("productId", goodsItem.productId);
        request.add("appointmentTime", tv_order_time_value.getText().toString().trim());
        // Both the numeric payId and a payType name are sent; code 4, or any other code, gets an
        // empty name.
        request.add("payId", payType);
        if (payType == 1) {
            request.add("payType", "aliPay");
        } else if (payType == 3) {
            request.add("payType", "wxPay");
        } else {
            request.add("payType", "");

        }
        String monney = "0";
        if (TextUtils.isEmpty(monney)) {
            monney = "0";
        }
        request.add("discountAmount", monney);
        request.add("leaveMsg", remark);
        // productCount is parsed from tv_count, the same source the totals use.
        request.add("productCount", Integer.parseInt(tv_count.getText().toString()));
        request.add("istwo", "0");
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        String orderNo = jsonObject.optString("orderNo");
                        String payAmount = jsonObject.optString("payAmount");
                        String orderId = jsonObject.optString("orderId");
                        String payType = jsonObject.optString("payType");
                        // The orderId is saved under "pay_order" before payment starts. pay then
                        // receives the field chosen by select, not the payType string read from
                        // the reply, and the cast requires the host activity to be a BaseActivity,
                        // otherwise the catch below takes the exception.
                        SpUtils.putData(context, "pay_order", orderId);
                        ((BaseActivity) context).pay(orderId, payAmount, Fragment3.this.payType);
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Requires goodsItem to be non-null; it is called only right after request code 17 assigns it.
     */
    private void initGoodsUI() {

        JustGlide.justGlide(context, goodsItem.avatar, iv_avatar);
        tv_nickname.setText(goodsItem.nickName);

        iv_quick.setVisibility(goodsItem.isQuick ? View.VISIBLE : View.GONE);
        tv_quick.setVisibility(goodsItem.isQuick ? View.VISIBLE : View.GONE);
        JustGlide.justGlide(context, goodsItem.coverImage, iv_image);
        tv_product_name.setText(goodsItem.productName);
        // The project-fee line is hidden for isOwn products and shown with projectPrice otherwise.
        if (goodsItem.isOwn) {
            tv_project_item_description.setVisibility(View.GONE);
        } else {
            tv_project_item_description.setVisibility(View.VISIBLE);
            tv_project_item_description.setText("项目费" + goodsItem.projectPrice + "元");
        }
        // The price is split for display: "128.5" gives 128 in tv_price_int, and the remainder 0.5
        // goes to get2PointNo0. The int cast truncates toward zero.
        float price = Float.parseFloat(goodsItem.productPrice);
        int tv_price_11 = (int) price;
        tv_price_int.setText(String.valueOf(tv_price_11));
        tv_price_float.setText(MyUtils.get2PointNo0(price - tv_price_11));

    }

    /**
     * resultCode is not checked, so any return that carries an Intent is applied; a null Intent is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null)
            return;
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
            // A new address changes both the fees and whether the provider can serve it, so both
            // are requested again.
            getNightPrice();

            checkOrderPermission();
        }

        if (requestCode == 17) {//选择商品

            // Replacing the goods keeps the current quantity and time; fees and permission are
            // refreshed for the new provider.
            goodsItem = (GoodsItem) data.getSerializableExtra("data");

            ll_goods_layout.setVisibility(View.VISIBLE);
            initGoodsUI();
            getNightPrice();
            checkOrderPermission();
        }

        // The returned remark replaces the old one and is sent as leaveMsg in confirmOrder.
        if (requestCode == 19) {//健康档案

            remark = data.getStringExtra("remark");
            tv_beizhu.setText(remark);
        }

        // Stores the picked time, decides whether it falls in the night window, and refreshes
        // fees, totals and permission.
        if (requestCode == 201) {
            String time = data.getStringExtra("time");
            tv_order_time_value.setText(time);
            String a = "yyyy-MM-dd HH:ss";
            SimpleDateFormat s = new SimpleDateFormat(a);


            // hour part of the selected time, taken before the last ':'
            int mm = 0;
            try {
                // For text ending in "22:30", the two characters before the last ':' are "22". A
                // parse failure leaves mm at 0.
                mm = Integer.parseInt(time.substring(time.lastIndexOf(":") - 2, time.lastIndexOf(":")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The window wraps past midnight. With starTime 22 and endTime 6, hour 23 and hour 5
            // are night and hour 12 is not. If both bounds are 0, every hour is night.
            if (mm >= starTime || mm < endTime) {
                isNight = true;
                // This shows the stored night fee from the last reply; the getNightPrice call
                // below replaces it.
                tv_night_road_cast.setText("¥" + MyUtils.get2Point(parTimePrice));
                getNightPrice();
            } else {
                isNight = false;
                tv_night_road_cast.setText("¥0.00");
                getNightPrice();
            }
            // These run on the stored fees before the new getNightPrice reply arrives, and that
            // reply redraws the totals again.
            calcLimitPrice();
            calcTotalPrice();
            checkOrderPermission();
        }

    }

    private Date cacheDate;

    /**
     * Asks the server whether the provider can take this product at this address and time; only a
     * successful reply can set canOrderTheOrder.
     */
    private void checkOrderPermission() {
        if (goodsItem == null) {
            return;
        }
        // Time and address are both required, and nothing is sent without them.
        if (TextUtils.isEmpty(tv_order_time_value.getText().toString().trim()) || TextUtils.isEmpty(addressId)) {
            return;
        }

        canOrderTheOrder = false;
        Request<String> request = NoHttp.createStringRequest(Api.checkDownOrder, RequestMethod.POST);

        // Sends the same four fields that confirmOrder later sends with the order.
        request.add("userId", goodsItem.userId);
        request.add("addressId", addressId);
        request.add("productId", goodsItem.productId);
        request.add("appointmentTime", tv_order_time_value.getText().toString().trim());
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        jsonObject = jsonObject.getJSONObject("data");
                        String isWork = jsonObject.getString("isWork");
                        // Only the exact string "1" allows ordering. getString throws when the key
                        // is missing, which skips both branches and leaves the flag false.
                        if (isWork.equals("1")) {
                            canOrderTheOrder = true;
                        } else {
                            canOrderTheOrder = false;
                            MyUtils.showToast(context, jsonObject.optString("message"));
                        }
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Fetches the road fee for the address, product and provider. It is only called from the
     * getNightPrice reply, after that method has checked the address and time.
     */
    private void getRoadPrice() {
        if (goodsItem == null)
            return;
        Request<String> request = NoHttp.createStringRequest(Api.expenses, RequestMethod.POST);
        request.add("addressId", addressId);
        request.add("productId", goodsItem.productId);
        request.add("userId", goodsItem.userId);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        jsonObject = jsonObject.getJSONObject("data");

                        // The road fee is read from freightAmount and then drives both totals.
                        justRoadPrice = jsonObject.optDouble("freightAmount");
                        tv_road_cast.setText("¥" + MyUtils.get2Point(justRoadPrice));
                        // This branch follows a reply with no positive night fee, so the night-fee
                        // line shows ¥0.
                        tv_night_road_cast.setText("¥0");
                        calcLimitPrice();
                        calcTotalPrice();
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }


    /**
     * Marks the indicator matching type 1, 3 or 4 and clears the other two; any other value clears
     * all three.
     */
    private void select(int type) {
        payType = type;
        iv_ali.setImageResource(payType == 1 ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        iv_wx.setImageResource(payType == 3 ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        iv_bc.setImageResource(payType == 4 ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus subscription started in onCreateThisFragment.
        EventBus.getDefault().unregister(this);
    }
}
