/*
 * Shows a technician's album or video list as a paged grid, chosen by the "type" intent extra (1
 * means video, anything else means album), and fetched from the server for the user id in the "id"
 * extra. onCreateThisActivity reads type and sets the title. initViews wires pull-to-refresh and
 * load-more to pageIndex and builds the grid adapter over the shared datas list. initData posts
 * one page request, parses the returned records into URLs in datas, then switches between the grid
 * and the empty view. initViews must run before the first initData response, because the callback
 * uses empty_view, refresh and justShowImageAdapter.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.JustShowImageAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TechnicianAlbumAndVideoActivity extends BaseActivity {

    /**
     * Set once from the intent in onCreateThisActivity; it picks the title, the adapter's last
     * flag and the showType sent to the server.
     */
    private int type;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_technician_album_video);
        setTitlePadding();
        type = getIntent().getIntExtra("type",0);
        if(type==1){
            setTitleText("视频");
        }else{
            setTitleText("相册");
        }
        ImageView iv_back=findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.btn_close);
    }
    private View refresh;

    @Override
    public void initViews() {
        refresh = findViewById(R.id.refresh);
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both handlers wait one second, change pageIndex and call initData again: refresh
                // resets to page 1 so the next success clears the list, and load-more asks for the
                // following page to append.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        initData();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        initData();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        GridView my_gridview = (GridView) findViewById(R.id.gv_album_video);
        // The last argument is true only when type is 1; the adapter is built over datas, which
        // initData fills in place.
        my_gridview.setAdapter(justShowImageAdapter = new JustShowImageAdapter(mActivity, datas, true,type==1?true:false));
        // The empty view is set up here but its visibility is only decided after a response
        // arrives.
        empty_view = findViewById(R.id.empty_view);
        ((ImageView)empty_view.findViewById(R.id.iv_empty_img)).setImageResource(R.mipmap.empty_video);
        ((TextView)empty_view.findViewById(R.id.tv_empty_text)).setText("该技师还没有发布视频/相册哦~");
    }

    private View empty_view;
    private JustShowImageAdapter justShowImageAdapter;
    private List<String> datas = new ArrayList<>();

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.imageOrVideo, RequestMethod.POST);
        // The value is inverted from type: type 1 sends 0 and any other type sends 1.
        request.add("showType", (type==1?0:1));// 	展示(写真、视频)类型（0视频，1写真）
        request.add("page",pageIndex);
        request.add("userId", getIntent().getStringExtra("id"));//	用户id
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // Page 1 replaces the list and later pages append, so a refresh drops earlier
                // pages before the new records are added.
                if(pageIndex==1){
                    datas.clear();
                }
                try {
                    JSONObject resultObject = new JSONObject(result);
                    if(resultObject.getInt("code")==100){
                        JSONObject dataObject = resultObject.getJSONObject("data");
                        JSONArray recordsArray = dataObject.getJSONArray("records");
                        for (int i = 0; i < recordsArray.length(); i++) {
                            JSONObject recordsObject = recordsArray.getJSONObject(i);
                            String imageOrVideo = recordsObject.optString("imageOrVideo");
                            String content = recordsObject.optString("content");
                            // imageOrVideo holds JSON text: a "{" value adds one url, a "[" value
                            // adds the url of each element, and any other non-empty text adds
                            // nothing.
                            if(!TextUtils.isEmpty(imageOrVideo)){
                                if(imageOrVideo.startsWith("{")){
                                    JSONObject stringObject = new JSONObject(imageOrVideo);
                                    String url = stringObject.optString("url");
                                    datas.add(url);
                                }else if(imageOrVideo.startsWith("[")){
                                    JSONArray jsonArray = new JSONArray(imageOrVideo);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject imageObject = jsonArray.getJSONObject(j);
                                        String url = imageObject.optString("url");
                                        datas.add(url);
                                    }
                                }
                            }
                        }
                    }else{
                        MyUtils.showToast(mActivity, resultObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no URLs at all, including a failed first page or a non-100 code, the grid
                // is hidden and the empty view shown.
                if(datas.size()==0){
                    empty_view.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                }else{
                    empty_view.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                }
                justShowImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Undoes the load-more increment so the next load-more asks for the same page
                // again; page 1 is never lowered.
                if(pageIndex>1){
                    pageIndex--;
                }
            }
        },true);
    }

}
