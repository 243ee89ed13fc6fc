/*
 * Shows a technician's self-introduction text and the proof images in a two-column grid. initData
 * posts the "id" intent extra as userId to the self-info endpoint. When the response code is 100,
 * setUIData fills the description and builds a new image adapter from the proveImage URLs;
 * otherwise the server message is shown as a toast.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.JustShowImageAdapter113;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechnicianLittleDescActivity extends BaseActivity {


    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_technician_little_desc);
        setTitlePadding();
        setTitleText("个人简介");
        ImageView iv_back=findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.btn_close);
    }
    GridView gv_recommend_tags;
    TextView tv_description;
    @Override
    public void initViews() {
        gv_recommend_tags = findViewById(R.id.gv_recommend_tags);
        // The grid is forced to two columns, whatever the layout declares.
        gv_recommend_tags.setNumColumns(2);
        tv_description=findViewById(R.id.tv_description);
    }
    private String id;

    @Override
    public void initData() {
        id=getIntent().getStringExtra("id");
        Request<String> request = NoHttp.createStringRequest(Api.selfInfo, RequestMethod.POST);
        request.add("userId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // Only code 100 counts as success; any other code shows the server's "message"
                    // and leaves the screen empty.
                    if(resultObject.getInt("code")==100){
                        JSONObject jsonObject = resultObject.getJSONObject("data");
                        setUIData(jsonObject);

                    }else{
                        MyUtils.showToast(mActivity, resultObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        },true);
    }
    // proveImage may be a single JSON object or a JSON array of {"url": ...} objects
    private void setUIData(JSONObject data) throws JSONException {
        // optString gives an empty string for a missing key, so a missing proveImage sets the
        // description and returns before any adapter is created.
        String selfInfo = data.optString("selfInfo");
        String proveImage = data.optString("proveImage");
        tv_description.setText(selfInfo);
        if(TextUtils.isEmpty(proveImage)){
            return;
        }
        // A single object is wrapped in a new one-element array so the loop below handles both
        // shapes; text that is not a valid array makes the JSONArray constructor throw.
        JSONArray jsonArray = new JSONArray();
        if(proveImage.startsWith("{")){
            JSONObject object = new JSONObject(proveImage);
            jsonArray.put(object);
        }else{

            jsonArray = new JSONArray(proveImage);
        }
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // An element without a url adds an empty string to the list.
            String url = jsonObject.optString("url");
            datas.add(url);
        }
        // A new adapter is created on each call and replaces whatever the grid had before.
        JustShowImageAdapter113 justShowImageAdapter1135 = new JustShowImageAdapter113(mActivity, datas);
        gv_recommend_tags.setAdapter(justShowImageAdapter1135);
    }

}
