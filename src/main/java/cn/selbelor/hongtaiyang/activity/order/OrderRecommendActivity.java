/*
 * Lets the user rate an order with two one-to-five star scores, free text, selectable tags, an
 * anonymous toggle and up to nine uploaded photos, then sends the review to the server. When the
 * screen opens with a "recom" extra, initData fills every input from that review, and
 * commitRecommend then posts to the update endpoint instead of the create one. Photos go through
 * the permission check, the picker and onActivityResult to uploadImage, which appends each
 * returned server path to both pathList (shown by the grid adapter) and imageArr (sent as JSON).
 * Whether a tag is selected is stored as a Boolean view tag on its TextView, which the click
 * handler flips and refreshAll and getSelectTags read back. A successful submit posts two
 * MessageEvents and closes the screen.
 */
package cn.selbelor.hongtaiyang.activity.order;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.ImageSelectAdapter;
import cn.selbelor.hongtaiyang.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.domain.RecommendBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.utils.ossutils.OssMultiResultCallback;
import cn.selbelor.hongtaiyang.weidgt.HorizontalLearLayout;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 评价
 */
public class OrderRecommendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backs the photo grid; uploadImage appends to this list and to imageArr in the same order,
     * and the adapter's delete callback removes from imageArr by position.
     */
    private List<String> pathList = new ArrayList<>();

    /**
     * Set only when editing an existing review; it chooses the update endpoint in commitRecommend
     * and decides which tags start selected in setHistoryData.
     */
    private RecommendBean recommendBean;
    private ImageSelectAdapter imageSelectAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_order_recommend);
        setTitlePadding();
        setTitleText("评价");
    }

    /**
     * Both scores start at 5; star clicks set them to 1 through 5, and initData may overwrite them
     * with the parsed values of an existing review.
     */
    private int serviceStar = 5, techStar = 5;
    private EditText et_fill_mark;
    private HorizontalLearLayout hll_tags;
    private ImageView iv_star_11, iv_star_12, iv_star_13, iv_star_14, iv_star_15,
            iv_star_21, iv_star_22, iv_star_23, iv_star_24, iv_star_25;
    /**
     * Tag names from the tag request in server order; setHistoryData builds one clickable view per
     * entry.
     */
    private List<String> tagList = new ArrayList<>();
    /**
     * Holds one {"url": serverPath} object per uploaded photo and is sent as the images parameter
     * as a JSON string.
     */
    private JSONArray imageArr = new JSONArray();

    @Override
    public void initViews() {
        GridView gvPhoto = findViewById(R.id.iv_select_imgs);
        // The adapter is built around the current pathList object; initData later reassigns
        // pathList, so it hands the new list over through setData.
        gvPhoto.setAdapter(imageSelectAdapter = new ImageSelectAdapter(mActivity, pathList, false));
        imageSelectAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int flag, Object... objects) {
                // Flag -1 drops the deleted image's uploaded entry; any other flag starts picking images.
                if (flag == -1) imageArr.remove((int) objects[0]);
                else {
                    // Every permission in permissionList3 must be granted; if even one is missing,
                    // the notice dialog is shown first, and the system request is made only when
                    // it reports flag 1.
                    boolean hasAllPermission = true;
                    for (String s : permissionList3) {
                        if (ContextCompat.checkSelfPermission(mActivity, s) == PackageManager.PERMISSION_GRANTED) {
                            hasAllPermission = hasAllPermission & true;
                        } else {
                            hasAllPermission = hasAllPermission & false;
                        }
                    }
                    if (!hasAllPermission) {
                        new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                            @Override
                            public void onCallBack(int flag, Object... objects) {
                                if (flag == 1) {
                                    // Request code 12 is matched in onRequestPermissionsResult,
                                    // which opens the picker once every permission has been
                                    // granted.
                                    ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                                }
                            }
                        }).showDialog();
                    } else {
                        // The picker is limited to the free slots: with 3 photos already in the
                        // grid, 9 - 3 = 6 more can be chosen.
                        selectMorePic(TOTAL_COUNT - pathList.size());
                    }
                }
            }
        });
        // Matches TOTAL_COUNT, the nine-photo cap used to work out the free slots.
        imageSelectAdapter.setMaxCount(9);

        et_fill_mark = findViewById(R.id.et_fill_mark);
        hll_tags = findViewById(R.id.hll_tags);
        iv_star_11 = findViewById(R.id.iv_star_11);
        iv_star_12 = findViewById(R.id.iv_star_12);
        iv_star_13 = findViewById(R.id.iv_star_13);
        iv_star_14 = findViewById(R.id.iv_star_14);
        iv_star_15 = findViewById(R.id.iv_star_15);
        iv_star_21 = findViewById(R.id.iv_star_21);
        iv_star_22 = findViewById(R.id.iv_star_22);
        iv_star_23 = findViewById(R.id.iv_star_23);
        iv_star_24 = findViewById(R.id.iv_star_24);
        iv_star_25 = findViewById(R.id.iv_star_25);

        iv_star_11.setOnClickListener(this);
        iv_star_12.setOnClickListener(this);
        iv_star_13.setOnClickListener(this);
        iv_star_14.setOnClickListener(this);
        iv_star_15.setOnClickListener(this);
        iv_star_21.setOnClickListener(this);
        iv_star_22.setOnClickListener(this);
        iv_star_23.setOnClickListener(this);
        iv_star_24.setOnClickListener(this);
        iv_star_25.setOnClickListener(this);
        findViewById(R.id.ll_private_recommend).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        // Assigned here so initData can show the saved anonymous state when it fills in an
        // existing review.
        iv_check = findViewById(R.id.iv_check);
    }

    @Override
    public void initData() {
        // Stores the upload settings in OSSUtils once the response arrives; uploadImage's upload
        // goes through OSSUtils.
        getOssConfig();
        Intent intent = getIntent();
        if (intent.hasExtra("recom")) {
            recommendBean = (RecommendBean) intent.getSerializableExtra("recom");
            et_fill_mark.setText(recommendBean.content);
            // Replaces the list with the review's images, so uploads made later append to it; the
            // adapter is then pointed at this new list.
            pathList = recommendBean.images;
            imageSelectAdapter.setData(pathList);
            imageSelectAdapter.notifyDataSetChanged();
            // If imagesJSON is empty or fails to parse, imageArr stays the empty array it was
            // declared with.
            if (!TextUtils.isEmpty(recommendBean.imagesJSON)) {
                try {
                    imageArr = new JSONArray(recommendBean.imagesJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Both fields must hold integer text, since Integer.parseInt throws on anything else;
            // the parsed values go through the same methods the star clicks use.
            changeServiceStar(Integer.parseInt(recommendBean.serverNum));
            changeTechStar(Integer.parseInt(recommendBean.tackNum));
            isPrivate = recommendBean.isAnonym;
            iv_check.setImageResource(isPrivate ? R.mipmap.checkbox_full : R.mipmap.checkbox_empty);
        }
        // Runs after the fill-in step, so setHistoryData can already see recommendBean when it
        // marks the review's tags as selected.
        Request<String> req = NoHttp.createStringRequest(Api.getTag, RequestMethod.POST);
        req.add("flag", 0);
        CallServer.getRequestInstance().add(mActivity, req, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Code 100 counts as success in this request and in the submit; any other code
                    // only shows the server's message.
                    if (jo.getInt("code") == 100) {
                        JSONArray jsonArray = jo.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            tagList.add(jsonArray.getJSONObject(i).optString("tagName"));
                        }
                        setHistoryData();
                    } else {
                        MyUtils.showToast(mActivity, jo.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * description 显示可选标签
     */
    private void setHistoryData() {
        // Removes earlier tag views so that calling this again does not add duplicate tags.
        hll_tags.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            View view = View.inflate(mActivity, R.layout.linearitem_search_text, null);
            TextView tv_word_content = view.findViewById(R.id.tv_word_content);
            tv_word_content.setText(tagList.get(i));
            tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);
            // Every tag view starts with a Boolean false tag; refreshAll and getSelectTags cast
            // this tag, so each child of hll_tags must carry one.
            tv_word_content.setTag(false);

            if (recommendBean != null) {
                if (recommendBean.tags != null && recommendBean.tags.size() > 0) {
                    boolean isSelect = false;
                    for (int j = 0; j < recommendBean.tags.size(); j++) {
                        if (tagList.get(i).equals(recommendBean.tags.get(j))) {
                            isSelect = true;
                            break;
                        }
                    }
                    // The view tag follows the review's own tags, so getSelectTags submits them.
                    tv_word_content.setTag(isSelect);
                    if (isSelect) {
                        tv_word_content.setBackgroundResource(R.drawable.theme_round);
                        tv_word_content.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);
                        tv_word_content.setTextColor(Color.parseColor("#444444"));
                    }
                } else {
                    tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);
                    tv_word_content.setTag(false);
                }
            } else {
                tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);
                tv_word_content.setTag(false);
            }
            tv_word_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored Boolean and then restyles all tags; selecting a tag also
                    // appends its trimmed text to the comment field, while deselecting it leaves
                    // that text in place.
                    boolean tag = !(Boolean) v.getTag();
                    v.setTag(tag);
                    refreshAll();
                    if (tag) {
                        et_fill_mark.append(tv_word_content.getText().toString().trim());
                    }
                }
            });

            hll_tags.addView(view);
        }
    }

    /**
     * Restyles every tag view from its Boolean tag: selected tags get the theme background with
     * white text, the others the outline background with dark grey text.
     */
    private void refreshAll() {
        for (int i = 0; i < hll_tags.getChildCount(); i++) {
            View ll = hll_tags.getChildAt(i);
            TextView tv_word_content = ll.findViewById(R.id.tv_word_content);
            boolean tag = (boolean) tv_word_content.getTag();
            if (tag) {
                tv_word_content.setBackgroundResource(R.drawable.theme_round);
                tv_word_content.setTextColor(Color.parseColor("#ffffff"));
            } else {
                tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);
                tv_word_content.setTextColor(Color.parseColor("#444444"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any result that is not OK returns without changing anything.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only results with request code 188 are treated as picked images.
        if (requestCode == 188) { // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            List<String> temp = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                String path = selectList.get(i).getRealPath();
                // Uses the file's real path when there is one and falls back to getPath when it is
                // empty.
                if (TextUtils.isEmpty(path)) {
                    path = selectList.get(i).getPath();
                }
                temp.add(path);
            }
            // Nothing is added to the grid here; the photos appear only after uploadImage's
            // callback reports success.
            uploadImage(temp);
        }
    }

    private void getOssConfig() {
        Request<String> req = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, req, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("hong_tai_yang获取OSS配置" + response);
                Gson gson = new Gson();
                // Parses the whole response body into OssConfigBean and stores it in the OSSUtils
                // companion, where the upload call is made.
                OssConfigBean ossConfigBean = gson.fromJson(response, OssConfigBean.class);
                OSSUtils.Companion.setMBean(ossConfigBean);
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * The maximum number of photos in one review, used by both picker calls to work out the free
     * slots.
     */
    private final int TOTAL_COUNT = 9;

    /**
     * description 上传图片到OSS
     */
    private void uploadImage(List<String> path) {
        MyUtils.log("上传图片uploadImage--path=" + path);
        OSSUtils.Companion.asyncUpLoad(mActivity, path, new OssMultiResultCallback() {
            @Override
            public void OnOssResultListener(boolean result, List<OssImgResultBean> list) {
                // On a failed upload nothing is added and no message is shown. On success each
                // result is added to imageArr and to pathList in the same order, so two uploads
                // onto one existing photo leave both at size 3 before the grid is redrawn.
                if (result) {
                    try {
                        for (int i = 0; i < list.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", list.get(i).getServerPath());
                            imageArr.put(jsonObject);
                            pathList.add(list.get(i).getServerPath());
                        }
                        imageSelectAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * description 权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasAllPermission = grantResults.length > 0;
        for (int i : grantResults) {
            // An empty grantResults (an interrupted request) leaves the flag false.
            hasAllPermission = hasAllPermission & i == PackageManager.PERMISSION_GRANTED;
        }
        // Only request code 12 opens the picker; a denial on any request code shows the same
        // toast.
        if (hasAllPermission) {
            switch (requestCode) {
                case 12: {
                    selectMorePic(TOTAL_COUNT - pathList.size());
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_star_11) {
            changeServiceStar(1);
        } else if (id == R.id.iv_star_12) {
            changeServiceStar(2);
        } else if (id == R.id.iv_star_13) {
            changeServiceStar(3);

        } else if (id == R.id.iv_star_14) {
            changeServiceStar(4);

        } else if (id == R.id.iv_star_15) {
            changeServiceStar(5);
        } else if (id == R.id.iv_star_21) {
            changeTechStar(1);
        } else if (id == R.id.iv_star_22) {
            changeTechStar(2);
        } else if (id == R.id.iv_star_23) {
            changeTechStar(3);
        } else if (id == R.id.iv_star_24) {
            changeTechStar(4);
        } else if (id == R.id.iv_star_25) {
            changeTechStar(5);
        } else if (id == R.id.ll_private_recommend) {
            // Flips the anonymous flag and its checkbox image; commitRecommend sends it as "1" or
            // "0".
            isPrivate = !isPrivate;
            iv_check.setImageResource(isPrivate ? R.mipmap.checkbox_full : R.mipmap.checkbox_empty);
        } else if (id == R.id.tv_commit) {
            commitRecommend();
        }
    }

    private ImageView iv_check;
    private boolean isPrivate;

    /**
     * description 提交评价
     */
    private void commitRecommend() {
        Request<String> req;
        // With no review passed in, a new review is created; otherwise the existing one is
        // updated, and both send the same parameters.
        if (recommendBean == null) {
            req = NoHttp.createStringRequest(Api.userComment, RequestMethod.POST);
        } else {
            req = NoHttp.createStringRequest(Api.upComment, RequestMethod.POST);
        }
        // The order id comes from the "id" extra in both the create and the update case.
        req.add("orderId", getIntent().getStringExtra("id"));
        req.add("isAnonym", isPrivate ? "1" : "0");
        req.add("content", et_fill_mark.getText().toString().trim());
        req.add("images", imageArr.toString());
        // If building the tag JSON throws, the request still goes out, only without a tags
        // parameter.
        try {
            req.add("tags", getSelectTags());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.add("serverNum", serviceStar);
        req.add("tackNum", techStar);

        CallServer.getRequestInstance().add(mActivity, req, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    MyUtils.showToast(mActivity, jo.optString("message"));
                    // On code 100, MessageEvent 9 and MessageEvent 11 are posted before finish;
                    // any other code keeps the screen open and shows the server's message.
                    if (jo.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(9));
                        EventBus.getDefault().post(new MessageEvent(11));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * description 获取选中标签
     */
    private String getSelectTags() throws JSONException {
        // Builds [{"tagName": text}, ...] from the tag views whose Boolean tag is true, in display
        // order; with nothing selected it returns "[]".
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < hll_tags.getChildCount(); i++) {
            View ll = hll_tags.getChildAt(i);
            TextView tv_word_content = ll.findViewById(R.id.tv_word_content);
            boolean tag = (boolean) tv_word_content.getTag();
            if (tag) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tagName", tv_word_content.getText());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Fills the first i service stars and empties the rest, so i = 3 gives three full stars and
     * two empty. The value is stored unchecked: 0 would empty every star, and 7 would fill all
     * five.
     */
    private void changeServiceStar(int i) {
        serviceStar = i;
        iv_star_11.setImageResource(serviceStar >= 1 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_12.setImageResource(serviceStar >= 2 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_13.setImageResource(serviceStar >= 3 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_14.setImageResource(serviceStar >= 4 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_15.setImageResource(serviceStar < 5 ? R.mipmap.star_empty : R.mipmap.star_full);
    }

    /**
     * Works the same way for the second star row: i = 2 shows two full stars and three empty, and
     * techStar is sent as tackNum.
     */
    private void changeTechStar(int i) {
        techStar = i;
        iv_star_21.setImageResource(techStar >= 1 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_22.setImageResource(techStar >= 2 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_23.setImageResource(techStar >= 3 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_24.setImageResource(techStar >= 4 ? R.mipmap.star_full : R.mipmap.star_empty);
        iv_star_25.setImageResource(techStar < 5 ? R.mipmap.star_empty : R.mipmap.star_full);
    }

}
