/*
 * Shows download options as buttons whose text and background come from each item. Tapping one
 * opens a share dialog filled with that item's share title, description and URL.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.dialog.InviteWindowDialog;
import cn.selbelor.hongtaiyang.domain.DownLoadBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class DownloadAdapter extends BaseQuickAdapter<DownLoadBean, BaseViewHolder> {

    public DownloadAdapter(List<DownLoadBean> data) {
        super(R.layout.listitem_download_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DownLoadBean msgBean) {
        final TextView tvDownloadSever = helper.getView(R.id.tv_download_server);
        tvDownloadSever.setText(msgBean.name);
        // sourcee is used as a drawable resource ID for the button background.
        tvDownloadSever.setBackgroundResource(msgBean.sourcee);

        tvDownloadSever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap. Its public fields are set before showDialog,
                // so the dialog has the share data when it opens.
                InviteWindowDialog inviteWindowDialog = new InviteWindowDialog(getContext(), null);
                inviteWindowDialog.title = msgBean.shareTitle;
                inviteWindowDialog.desc = msgBean.shareContent;
                inviteWindowDialog.shareUrl = msgBean.url;
                inviteWindowDialog.showDialog();
            }
        });
    }
}
