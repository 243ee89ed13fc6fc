/*
 * Shows and edits the signed-in user's profile: avatar, nickname, masked phone number and default
 * service address. On start it fills the views from values stored through SpUtils, fetches the OSS
 * upload config into shared OSSUtils state, and requests the default address from the server. Row
 * clicks open child screens whose replies come back through onActivityResult, or start the avatar
 * flow: a permission check, then the image picker with a square crop, an OSS upload, and finally a
 * server call that saves the new avatar link. An EventBus subscription reloads the address
 * whenever a type 6 event is posted.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.GlideEngine;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import cn.selbelor.hongtaiyang.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.utils.ossutils.OssResultCallback;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 个人资料管理
 */
public class EditPersonInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The view fields are assigned in initViews and later updated from stored values, activity
     * results and the network callbacks.
     */
    private TextView tv_nickname;
    private ImageView iv_avatar;
    private TextView tv_mobile;
    private TextView tv_name_mobile;
    private TextView tv_address;

    /**
     * Registers with EventBus here so onAddressChange can receive events; the matching unregister
     * is in onDestroy, and without it the bus would keep a reference to this activity after it is
     * destroyed.
     */
    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_edit_person_info);
        setTitlePadding();
        setTitleText("个人资料");
        EventBus.getDefault().register(this);//注册事件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    //地址变更事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressChange(MessageEvent event) {
        // Only type 6 reloads the default address; other MessageEvent types on the bus are ignored
        // here. Events arrive on the main thread, so the views can be touched directly.
        if (event.type == 6) {
            getDefaultOrder();
        }
    }

    @Override
    public void initViews() {
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_name_mobile = findViewById(R.id.tv_name_mobile);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_address = findViewById(R.id.tv_address);
        findViewById(R.id.ll_fix_mobile).setOnClickListener(this);
        findViewById(R.id.ll_change_avatar).setOnClickListener(this);
        findViewById(R.id.ll_nickname).setOnClickListener(this);
        findViewById(R.id.ll_service_address).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // refreshUserInfo reads only locally stored values, so the screen shows something before
        // any network reply arrives.
        refreshUserInfo();
        // Fetched at start so the config is already held in OSSUtils before the user can pick and
        // upload an avatar.
        getOssConfig();
        // 清空图片缓存，包括裁剪、压缩后的图片
        PictureFileUtils.deleteCacheDirFile(mActivity, PictureMimeType.ofImage());
        getDefaultOrder();
    }


    /**
     * 获取默认地址
     */
    private void getDefaultOrder() {
        // Posts to the order init endpoint with no parameters and reads only data.addressDef from
        // the reply; any reply code other than 100 leaves the views unchanged.
        Request<String> request = NoHttp.createStringRequest(Api.orderInit, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == 100) {
                        JSONObject jData = obj.getJSONObject("data");
                        JSONObject addressDef = jData.getJSONObject("addressDef");
                        // An empty addressId means there is no default address. The views are
                        // cleared before returning.
                        if (TextUtils.isEmpty(addressDef.optString("addressId"))) {
                            tv_name_mobile.setText("");
                            tv_address.setText("");
                            return;
                        }
                        String userName = addressDef.optString("userName");
                        String mobile = addressDef.optString("mobile");
                        String areaName = addressDef.optString("areaName");
                        String addressInfo = addressDef.optString("addressInfo");
                        String locateAddress = addressDef.optString("locateAddress");
                        // Masks the middle digits, for example "13812345678" becomes
                        // "138****5678".
                        String mobileSafe = mobile.substring(0, 3) + "****" + mobile.substring(7);
                        // The separator between name and number is a full-width space.
                        tv_name_mobile.setText(userName + "　" + mobileSafe);
                        // The address line joins locateAddress and addressInfo with no separator
                        // between them.
                        tv_address.setText(locateAddress + addressInfo);
                    }
                } catch (Exception e) {
                    // Any parsing failure, such as a missing "data" or "addressDef" object, is
                    // only printed and leaves the views as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // On network failure the previous address text stays on screen; only a toast is
                // shown.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * 刷新页面用户信息
     */
    private void refreshUserInfo() {
        // Reads the avatar link from the "ava" key, the same key updateAvatar writes after a
        // successful change.
        String ava = SpUtils.getString(mActivity, "ava", "");
        JustGlide.justGlide(mActivity, ava, iv_avatar, R.mipmap.def_avatar);

        tv_nickname.setText(SpUtils.getString(mActivity, "nickName", ""));
        String mobile = SpUtils.getString(mActivity, "mobile", "");
        // Only an 11-character value is masked, for example "13812345678" shows as "138****5678";
        // any other length, including an empty string, is shown as stored.
        if (mobile.length() == 11) {
            String mobileSafe = mobile.substring(0, 3) + "****" + mobile.substring(7);
            tv_mobile.setText(mobileSafe);
        } else {
            tv_mobile.setText(mobile);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row's request code selects its branch in onActivityResult: 17 for the phone number
        // and 11 for the nickname. The address list is started without a result, so address
        // changes reach this screen only through onAddressChange.
        switch (v.getId()) {
            case R.id.ll_fix_mobile://更换手机号码
                Intent intent1 = new Intent(mActivity, FixMobileActivity.class);
                startActivityForResult(intent1, 17);
                break;
            case R.id.ll_change_avatar://更换头像
                boolean mar = true;
                // Starts true and ANDs in the check for each permission in the inherited
                // permissionList3, so it stays true only if every listed permission is already
                // granted.
                for (String permission : permissionList3) {
                    int per = ContextCompat.checkSelfPermission(mActivity, permission);
                    mar = mar & (per == PackageManager.PERMISSION_GRANTED);
                }
                if (!mar) {
                    // The explanation dialog comes first; only a callback with what == 1 goes on
                    // to the system request, using code 12, which onRequestPermissionsResult
                    // matches before opening the picker.
                    new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int what, Object... obj) {
                            if (what == 1) {
                                ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                            }
                        }
                    }).showDialog();
                } else {
                    selectPic();
                }
                break;
            case R.id.ll_nickname://修改昵称
                Intent intent3 = new Intent(mActivity, EditNicknameActivity.class);
                startActivityForResult(intent3, 11);
                break;
            case R.id.ll_service_address:
                Intent intent2 = new Intent(mActivity, MyAddressListActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //requestCode 请求码  返回codes校验结果
        //首先判断是否全部授权
        int isOk = grantResults.length > 0 ? 1 : 0;
        for (int r : grantResults) {
            isOk = isOk & ((r == PackageManager.PERMISSION_GRANTED) ? 1 : 0);
        }
        // The denial toast is shown for any request code, while the picker opens only for code 12.
        if (isOk == 1) {//同意授权
            if (requestCode == 12) {
                selectPic();
            }
        } else {
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //昵称修改回调
        if (data != null && requestCode == 11) {
            // The nickname comes back in the "nickname" extra and is saved under "nickName", the
            // key refreshUserInfo reads.
            String nickName = data.getStringExtra("nickname");//获取用户信息
            SpUtils.putData(mActivity, "nickName", nickName);
            tv_nickname.setText(nickName);
            return;
        }
        //更换手机号码回调
        if (data != null && requestCode == 17) {
            // The new number is not taken from the intent; the stored "mobile" value is re-read
            // and masked the same way as in refreshUserInfo.
            String mobile = SpUtils.getString(mActivity, "mobile", "");
            if (mobile.length() == 11) {
                String mobileSafe = mobile.substring(0, 3) + "****" + mobile.substring(7);
                tv_mobile.setText(mobileSafe);
            } else {
                tv_mobile.setText(mobile);
            }
            return;
        }
        //图片选取后返回
        if (resultCode != RESULT_OK) {
            return;
        }
        // Codes 188 and 909 are handled identically; selectPic starts the picker with
        // PictureConfig.CHOOSE_REQUEST.
        if (requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Single selection is used, so only the first entry is taken; getCutPath gives the
            // cropped file because selectPic turns cropping on.
            LocalMedia localMedia = selectList.get(0);// 图片、视频、音频选择结果集
            String compressPath = localMedia.getCutPath();//裁剪
            uploadImage(compressPath);
        }
        if (requestCode == 909) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            LocalMedia localMedia = selectList.get(0);// 图片、视频、音频选择结果集
            String compressPath = localMedia.getCutPath();//裁剪
            uploadImage(compressPath);
        }
    }


    /**
     * 获取OSS配置信息
     */
    private void getOssConfig() {
        // The whole reply is parsed with Gson into OssConfigBean and kept in OSSUtils' companion
        // object, where it is held for the later upload calls.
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
     * 上传图片
     */
    private void uploadImage(String imgUrl) {
        MyUtils.log("上传图片uploadImage--path=" + imgUrl);
        // The cropped local file is uploaded first. Only a successful upload sends the returned
        // server path on to updateAvatar; a failed upload shows nothing here.
        OSSUtils.Companion.asyncUpLoad(mActivity, imgUrl, new OssResultCallback() {
            @Override
            public void OnOssResultListener(boolean isOk, OssImgResultBean item) {
                if (isOk) {
                    // The avatar view and the stored "ava" value are updated once the server
                    // accepts the new avatar.
                    updateAvatar(item.getServerPath());
                }
            }
        });
    }

    /**
     * 更换提交头像链接
     */
    private void updateAvatar(String avatar) {
        // Sends the uploaded path as the "avatar" form field; the stored "ava" value and the image
        // view change only after the server answers with code 100.
        Request<String> request = NoHttp.createStringRequest(Api.upAvatar, RequestMethod.POST);
        request.add("avatar", avatar);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // "message" is read before the code check, so a reply without it throws
                    // JSONException and nothing is updated or shown.
                    String msg = obj.getString("message");
                    if (obj.getInt("code") == 100) {
                        String data = obj.getString("data");
                        SpUtils.putData(mActivity, "ava", avatar);
                        JustGlide.justGlide(mActivity, avatar, iv_avatar, R.mipmap.def_avatar);
                        // The toast shows the server message, or falls back to the "data" string
                        // when the message is empty.
                        MyUtils.showToast(mActivity, TextUtils.isEmpty(msg) ? data : msg);
                    } else {
                        MyUtils.showToast(mActivity, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // On network failure the old avatar stays in place, both in storage and on screen.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    //图片选择器执行
    public void selectPic() {
        // 进入相册
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .selectionMode(PictureConfig.SINGLE)// 单选
                .isSingleDirectReturn(true)//单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                .isCamera(true)// 是否显示拍照按钮
                .imageEngine(GlideEngine.createGlideEngine())// Glide加载方式
                .isEnableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1)// 裁剪比例
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
