/*
 * Lists AddressBean entries with contact, default marker and full address, and lets each row be
 * edited or deleted. Edit passes the bean to AddNewAddressActivity under "data". Delete asks for
 * confirmation in a Sure2DeleteDialog, then posts the addressId to Api.deleteAddress through
 * CallServer. Only a response whose code is 100 posts MessageEvent(-1, addressId) on EventBus and
 * drops the row from the adapter.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.AddNewAddressActivity;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.domain.AddressBean;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyAddressAdapter extends BaseQuickAdapter<AddressBean, BaseViewHolder> {

    public MyAddressAdapter(List<AddressBean> data) {
        super(R.layout.recycleritem_address, data);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final AddressBean addressBean) {
        // Name and formatted mobile are joined by three full-width spaces; locateAddress and
        // addressInfo are concatenated with no separator.
        baseViewHolder.setText(R.id.tv_nickname_mobile, addressBean.userName + "　　　" + AtyUtils.formatMobile(addressBean.mobile));
        baseViewHolder.setGone(R.id.tv_is_default, !addressBean.defaultAddress);
        baseViewHolder.setText(R.id.tv_address, addressBean.locateAddress + addressBean.addressInfo);
        baseViewHolder.getView(R.id.iv_address_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), AddNewAddressActivity.class).putExtra("data", addressBean));
            }
        });
        baseViewHolder.getView(R.id.iv_address_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Sure2DeleteDialog(getContext(), "确定删除该服务地址？", new DialogCallback() {
                    @Override
                    public void onCallBack(int state, Object... values) {
                        // Only state 1 from the dialog starts a deletion; any other state does
                        // nothing here.
                        if (state == 1) {
                            // The position is read when the user confirms, not when the row was
                            // bound, so it reflects the row's current place.
                            deleteAddress(baseViewHolder.getLayoutPosition());
                        }
                    }
                }).showDialog();
            }
        });
    }

    private void deleteAddress(final int position) {
        Request<String> request = NoHttp.createStringRequest(Api.deleteAddress, RequestMethod.POST);
        // The bean is captured before the request so the response handler works with the item
        // itself rather than a position that may have shifted.
        final AddressBean item = getItem(position);
        request.add("addressId", item.addressId);
        CallServer.getRequestInstance().add(getContext(), request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The server message is toasted for every parsable response, whether or not
                    // the delete succeeded.
                    MyUtils.showToast(getContext(), object.optString("message"));
                    // getInt throws when code is missing or not a number; the catch below then
                    // leaves the row in place.
                    if (object.getInt("code") == 100) {
                        // The row is looked up again, since earlier removals may have shifted it.
                        EventBus.getDefault().post(new MessageEvent(-1, item.addressId));
                        int current = getData().indexOf(item);
                        if (current >= 0) {
                            removeAt(current);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // A network failure only shows a toast; the list is unchanged.
                MyUtils.showToast(getContext(), "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
