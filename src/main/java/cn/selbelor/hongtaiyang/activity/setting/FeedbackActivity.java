/*
 * Lets the user write feedback or, when started with the "jubao" extra set to 1, a report, attach
 * up to three pictures, and submit it. initData fetches the OSS upload configuration and hands it
 * to OSSUtils. Picking pictures first passes a runtime permission check; the picker result is then
 * uploaded, and each returned server path is appended both to pathList, which the grid adapter
 * shows, and to imageArr, which is posted as the images field. The two lists grow in step, so an
 * index from the adapter's delete callback addresses the same picture in both. A submit answered
 * with code 100 sets RESULT_OK and closes the screen.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.ImageSelectAdapter;
import cn.selbelor.hongtaiyang.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.utils.ossutils.OssMultiResultCallback;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App意见反馈和举报
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_fill_suggestion;
    /**
     * Report-mode flag read from the launching intent; 1 switches the title, hint and empty-input
     * toast to report wording, and any other value (default 0) means feedback.
     */
    private int jubao;

    private ImageSelectAdapter imageSelectAdapter;
    private GridView iv_select_imgs;
    /**
     * Server paths of uploaded pictures, shared with imageSelectAdapter as its data list; its size
     * sets how many more pictures may be picked.
     */
    private List<String> pathList = new ArrayList<>();
    private final int TOTAL_COUNT = 3;//最多3张

    /**
     * One {"url": path} object per uploaded picture, kept in the same order as pathList, and sent
     * as a JSON string on submit.
     */
    private JSONArray imageArr = new JSONArray();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_feedback);
        setTitlePadding();
        jubao = getIntent().getIntExtra("jubao", 0);
        if (jubao == 1) {
            setTitleText("举报");
        } else {
            setTitleText("意见反馈");
        }
    }

    @Override
    public void initViews() {
        et_fill_suggestion = findViewById(R.id.et_fill_suggestion);
        if (jubao == 1) {
            et_fill_suggestion.setHint("请输入违规内容");
        }
        findViewById(R.id.tv_feedback).setOnClickListener(this);

        iv_select_imgs = findViewById(R.id.iv_select_imgs);
        iv_select_imgs.setVisibility(View.VISIBLE);
        imageSelectAdapter = new ImageSelectAdapter(mActivity, pathList, false);
        iv_select_imgs.setAdapter(imageSelectAdapter);
        imageSelectAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int what, Object... params) {
                // what == -1: an image was deleted at params[0]; drop its uploaded entry too.
                if (what == -1) {
                    // Relies on imageArr and pathList sharing indices; the cast unboxes the
                    // Integer the adapter passes.
                    imageArr.remove((int) params[0]);
                    return;
                }
                //判断是否有权限
                boolean b = true;
                // Any one permission not granted turns b false, so the dialog shows unless every
                // entry in permissionList3 is granted.
                for (String aPermissionList3 : permissionList3) {
                    b = b & ContextCompat.checkSelfPermission(mActivity, aPermissionList3) == PackageManager.PERMISSION_GRANTED;
                }
                if (!b) {//没有权限，弹窗申请权限
                    new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int what, Object... params) {
                            if (what == 1) {
                                // Request code 12 is matched in onRequestPermissionsResult, which
                                // opens the picker once all are granted.
                                ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                            }
                        }
                    }).showDialog();
                } else {
                    // Asks only for the remaining slots, e.g. with one picture already uploaded
                    // the picker allows 3 - 1 = 2.
                    selectMorePic(TOTAL_COUNT - pathList.size());//多选
                }
            }
        });
        imageSelectAdapter.setMaxCount(TOTAL_COUNT);
    }

    @Override
    public void initData() {
        // Fetched when the screen loads, before any picture can be picked.
        getOssConfig();
    }

    @Override
    public void onClick(View v) {

        // Only tv_feedback is registered with this listener, so any click here is a submit;
        // whitespace-only text counts as empty and nothing is sent.
        if (TextUtils.isEmpty(et_fill_suggestion.getText().toString().trim())) {
            MyUtils.showToast(mActivity, jubao == 1 ? "请输入举报内容" : "请输入反馈意见");
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.addSuggest, RequestMethod.POST);
        request.add("content", et_fill_suggestion.getText().toString().trim());
        // With no pictures this sends "[]"; with two it sends e.g. [{"url":"a"},{"url":"b"}].
        request.add("images", imageArr.toString());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("message");
                    // The server message is shown whatever the code; only code 100 reports success
                    // to the caller and closes the screen, otherwise the text stays for another
                    // try.
                    MyUtils.showToast(mActivity, msg);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    // An unparseable body or a missing code is only logged, and the screen stays
                    // open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response result) {
                MyUtils.log("失败 返回的:" + result.responseCode() + "\n数据：：" + result.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * 选取照片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here without touching either list.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // 188 is the request code the multi-pick result comes back under.
            case 188://多选
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                List<String> path = new ArrayList<>();
                for (int i = 0; i < selectList.size(); i++) {
                    String realPath = selectList.get(i).getRealPath();
                    // Falls back to getPath when the media has no real path, so each selected item
                    // contributes exactly one entry.
                    if (TextUtils.isEmpty(realPath)) {
                        realPath = selectList.get(i).getPath();
                    }
                    path.add(realPath);
                }
                //上传图片
                uploadImage(path);
                break;
        }
    }

    /**
     * 获取OSS配置
     */
    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("hong_tai_yang获取OSS配置" + result);
                // The whole response body is parsed into OssConfigBean and stored on the OSSUtils
                // companion.
                OssConfigBean bean = new Gson().fromJson(result, OssConfigBean.class);
                OSSUtils.Companion.setMBean(bean);
            }

            @Override
            public void onFailed(int what, Response result) {
                MyUtils.log("失败 返回的:" + result.responseCode() + "\n数据：：" + result.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, false);
    }

    private void uploadImage(List<String> path) {
        MyUtils.log("上传图片uploadImage--path=" + path);
        // Uploads the local files as one batch; the callback reports a single success flag for all
        // of them.
        OSSUtils.Companion.asyncUpLoad(mActivity, path, new OssMultiResultCallback() {
            @Override
            public void OnOssResultListener(boolean success, List<OssImgResultBean> mPath) {
                // On failure nothing is added and no message is shown, so the grid keeps only its
                // earlier pictures.
                if (success) {//上传成功
                    try {
                        for (int i = 0; i < mPath.size(); i++) {
                            JSONObject Imgurl = new JSONObject();
                            Imgurl.put("url", mPath.get(i).getServerPath());
                            // imageArr and pathList are appended together so their indices stay
                            // aligned for deletion.
                            imageArr.put(Imgurl);
                            pathList.add(mPath.get(i).getServerPath());
                        }
                        imageSelectAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // i stays 1 only if there are grant results and every one is PERMISSION_GRANTED.
        int i = grantResults.length > 0 ? 1 : 0;
        // Example: [GRANTED, DENIED] gives 1 & 1 = 1, then 1 & 0 = 0, so the denial toast shows.
        for (int aGrantResults : grantResults) {
            i = i & (aGrantResults == PackageManager.PERMISSION_GRANTED ? 1 : 0);
        }
        if (i == 1) {//允许
            // Only request code 12 opens the picker; a full grant under any other code does
            // nothing.
            if (requestCode == 12) {
                selectMorePic(TOTAL_COUNT - pathList.size());//多选
            }
        } else {//拒绝
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }
}
