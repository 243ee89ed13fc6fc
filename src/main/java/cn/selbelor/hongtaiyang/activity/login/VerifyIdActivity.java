/*
 * Runs identity verification: the user picks front and back ID-card photos and captures a face,
 * each image is uploaded to object storage, and the returned server paths are posted with the card
 * number and name to the certification endpoint. The field type records which slot the next image
 * fills. onClick sets it, and the picker result or face callback passes it to uploadImage, which
 * stores the path in frontCard, backCard or faceImg. The front photo also goes through an OCR
 * chain: upLoad fetches a token, then upload sends the image and fills the card number and name
 * views. FaceUtil receives the activity's lifecycle and permission calls.
 */
package cn.selbelor.hongtaiyang.activity.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.face.FaceUtil;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.aimg.ImageSizeUtil;
import cn.selbelor.hongtaiyang.utils.ossutils.OSSUtils;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * @描述 实名认证
 */

public class VerifyIdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Show the uploaded front and back card images, and also serve as the tap targets for choosing
     * them.
     */
    private ImageView tv_positive_id, tv_negative_id;
    private TextView tv_id_card, tv_name;
    /**
     * Holds the front photo path across the two OCR requests, so that upload's success handler can
     * send the original file to storage.
     */
    private String tempPath;
    /**
     * Server paths returned by the storage upload; each stays empty until its upload succeeds,
     * which is what commit checks for the two card sides.
     */
    private String frontCard, backCard, faceImg;
    /**
     * Value 2 makes commit run automatically once the face upload finishes, while value 3 only
     * stores the face path.
     */
    private int type = 0;//0正面 1反面 2人脸后提交 3人脸
    private FaceUtil faceUtil;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_verify_id);
        setTitlePadding();
        setTitleText("实名认证");

        // Created here because initViews binds it to the preview view and initData assigns its
        // callback, and both rely on this instance existing.
        faceUtil = new FaceUtil();
    }

    @Override
    public void initViews() {
        // Binds the face helper to the texture preview; onResume, onPause, onDestroy and the
        // permission callback forward to this same instance.
        faceUtil.onCreate(mActivity, (TextureView) findViewById(R.id.texture_preview));

        tv_positive_id = findViewById(R.id.tv_positive_id);
        tv_negative_id = findViewById(R.id.tv_negative_id);
        tv_id_card = findViewById(R.id.tv_id_card);
        tv_name = findViewById(R.id.tv_name);
        tv_positive_id.setOnClickListener(this);
        tv_negative_id.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.ll_frame).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Fetches the storage configuration early so that OSSUtils holds it for the image uploads
        // below.
        getOssConfig();

        // The face capture result arrives here as a Bitmap in args[0]; which field receives it is
        // decided by type when the upload starts.
        faceUtil.callback = (code, args) -> {
            if (code == 1) {
                File face = AtyUtils.saveFile((Bitmap) args[0]);
                if (face == null) {
                    MyUtils.showToast(mActivity, "图片保存失败，请重试");
                    return;
                }
                // The type read here is whatever the last tap set: 2 from the commit button, 3
                // from the face frame.
                uploadImage(face.getAbsolutePath(), type);
            }
        };
    }

    @Override
    protected void onResume() {
        faceUtil.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        faceUtil.onPause();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_positive_id://正面
                type = 0;
                selectImage();
                break;
            case R.id.tv_negative_id://反面
                type = 1;
                selectImage();
                break;
            case R.id.tv_commit://提交认证
                // Without a face image, the commit button first captures a face with type 2, so
                // uploadImage calls commit once the face path arrives; with one, it commits
                // directly.
                if (TextUtils.isEmpty(faceImg)) {
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        type = 2;
                        faceUtil.getFace();
                    } else {
                        // type is left unchanged in this branch and no capture is started by this
                        // tap.
                        faceUtil.requestCameraPermission();
                    }
                } else {
                    commit();
                }
                break;
            case R.id.ll_frame://人脸认证
                // The face frame captures with type 3, which stores faceImg without committing.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    type = 3;
                    faceUtil.getFace();
                } else {
                    faceUtil.requestCameraPermission();
                }
                break;
        }
    }

    /**
     * Checks in order the front path, the OCR-filled card number and the back path, and the first
     * failure shows its toast and stops. For example, a front photo that uploaded but yielded no
     * number leaves tv_id_card empty, so the second toast shows. The face image isn't checked
     * here; both callers reach commit after faceImg has been assigned.
     */
    private void commit() {
        if (TextUtils.isEmpty(frontCard)) {
            MyUtils.showToast(mActivity, "请上传身份证正面照片");
            return;
        }
        if (TextUtils.isEmpty(tv_id_card.getText().toString().trim())) {
            MyUtils.showToast(mActivity, "请上传正确的身份证正面照片");
            return;
        }
        if (TextUtils.isEmpty(backCard)) {
            MyUtils.showToast(mActivity, "请上传身份证背面照片");
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.certification, RequestMethod.POST);
        request.add("idCardFrondImage", frontCard);
        request.add("idCardReverseImage", backCard);
        request.add("idCardNum", tv_id_card.getText().toString().trim());
        request.add("cardName", tv_name.getText().toString().trim());
        request.add("faceImage", faceImg);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    // Only a response code of 100 closes the screen; other codes just show the
                    // server's message.
                    if (jsonObject.optInt("code") == 100) {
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
     * 申请相册权限，选择图片
     */
    private void selectImage() {
        // result stays true only if every permission in permissionList3 is granted; a single
        // missing one shows the notice dialog instead of the picker.
        boolean result = true;
        for (String per : permissionList3) {
            result &= ContextCompat.checkSelfPermission(mActivity, per) == PackageManager.PERMISSION_GRANTED;
        }
        if (!result) {
            new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                @Override
                public void onCallBack(int type, Object... obj) {
                    if (type == 1) {
                        // Request code 12 is matched in onRequestPermissionsResult, which opens
                        // the picker once all permissions are granted.
                        ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                    }
                }
            }).showDialog();
        } else {
            selectOnePic();
        }
    }

    /**
     * 选择图片结果回调
     *
     * @param requestCode 数据Code
     * @param resultCode  返回Code
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String mSelectPath;
            // Both request codes are handled the same way: the first selected item is used, with
            // its real path preferred and getPath as the fallback when that is empty.
            if (requestCode == 188) {

                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                mSelectPath = localMedia.get(0).getRealPath();
                if (TextUtils.isEmpty(mSelectPath)) {
                    mSelectPath = localMedia.get(0).getPath();
                }
                // Only the front side (type 0) goes through OCR via upLoad; any other type uploads
                // straight to storage.
                if (type == 0) {
                    upLoad(mSelectPath);
                } else {
                    uploadImage(mSelectPath, type);
                }
            }
            if (requestCode == 909) {
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                mSelectPath = localMedia.get(0).getRealPath();
                if (TextUtils.isEmpty(mSelectPath)) {
                    mSelectPath = localMedia.get(0).getPath();
                }
                if (type == 0) {
                    upLoad(mSelectPath);
                } else {
                    uploadImage(mSelectPath, type);
                }
            }
        }
    }

    /**
     * Starts the OCR chain by shrinking the image and encoding it as Base64, then requesting a
     * client-credentials access token. The token response passes the Base64 string and the token
     * to upload.
     */
    private void upLoad(String imgPath) {
        tempPath = imgPath;
        Bitmap bitmap = ImageSizeUtil.getSmallBitmap(imgPath);
        String base64 = AtyUtils.imgToBase64(bitmap);
        // The OCR host can be overridden through the system property ocr.ip; the built-in default
        // host is used otherwise.
        Request<String> request = NoHttp.createStringRequest(System.getProperty("ocr.ip", "https://aip.baidubce.com") + "/oauth/2.0/token", RequestMethod.POST);
        request.add("grant_type", "client_credentials");
        request.add("client_id", "YOUR_BAIDU_CLIENT_ID");
        request.add("client_secret", "YOUR_BAIDU_CLIENT_SECRET");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing token yields an empty string from optString, which is still passed
                    // on to upload.
                    String token = jsonObject.optString("access_token");
                    upload(base64, token);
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
     * Posts the Base64 front image, form-encoded, to the ID card OCR endpoint with the token in
     * the query string and the side set to front.
     */
    private void upload(String base64, String token) {
        Request<String> request1 = NoHttp.createStringRequest(System.getProperty("ocr.ip", "https://aip.baidubce.com") + "/rest/2.0/ocr/v1/idcard?access_token=" + token, RequestMethod.POST);
        request1.addHeader("Content-Type", "application/x-www-form-urlencoded");
        request1.add("image", base64);
        request1.add("id_card_side", "front");
        CallServer.getRequestInstance().add(mActivity, request1, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // The front photo is uploaded to storage on every successful response, before the
                // OCR result is examined, so frontCard is set even when the document isn't
                // recognised.
                uploadImage(tempPath, 0);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non_idcard status leaves the number field empty and changes its hint.
                    // Otherwise the number and name are read from words_result under their field
                    // labels, and a missing label throws from getJSONObject, is caught, and leaves
                    // both views unchanged.
                    if (jsonObject.optString("image_status").equals("non_idcard")) {
                        new Sure2DeleteDialog(mActivity, "您上传的并非中华人民共和国居民身份证，若是其他证件请输入相应的证件信息。", new DialogCallback() {
                            @Override
                            public void onCallBack(int type, Object... obj) {
                                tv_id_card.setHint("证件编号");
                            }
                        }).showDialog(false);
                    } else {
                        JSONObject words_result = jsonObject.getJSONObject("words_result");
                        String number = words_result.getJSONObject("公民身份号码").optString("words");
                        String name = words_result.getJSONObject("姓名").optString("words");

                        tv_id_card.setText(number);
                        tv_name.setText(name);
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
     * Parses the response into OssConfigBean with Gson and stores it in OSSUtils for later
     * uploads; a failed request only logs and shows a toast.
     */
    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                MyUtils.log("hong_tai_yang获取OSS配置" + result);
                OssConfigBean ossConfigBean = new Gson().fromJson(result, OssConfigBean.class);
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
     * 上传图片至服务器
     *
     * @param uri 位置
     * @param side the slot (a type value) the image was taken for; a later tap doesn't move it
     */
    private void uploadImage(String uri, int side) {
        MyUtils.log("上传图片uploadImage--path=" + uri);
        // Failed uploads are ignored silently.
        OSSUtils.Companion.asyncUpLoad(mActivity, uri, (success, bean) -> {
            if (success) {
                // Sides 0 and 1 also load the image into their tap target; side 2 commits right
                // after storing the face path, and side 3 only stores it.
                if (side == 0) {
                    frontCard = bean.getServerPath();
                    JustGlide.justGlide(mActivity, bean.getServerPath(), tv_positive_id);
                } else if (side == 1) {
                    backCard = bean.getServerPath();
                    JustGlide.justGlide(mActivity, bean.getServerPath(), tv_negative_id);
                } else if (side == 2) {
                    faceImg = bean.getServerPath();
                    commit();
                } else if (side == 3) {
                    faceImg = bean.getServerPath();
                }
            }
        });
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // FaceUtil sees every permission result first, including the camera request it issued
        // itself.
        faceUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 全部授权才视为通过
        // An empty grantResults array (an interrupted request) makes granted false.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Only request code 12 opens the picker; any other fully granted request does nothing
            // more here.
            if (requestCode == 12) {
                selectOnePic();
            }
        } else {
            // A denial for any request code, including the camera request, shows this toast.
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the face helper before the activity's own teardown runs.
        faceUtil.onDestroy();
        super.onDestroy();
    }
}
