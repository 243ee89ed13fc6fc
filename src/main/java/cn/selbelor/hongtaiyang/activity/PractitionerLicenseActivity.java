/*
 * Shows the practitioner license pictures, passed in as JSON, in a grid. initData parses the "img"
 * extra into a LicenseBean and keeps its license entries. It pulls out each entry's path and hands
 * those strings to AdapterShowPic inside a GridLayoutManager, whose column count depends on how
 * many pictures there are.
 */
package cn.selbelor.hongtaiyang.activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.AdapterShowPic;
import cn.selbelor.hongtaiyang.domain.LicenseBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看从业资格证
 */
public class PractitionerLicenseActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private AdapterShowPic mAdapter;
    /**
     * Holds the parsed license entries; its size sets the grid column count below.
     */
    private List<LicenseBean.PathBean> imgList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_practitioner_license);
        setTitlePadding();
        setTitleText("从业资格证");

    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void initData() {
        String img = getIntent().getStringExtra("img");
        MyUtils.log("查看从业资格证imgs=" + img);
        // A missing "img" extra or a missing licenses array makes the next line throw, so the
        // caller must supply both.
        LicenseBean licenseBean = new Gson().fromJson(img,LicenseBean.class);
        imgList.addAll(licenseBean.licenses);
        List<String> showList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            showList.add(imgList.get(i).path);
        }
        mAdapter = new AdapterShowPic(mActivity, showList);
        // The column count is capped at 3, and with fewer pictures it equals the picture count (at least 1),
        // e.g. 2 pictures give 2 columns and 5 give 3. The adapter and the layout manager must get
        // the same value.
        mAdapter.setGridSize(imgList.size()<3?Math.max(1, imgList.size()):3);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, imgList.size()<3?Math.max(1, imgList.size()):3));
        recyclerView.setAdapter(mAdapter);
        MyUtils.log("查看从业资格证showList=" + showList.size() + showList);
    }


}
