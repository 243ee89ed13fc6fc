/*
 * Binds each OrderItem of a service-order list to one row and connects the row's buttons to server
 * calls. convert fills in the avatar, product, time and duration. It splits the payable or paid
 * amount into integer and fraction parts, and uses orderState to choose which action buttons and
 * which status label appear. Row taps open the order detail or the technician page. Action buttons
 * call the private methods, each of which sends one NoHttp POST through CallServer and reads the
 * JSON reply, where code 100 counts as success. Results reach the screen by starting an activity,
 * entering the host's payment flow, posting an EventBus event, or removing the row from the
 * adapter's list.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrderListAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {
    public ServiceOrderListAdapter(List<OrderItem> data) {
        super(R.layout.recycleritem_order_list, data);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final OrderItem orderItem) {
        ImageView iv_avatar = holder.getView(R.id.iv_avatar);
        JustGlide.justGlide(getContext(),orderItem.avatar,iv_avatar);

        holder.setText(R.id.tv_nickname,orderItem.nickNames);
        // setGone hides the view when its flag is true, so the project-fee line is hidden for own
        // items and shown for the rest.
        holder.setGone(R.id.tv_project_item_description,orderItem.isOwn);
        holder.setText(R.id.tv_project_item_description,"项目费"+orderItem.projectPrice+"元");
        ImageView iv_goods_img = holder.getView(R.id.iv_goods_img);
        JustGlide.justGlide(getContext(),orderItem.coverImage,iv_goods_img);
        holder.setText(R.id.tv_product_name,orderItem.productName);
        holder.setText(R.id.tv_time,orderItem.time);
        holder.setText(R.id.tv_server_duration,orderItem.serverDuration+"分钟");
        //根据订单状态进行判断，显示不同的价钱
        String s="支付金额：";
        // Example: payAmount "12.5" puts 12 in tv_price_int and passes the fraction 0.5 to
        // get2PointNo0 for tv_price_float. A string Float.parseFloat cannot read throws
        // NumberFormatException out of convert.
        if (orderItem.orderState==1) {   //待支付，显示支付金额
            //将价格分解
            float payAmount= Float.parseFloat(orderItem.payAmount);
            int i_price= (int) payAmount;
            holder.setText(R.id.tv_price_int,String.valueOf(i_price));
            String float_price = MyUtils.get2PointNo0((float)payAmount - i_price);
            holder.setText(R.id.tv_price_float,float_price);
            if (orderItem.orderState!=0) {
                s="待支付金额：";
            }
            // Within this branch orderState is 1, so the label set here is 待支付金额：.
            holder.setText(R.id.tv_pay_text,s);

        }else { //除了待支付，其他状态的显示实际支付金额
            // Every state other than 1 reads paidAmount instead of payAmount and applies the same
            // integer and fraction split.
            float payAmount= Float.parseFloat(orderItem.paidAmount);
            int i_price= (int) payAmount;
            holder.setText(R.id.tv_price_int,String.valueOf(i_price));
            String float_price = MyUtils.get2PointNo0((float)payAmount - i_price);
            holder.setText(R.id.tv_price_float,float_price);
            holder.setText(R.id.tv_pay_text,"支付金额：");
        }
        //根据状态，显示 底部按钮
        holder.setGone(R.id.iv_delete,(orderItem.orderState!=5&&orderItem.orderState!=6));
        holder.setGone(R.id.tv_reconfiem_order,(orderItem.orderState!=5&&orderItem.orderState!=6));
        holder.setGone(R.id.tv_appeal,(orderItem.orderState!=5&&orderItem.orderState!=6));
        holder.setGone(R.id.tv_pay,orderItem.orderState!=1);
        //已完成，已评价不以下显示
        holder.setGone(R.id.tv_cancel_order,(orderItem.orderState!=1&&orderItem.orderState!=2&&orderItem.orderState!=3));
        holder.setGone(R.id.tv_change_order,(orderItem.orderState!=3&&orderItem.orderState!=4)); //待服务，服务中显示更改订单
        // Sets the status text and colour and whether the whole button bar shows. The bar is
        // hidden for -1, 0 and 7, so none of the per-button settings above are visible there, and
        // shown for 1 to 6. Any other value leaves the label, colour and bar as the recycled view
        // last had them.
        switch (orderItem.orderState){
            case -1: //退款 ，拒绝接单，已取消
                holder.setGone(R.id.ll_button_layout,true);
                holder.setText(R.id.tv_order_status,"拒绝接单");
                holder.setTextColor(R.id.tv_order_status, Color.parseColor("#333333"));
                break;
            case 0: //退款 ，拒绝接单，已取消
                holder.setGone(R.id.ll_button_layout,true);
                holder.setText(R.id.tv_order_status,"已取消");
                holder.setTextColor(R.id.tv_order_status, Color.parseColor("#333333"));

                break;
            case 1: //待付款
                holder.setGone(R.id.ll_button_layout,false);
                holder.setText(R.id.tv_order_status,"待付款");
                holder.setTextColor(R.id.tv_order_status, Color.parseColor("#F04A4F"));
                break;
            case 2: //待接单
                holder.setGone(R.id.ll_button_layout,false);
                holder.setText(R.id.tv_order_status,"待接单");
                holder.setTextColor(R.id.tv_order_status, Color.parseColor("#F04A4F"));
                break;
            case 3://待服务
                holder.setGone(R.id.ll_button_layout,false);
                holder.setText(R.id.tv_order_status,"待服务");
                holder.setTextColor(R.id.tv_order_status, Color.parseColor("#F04A4F"));
                break;
            case 4: //服务中
                holder.setGone(R.id.ll_button_layout,false);
                holder.setText(R.id.tv_order_status,"服务中");
                holder.setTextColor(R.id.tv_order_status, Color.parseColor("#F04A4F"));
                break;
            case 5://服务完成
                holder.setGone(R.id.ll_button_layout,false);
                holder.setText(R.id.tv_order_status,"服务完成 |");
                holder.setTextColor(R.id.tv_order_status, Color.parseColor("#333333"));
                break;
            case 6://已评价
                holder.setGone(R.id.ll_button_layout,false);
                holder.setText(R.id.tv_order_status,"已评价 |");
                holder.setTextColor(R.id.tv_order_status, Color.parseColor("#333333"));
                break;
            case 7: //退款
                holder.setGone(R.id.ll_button_layout,true);
                holder.setText(R.id.tv_order_status,"退款");
                holder.setTextColor(R.id.tv_order_status, Color.parseColor("#333333"));
                break;
            default:
                break;

        }
        // Tapping the row opens the order detail screen with the order id under "id". The avatar,
        // nickname and arrow below open the technician page with waiterId instead.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(),ServiceOrderDetailActivity.class).putExtra("id",orderItem.orderId));

            }
        });
        holder.getView(R.id.iv_right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id",orderItem.waiterId));

            }
        });
        holder.getView(R.id.tv_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(),TechnicianDetailActivity.class).putExtra("id",orderItem.waiterId));

            }
        });
        holder.getView(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(),TechnicianDetailActivity.class).putExtra("id",orderItem.waiterId));

            }
        });
        // Re-ordering fetches the product first, so OrderOrderActivity opens only after a
        // successful reply.
        holder.getView(R.id.tv_reconfiem_order).setOnClickListener(new View.OnClickListener() {  //再次选订单
            @Override
            public void onClick(View v) {
                getDetail(orderItem.productId);

            }
        });
        holder.getView(R.id.tv_appeal).setOnClickListener(new View.OnClickListener() {   //申诉退款服务
            @Override
            public void onClick(View v) {
                getAppealPhone();
            }
        });
        holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {    //删除订单
            @Override
            public void onClick(View v) {
                // Passes the order id. When the reply arrives, the row is found again by that id.
                deleteOrder(orderItem.orderId,holder.getLayoutPosition());
            }
        });
        holder.getView(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {   //支付
            @Override
            public void onClick(View v) {
                // Payment starts from a fresh order-detail fetch, not from the amounts bound in
                // this row.
                getOrderDetail(orderItem.orderId);
            }
        });
        holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {  //取消订单
            @Override
            public void onClick(View v) {
                //订单状态 （0：取消 1：待付款 2：待接单3：待服务4：服务中5：服务完成6：已评价   -1拒绝接单 7.退款）
                if (orderItem.orderState==3) {
                    // For state 3 the cancel needs the user's confirmation. Only which == 1 from
                    // the dialog goes on to cancelOrder; any other choice drops it.
                    new Sure2DeleteDialog(getContext(), "服务人员接单后,在开始服务前1小时内取消订单,须赔付服务人员路费及赔偿金30元,以致信用度下降。", new DialogCallback() {
                        @Override
                        public void onCallBack(int which, Object... vals) {
                            if (which == 1) {
                                cancelOrder(orderItem.orderId);
                            }
                        }
                    }).showDialog();
                }else {
                    // Every other state cancels at once, without a dialog.
                    cancelOrder(orderItem.orderId);
                }
            }
        });

        TextView tvRecommend = holder.getView(R.id.tv_recommend);
        tvRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Fetches the appeal phone number from Api.getPar with flag 3, then asks the user before
     * dialing it.
     */
    private void getAppealPhone() {
        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        request.add("flag", 3);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener(){
            @Override
            public void onSucceed(int what, String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // data is read only after code is checked, so a reply without a data object
                    // shows the server message.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // parValue is final so that the dialog callback can still read it after
                        // onSucceed has returned.
                        final String parValue = data.optString("parValue");
                        new Sure2DeleteDialog(getContext(), "是否要拨打客服电话进行申诉退款服务?", new DialogCallback() {
                            @Override
                            public void onCallBack(int which, Object... vals) {
                                if(which == 1){
                                    AtyUtils.callPhone(getContext(),parValue);
                                }
                            }
                        }).showDialog();

                    } else {
                        MyUtils.showToast(getContext(), jsonObject.optString("message"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailed(int what, Response response) {
                // On failure, logs the HTTP code and exception, then shows a fixed network-error
                // toast.
                MyUtils.log("失败 返回的:" + response.responseCode()+"\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(getContext(), "网络访问失败，请检查网络/NETWORK ERROR. ");


            }
        }, true);
    }

    /**
     * Re-reads the order from Api.orderDetail and hands its id and payAmount to the host
     * activity's payment flow.
     */
    private void getOrderDetail(String orderId) {
        Request<String> request = NoHttp.createStringRequest(Api.orderDetail, RequestMethod.POST);
        request.add("orderId", orderId);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        OrderItem orderItem = ParseProtocol.parseOrderDetail(data);
                        // The adapter's context must be a BaseActivity. Any other context makes
                        // this cast throw, and the catch below only prints it.
                        BaseActivity container = (BaseActivity) getContext();
                        // The order id is saved under "pay_order" before payNoSelect is called, so
                        // it is already stored when payment begins.
                        SpUtils.putData(getContext(), "pay_order", orderItem.orderId);
                        container.payNoSelect(orderItem.orderId,orderItem.payAmount);
                    } else {
                        MyUtils.showToast(getContext(), jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(getContext(),"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Cancels the order on the server. The server message is toasted whatever the code, and only
     * code 100 posts MessageEvent(9) on the default EventBus. The row itself is not changed here.
     */
    private void cancelOrder(String orderId) {
        Request<String> request = NoHttp.createStringRequest(Api.cancelOrder, RequestMethod.POST);
        request.add("orderId",orderId);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(getContext(),jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(9));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode()+"\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(getContext(),"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Loads the product using the app's current longitude and latitude. It parses the reply into a
     * GoodsItem and opens OrderOrderActivity with it under "data".
     */
    private void getDetail(String productId) {
        Request<String> request = NoHttp.createStringRequest(Api.proDetail, RequestMethod.POST);
        request.add("productId",productId);
        request.add("lon", MyApplication.longitude);
        request.add("lat",MyApplication.latitude);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        GoodsItem goodsItem = ParseProtocol.parseSingleGoods(data);
                        getContext().startActivity(new Intent(getContext(), OrderOrderActivity.class).putExtra("data", goodsItem));

                    } else {
                        MyUtils.showToast(getContext(), jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode()+"\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(getContext(),"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * productId here holds the orderId passed by the delete button, and it is sent as "orderId".
     */
    private void deleteOrder(final String productId,final int pos) {
        Request<String> request = NoHttp.createStringRequest(Api.delOrder, RequestMethod.POST);
        request.add("orderId",productId);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server message is toasted before the code is checked, so it shows on
                    // success and refusal alike.
                    MyUtils.showToast(getContext(), jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
                        // The row is looked up by orderId when the reply arrives, since earlier
                        // removals may have shifted indices.
                        for (int i = 0; i < getData().size(); i++) {
                            if (productId.equals(getData().get(i).orderId)) {
                                // removeAt updates the list and notifies the view. break stops
                                // after the first match, and if no row still has this id, nothing
                                // is removed.
                                removeAt(i);
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode()+"\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(getContext(),"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
