/*
 * Shows a technician's profile: text fields, qualification, health, album and video images, and a
 * link to the technician's store. initViews finds the views and gives each of four horizontal
 * RecyclerViews an AdapterShowPic over its own list. initData takes the user id from the "id"
 * intent extra and getInfo posts it. On success the response's "data" object is mapped by Gson
 * into TechnicianIntroBean, which fills the text views, stores shopId for the store link, and
 * fills the four image lists. The click handlers read shopId and mZigeList at tap time, so they
 * reflect whatever getInfo has loaded by then.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.PractitionerLicenseActivity;
import cn.selbelor.hongtaiyang.adapter.AdapterShowPic;
import cn.selbelor.hongtaiyang.domain.LicenseBean;
import cn.selbelor.hongtaiyang.domain.TechnicianIntroBean;
import cn.selbelor.hongtaiyang.domain.UrlBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.utils.HttpUtil;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//技师简介页面
public class TechnicianIntroActivity extends BaseActivity {


    private RecyclerView rvShipin;
    /**
     * Null until getInfo succeeds; the store row checks it before navigating.
     */
    private String shopId;
    private RelativeLayout rlTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRighttext;
    private ImageView ivRightImg2;
    private ImageView ivRightimg;
    private TextView tvXingming;
    private TextView tvShengao;
    private TextView tvXingbie;
    private TextView tvTizhong;
    private TextView tvMinzu;
    private TextView tvXueli;
    private TextView tvJiguan;
    private TextView tvJianjie;
    private TextView tvLicense;
    private RecyclerView rvZige;
    private RecyclerView rvJiankang;
    private RecyclerView rvXiangce;
    private String userId;
    private LinearLayout llStore;
    private AdapterShowPic mZigeAdapter;
    private AdapterShowPic mJiankangAdapter;
    private AdapterShowPic mPicAdapter;
    private AdapterShowPic mVideoAdapter;

    /**
     * Each list is handed to its adapter in initViews and filled later by getInfo, so the adapters
     * and the response share these same list objects.
     */
    private List<String> mZigeList = new ArrayList<>();
    private List<String> mJiankangList = new ArrayList<>();
    private List<String> mPicList = new ArrayList<>();
    private List<String> mVideoList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_technician_intro);
        setTitlePadding();
        setTitleText("技师简介");
    }

    @Override
    public void initViews() {

        rlTitle = findViewById(R.id.rl_title);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvRighttext = findViewById(R.id.tv_righttext);
        ivRightImg2 = findViewById(R.id.iv_right_img2);
        ivRightimg = findViewById(R.id.iv_rightimg);
        tvXingming = findViewById(R.id.tv_xingming);
        tvShengao = findViewById(R.id.tv_shengao);
        tvXingbie = findViewById(R.id.tv_xingbie);
        tvTizhong = findViewById(R.id.tv_tizhong);
        tvMinzu = findViewById(R.id.tv_minzu);
        tvXueli = findViewById(R.id.tv_xueli);
        tvJiguan = findViewById(R.id.tv_jiguan);
        tvJianjie = findViewById(R.id.tv_jianjie);
        tvLicense = findViewById(R.id.tv_license);
        rvZige = findViewById(R.id.rv_zige);
        rvJiankang = findViewById(R.id.rv_jiankang);
        rvXiangce = findViewById(R.id.rv_xiangce);
        rvShipin = findViewById(R.id.rv_shipin);
        llStore = findViewById(R.id.ll_store);
        llStore.setOnClickListener((v)->{
            // A tap before the profile has loaded, or for a technician with no shop id, shows a
            // message instead of opening the store page.
            if(TextUtils.isEmpty(shopId)){
                showMessage("该技师还未绑定门店");
                return;
            }
            startActivity(new Intent(mActivity, StoreDetailActivity.class)
                    .putExtra("id", shopId));
        });

        tvLicense.setOnClickListener((v) -> {
            // Each qualification URL is wrapped in a PathBean, and the whole LicenseBean is sent
            // to the license screen as a Gson JSON string in the "img" extra; an empty list sends
            // an empty path list.
            List<LicenseBean.PathBean> pathBeanList = new ArrayList<>();
            for (int i = 0; i < mZigeList.size(); i++) {
                pathBeanList.add(new LicenseBean.PathBean(mZigeList.get(i)));

            }
            startActivity(new Intent(mActivity, PractitionerLicenseActivity.class)
                    .putExtra("img", new Gson().toJson(new LicenseBean(pathBeanList))));
        });

        mZigeAdapter = new AdapterShowPic(mActivity, mZigeList);
        // Every adapter starts with a grid size of 3; getInfo replaces it with the item count once
        // that list has data.
        mZigeAdapter.setGridSize(3);
        rvZige.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvZige.setAdapter(mZigeAdapter);

        mJiankangAdapter = new AdapterShowPic(mActivity, mJiankangList);
        mJiankangAdapter.setGridSize(3);
        rvJiankang.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvJiankang.setAdapter(mJiankangAdapter);

        mPicAdapter = new AdapterShowPic(mActivity, mPicList);
        mPicAdapter.setGridSize(3);
        rvXiangce.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvXiangce.setAdapter(mPicAdapter);


        mVideoAdapter = new AdapterShowPic(mActivity, mVideoList);
        mVideoAdapter.setGridSize(3);
        // Only the video row's adapter is flagged as video; the other three show plain images.
        mVideoAdapter.setVideo(true);
        rvShipin.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvShipin.setAdapter(mVideoAdapter);
    }

    @Override
    public void initData() {
        // The same id is sent as "userId"; if the extra is missing, the null is put into the
        // request parameters unchanged.
        userId = getIntent().getStringExtra("id");
        getInfo();
    }

    private void getInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        HttpUtil.postRequest(mActivity, Api.technicianIntroDetail, params, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // optJSONObject gives null when "data" is missing, and the toString call then
                    // throws, which the catch below logs, leaving every field blank.
                    JSONObject jsonObject = object.optJSONObject("data");
                    TechnicianIntroBean bean = new Gson().fromJson(jsonObject.toString(), TechnicianIntroBean.class);
                    shopId = bean.shopId;
                    tvXingming.setText(bean.userName);
                    tvShengao.setText(bean.high);
                    // A sex of "1" or "0" is mapped to a label, and any other value, including
                    // null, is shown as received.
                    if ("1".equals(bean.sex)) {
                        tvXingbie.setText("男");

                    } else if ("0".equals(bean.sex)) {
                        tvXingbie.setText("女");
                    } else {
                        tvXingbie.setText(bean.sex);
                    }
                    tvTizhong.setText(bean.weight);

                    tvMinzu.setText(bean.nation);
                    tvXueli.setText(bean.education);

                    String natives = bean.natives;
                    // The native place is cut just after the first "省" character: if it sits at
                    // index 2, lastIndex is 3, so the first three characters plus "..." are shown;
                    // with no such character indexOf gives -1, lastIndex is 0 and only "..."
                    // appears.
                    int lastIndex = natives.indexOf("省") + 1;
                    tvJiguan.setText(natives.substring(0, lastIndex) + "...");
                    tvJianjie.setText(bean.userSelfinfo);
                    // The literal text "null" is treated like an empty value. proveImages is a
                    // JSON array of objects with a url, parsed through a TypeToken into UrlBean
                    // items.
                    if (!TextUtils.isEmpty(bean.proveImages) && !"null".equals(bean.proveImages)) {
                        String imgs = bean.proveImages;
                        List<UrlBean> beanList = new Gson().fromJson(imgs, new TypeToken<List<UrlBean>>(){}.getType());
                        for (int i = 0; i < beanList.size(); i++) {
                            mZigeList.add(beanList.get(i).url);
                        }
                        MyUtils.log("从业资格证数据imgs=" + imgs + ",beanList=" + beanList + ",mZigeList=" + mZigeList);
                    }
                    if (!TextUtils.isEmpty(bean.healthImage) && !"null".equals(bean.healthImage)) {

                        // The other three image fields are comma-separated URL strings: "a,b"
                        // gives two entries, and split drops trailing empty pieces.
                        String[] imgs = bean.healthImage.split(",");

                        mJiankangList.addAll(Arrays.asList(imgs));

                    }
                    if (!TextUtils.isEmpty(bean.userImages) && !"null".equals(bean.userImages)) {

                        String[] imgs = bean.userImages.split(",");

                        mPicList.addAll(Arrays.asList(imgs));

                    }
                    if (!TextUtils.isEmpty(bean.userVideos) && !"null".equals(bean.userVideos)) {

                        String[] imgs = bean.userVideos.split(",");

                        mVideoList.addAll(Arrays.asList(imgs));

                    }
                    // The qualification row is always hidden after loading; those images stay
                    // reachable through the license link, which reads mZigeList.
                    rvZige.setVisibility(View.GONE);
                    // The grid size is set to the number of loaded items; an empty list keeps the
                    // initial size of 3.
                    if (mZigeList.size() > 0) {
                        mZigeAdapter.setGridSize(mZigeList.size());
                    }
                    if (mJiankangList.size() > 0) {
                        mJiankangAdapter.setGridSize(mJiankangList.size());
                    }
                    if (mPicList.size() > 0) {
                        mPicAdapter.setGridSize(mPicList.size());
                    }
                    if (mVideoList.size() > 0) {
                        mVideoAdapter.setGridSize(mVideoList.size());
                    }
                } catch (Exception e) {
                    // Any exception stops the remaining steps, so the fields and lists already
                    // filled stay as they are.
                    MyUtils.log("解析错误"+e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }


}
