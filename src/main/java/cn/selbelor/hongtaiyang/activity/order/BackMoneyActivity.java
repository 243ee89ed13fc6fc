/*
 * Collects a refund reason and up to six photos for an order and submits them as a refund request.
 * Opening the screen fetches the upload configuration and stores it in OSSUtils. Picking images
 * runs through the grid adapter callback, then a permission check, then the picker, then
 * onActivityResult, then uploadImage. Each uploaded image is added to both pathList (shown in the
 * grid) and imageArr (sent to the server). Commit requires a non-blank reason; tuiBack then posts
 * the order id from the launching intent's "id" extra, the reason and imageArr.
 */
package cn.selbelor.hongtaiyang.activity.order;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.ImageSelectAdapter;
import cn.selbelor.hongtaiyang.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退款申请
 */
public class BackMoneyActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_fill_mark;
    private ImageSelectAdapter imageSelectAdapter;
    /**
     * Server paths of uploaded images, shared with the adapter so the grid shows them; its size
     * also sets how many more images may be picked.
     */
    private List<String> pathList = new ArrayList<>();
    /**
     * Caps the grid and the picker. With 2 images already present, the picker is offered 6 - 2 = 4
     * slots.
     */
    private final int TOTAL_COUNT = 6;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_back_money);
        setTitlePadding();
        setTitleText("订单退款");
    }

    @Override
    public void initViews() {
        et_fill_mark = (EditText) findViewById(R.id.et_fill_mark);

        GridView iv_select_imgs = (GridView) findViewById(R.id.iv_select_imgs);
        // The adapter is given pathList itself, not a copy, so later additions in uploadImage show
        // up after notifyDataSetChanged.
        iv_select_imgs.setAdapter(imageSelectAdapter = new ImageSelectAdapter(mActivity, pathList, false));
        imageSelectAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int i, Object... objects) {
                // -1 drops the deleted image's uploaded entry; any other value starts the
                // permission check and then the picker.
                if (i == -1) imageArr.remove((int) objects[0]);
                else {
                    // All entries in permissionList3 must be granted; a single denied permission
                    // makes granted false and shows the notice dialog instead of the picker.
                    boolean granted = true;
                    for (String permission : permissionList3) {
                        granted &= ContextCompat.checkSelfPermission(mActivity, permission)
                                == PackageManager.PERMISSION_GRANTED;
                    }
                    if (!granted) {
                        new PermissonNoticeDialog(mActivity,
                                "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。",
                                new DialogCallback() {
                                    @Override
                                    public void onCallBack(int i, Object... objects) {
                                        // Only button value 1 starts the system request. Request
                                        // code 12 is what onRequestPermissionsResult checks before
                                        // opening the picker.
                                        if (i == 1)
                                            ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                                    }
                                }).showDialog();
                    } else {
                        selectMorePic(TOTAL_COUNT - pathList.size());
                    }
                }
            }
        });
        imageSelectAdapter.setMaxCount(TOTAL_COUNT);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The config must be stored before any upload, because uploadImage relies on OSSUtils
        // having it. If this request fails, only a toast is shown.
        getOssConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果
                case 188:
                    // Results under request code 188 are read as picture-selector results. Other
                    // codes and cancelled results (not RESULT_OK) are ignored.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    List<String> path = new ArrayList<>();
                    for (int i = 0; i < selectList.size(); i++) {
                        String realPath = selectList.get(i).getRealPath();
                        // An empty real path falls back to getPath, so every selected item adds
                        // exactly one entry to the upload list.
                        if (TextUtils.isEmpty(realPath))
                            realPath = selectList.get(i).getPath();
                        path.add(realPath);
                    }
                    uploadImage(path);
                    break;
            }
        }
    }

    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                MyUtils.log("hong_tai_yang获取OSS配置" + json);
                OssConfigBean bean = new Gson().fromJson(json, OssConfigBean.class);
                OSSUtils.Companion.setMBean(bean);
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, false);
    }

    /**
     * 上传图片
     */
    private void uploadImage(List<String> path) {
        MyUtils.log("上传图片uploadImage--path=" + path);

        OSSUtils.Companion.asyncUpLoad(mActivity, path, new OssMultiResultCallback() {
            @Override
            public void OnOssResultListener(boolean isPictureSuccess, List<OssImgResultBean> pictureImages) {
                // If the upload reports failure, nothing is added and no message is shown, so the
                // grid keeps its previous images.
                if (isPictureSuccess) {
                    try {
                        for (int i = 0; i < pictureImages.size(); i++) {
                            JSONObject object = new JSONObject();
                            // Each image becomes an object like {"url": serverPath}. The whole
                            // array is later sent as the refundImage string.
                            object.put("url", pictureImages.get(i).getServerPath());
                            imageArr.put(object);
                            // Appended in the same order as imageArr, so index i in pathList and
                            // imageArr refers to the same image; the delete callback removes
                            // imageArr entries by that index.
                            pathList.add(pictureImages.get(i).getServerPath());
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
     * JSON array of {"url": ...} objects for the uploaded images. Entries are removed when the
     * adapter reports a deletion (callback value -1), and the array is serialized as-is on submit.
     */
    private JSONArray imageArr = new JSONArray();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults (an interrupted request) makes this false.
        boolean granted = grantResults.length > 0;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 检查结果
        for (int i : grantResults) {
            granted &= i == PackageManager.PERMISSION_GRANTED;
        }
        // 权限申请是否成功
        if (granted) {
            // Any denial shows the toast whatever the request code, but only a full grant for code
            // 12 reopens the picker, again limited to the free slots.
            if (requestCode == 12) {
                selectMorePic(TOTAL_COUNT - pathList.size());
            }
        } else {
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                // Whitespace-only reasons are rejected because the text is trimmed before the
                // emptiness check. Images are optional: imageArr may be empty.
                if (TextUtils.isEmpty(et_fill_mark.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入申请退款原因");
                    return;
                }
                tuiBack();
                break;
        }
    }

    private void tuiBack() {
        Request<String> request = NoHttp.createStringRequest(Api.refund, RequestMethod.POST);
        request.add("orderId", getIntent().getStringExtra("id"));
        request.add("refundCause", et_fill_mark.getText().toString().trim());
        request.add("refundImage", imageArr.toString());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // The server message is toasted whether or not the request succeeded.
                    MyUtils.showToast(mActivity, object.optString("message"));
                    // Code 100 is the success signal. Only then is MessageEvent(9) broadcast over
                    // EventBus and the screen closed; other codes leave the form open for another
                    // try.
                    if (object.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(9));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
