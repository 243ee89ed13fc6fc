/*
 * Bottom-sheet dialog that lists GoodsItem entries in a vertical RecyclerView and, on confirm,
 * hands the first entry whose isCheck flag is set to the DialogCallback. The views are looked up
 * in initDialog, but the list is bound in the constructor, so the constructor depends on
 * initDialog having filled recyclerView while super(context) ran. Cancel and the close icon only
 * dismiss. Confirm with nothing checked leaves the dialog open.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.ChangeServiceAdapter;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import java.util.List;

public class ChangeServiceDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private  ChangeServiceAdapter mAdapter;
    private  List<GoodsItem> mData;

    /**
     * Must be called before the user can press confirm, because onClick calls callback without a
     * null check.
     */
    public void setChangeServiceDialog(DialogCallback callback) {
        this.callback = callback;
    }

    private DialogCallback callback;
    private RecyclerView recyclerView;

    private TextView tv_bottom_title, tv_bottom_cancel, tv_bottom_sure;
    private ImageView iv_close;



    public ChangeServiceDialog(Context context, List<GoodsItem> data) {
        super(context);
        this.mContext = context;
        this.mData = data;
        mAdapter = new ChangeServiceAdapter(mData);
        // recyclerView is only assigned in initDialog, and its field has no initializer, so a
        // value set while super(context) runs is kept; an initializer such as = null would clear
        // it before this line.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        MyUtils.log("添加到适配器mAdapter="+mAdapter+",mData="+mData);
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_change_service, null);
        tv_bottom_title = dialogView.findViewById(R.id.tv_bottom_title);
        tv_bottom_cancel = dialogView.findViewById(R.id.tv_bottom_cancel);
        tv_bottom_sure = dialogView.findViewById(R.id.tv_bottom_sure);
        iv_close = dialogView.findViewById(R.id.iv_close);
        tv_bottom_cancel.setOnClickListener(this);
        tv_bottom_sure.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        recyclerView = dialogView.findViewById(R.id.recyclerView);
        return initMatchDialog(dialogView, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottom_cancel:
            case R.id.iv_close:
                dismissDialog();
                break;
            case R.id.tv_bottom_sure:
                GoodsItem tmpinfo=null;
                // Scans the same list object handed to the adapter, and the first item with
                // isCheck set wins, so flags [false, true, true] pick index 1 and later checked
                // items are ignored.
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).isCheck) {
                        tmpinfo=mData.get(i);
                        break;
                    }
                }
                MyUtils.log("变更服务---选中服务"+tmpinfo);
                // With nothing checked, a toast asks for a choice and the dialog stays open.
                if(tmpinfo==null){
                    MyUtils.showToast(mContext,"请选择需要变更的服务");
                    return;
                }
                GoodsItem[] goodsItems = {tmpinfo};
                // The callback receives code 1 and a one-element array holding the chosen item.
                callback.onCallBack(1, goodsItems);
                dismissDialog();
                break;
        }
    }


}
