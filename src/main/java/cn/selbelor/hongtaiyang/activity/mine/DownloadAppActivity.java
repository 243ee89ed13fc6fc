/*
 * Builds a share-and-download page from one POST. The response fills a list of app download
 * entries and names a QR image URL. Glide fetches that image as a bitmap, shows it and keeps it in
 * decodedByte. Tap and long-press listeners are attached only after the bitmap arrives, so until
 * then the image does nothing. A tap opens the bitmap in a dialog, and a long press writes it as a
 * JPEG under a QrCode folder on external storage and registers it with the media store.
 * createQRImage can also render text into a black-and-white QR bitmap with ZXing at QR_WIDTH by
 * QR_HEIGHT.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.DownloadAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.ShowImageDialog;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.domain.DownLoadBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享下载
 */

public class DownloadAppActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same list instance is given to the adapter and later passed back through setList.
     */
    private List<DownLoadBean> downLoadBeans = new ArrayList<>();
    private DownloadAdapter downloadAdapter;
    /**
     * Latest QR bitmap delivered by Glide; both the preview dialog and the save path read it.
     */
    private Bitmap decodedByte;
    private ImageView iv_banner_code;
    /**
     * Item i in the download list gets colorBg[i % colorBg.length] as its background.
     */
    private int[] colorBg = {R.drawable.c27b28b_round, R.drawable.f9b900_round, R.drawable.f88115_round, R.drawable.c2693d4_round};
    //二维码尺寸
    private int QR_WIDTH = 500;
    /**
     * With 500 by 500, createQRImage encodes at that size directly and fills a 250,000-entry pixel
     * array.
     */
    private int QR_HEIGHT = 500;
    private TextView tv_qr_title;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_download_app);
    }

    @Override
    public void initViews() {
        iv_banner_code = (ImageView) findViewById(R.id.iv_banner_code);
        tv_qr_title = (TextView) findViewById(R.id.tv_qr_title);

        RecyclerView rv_download_list = (RecyclerView) findViewById(R.id.rv_download_list);
        rv_download_list.setLayoutManager(new LinearLayoutManager(mActivity)); //默认垂直
        // 设置适配器
        downloadAdapter = new DownloadAdapter(downLoadBeans);
        rv_download_list.setAdapter(downloadAdapter);


    }

    @Override
    public void initData() {
        // The request carries no parameters; everything shown on the page comes from its response.
        Request<String> request = NoHttp.createStringRequest(Api.sharDownload, RequestMethod.POST);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String shareTitle = data.optString("shareTitle");
                        String shareContent = data.optString("shareContent");
                        // getJSONArray throws if appDownList is absent, and the catch below then
                        // skips the rest, including the QR section.
                        JSONArray appDownList = data.getJSONArray("appDownList");
                         for (int i = 0; i < appDownList.length(); i++) {
                            JSONObject jsonObject1 = appDownList.getJSONObject(i);
                            DownLoadBean downLoadBean = new DownLoadBean();
                            downLoadBean.url = jsonObject1.optString("dicDataValue");
                            downLoadBean.name = jsonObject1.optString("dicDataTitle");
                            // With four colours, the fifth entry (i = 4) wraps to the first colour
                            // and i = 5 gets the second.
                            downLoadBean.sourcee = colorBg[i % colorBg.length];
                            // The share title and content are page-level values copied into every
                            // bean.
                            downLoadBean.shareTitle = shareTitle;
                            downLoadBean.shareContent = shareContent;
                            downLoadBeans.add(downLoadBean);
                        }
                        downloadAdapter.setList(downLoadBeans);

                        //二维码
                        JSONObject qrCode = data.getJSONObject("qrCode");
                        String qrTitle = qrCode.getString("dicDataTitle");
                        tv_qr_title.setText(qrTitle);
                        String qrUrl = qrCode.optString("dicDataValue");
                        // Loading as a Bitmap into a CustomTarget keeps the raw bitmap for saving
                        // and for the dialog; it is then loaded again into the ImageView for
                        // display.
                        Glide.with(mActivity).asBitmap().load(qrUrl).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource2, @Nullable Transition<? super Bitmap> transition) {
                                decodedByte = resource2;
                                Glide.with(mActivity).load(decodedByte).into(iv_banner_code);
                                // The listeners are installed here so that decodedByte is set
                                // whenever they fire.
                                setImageListener();

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });


                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));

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

    private void setImageListener() {
        iv_banner_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives whatever bitmap decodedByte holds at the moment of the tap.
                new ShowImageDialog(mActivity, decodedByte).showDialog();
            }
        });

        iv_banner_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                saveBCode();
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


        }
    }

    /**
     * 生成简单二维码
     *
     * @param content      字符串内容
     * @return Bitmap
     */
    private Bitmap createQRImage(String content) {
        // Returns null for null or empty content, and also when encoding throws WriterException,
        // because bitmap is still null then.
        Bitmap bitmap = null;
        try {
            // 判断内容合法性
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

            // Row-major mapping: index = y * QR_WIDTH + x, so x = 3, y = 2 lands at 1003. Dark
            // modules become opaque black and the rest opaque white.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            // The stride equals QR_WIDTH, so each row of the array fills exactly one bitmap row.
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存二维码
     */
    public void saveBCode() {

        // The worker thread only captures decodedByte; the file write and the dialog run in the
        // Runnable posted to MyApplication.handler 100 ms later.
        ThreadUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmapt = decodedByte;

                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // true shows a confirmation dialog; false shows a failure toast.
                        if (DownloadAppActivity.saveImageToGallery(mActivity, bitmapt)) {
                            new Sure2DeleteDialog(mActivity, "成功保存二维码到相册", null).showDialog(false);
                        } else {
                            MyUtils.showToast(mActivity, "保存失败/SAVE FAILED");
                        }

                    }
                }, 100);
            }
        });

    }

    /**
     * 保存图片到系统相册
     *
     * @return true only when the image file was written
     */
    public static boolean saveImageToGallery(Activity context, Bitmap bmp) {
        // 首先创建图片所要保存的目录
        File storageDir = new File(Environment.getExternalStorageDirectory(), "QrCode");
        // mkdir creates only this one level and its result is not checked; if the folder cannot be
        // made, opening the stream throws FileNotFoundException, which is caught and leaves saved
        // false.
        if (!storageDir.exists())// 判断目录是否存在
        {
            storageDir.mkdir();
        }
        // 创建要保存的文件对象
        String fileName = System.currentTimeMillis() + ".jpg"; // 文件名
        // The file name is the current time in milliseconds, so two saves made in the same
        // millisecond would target the same file.
        File file = new File(storageDir, fileName);
        boolean saved = false;
        try {
            // 创建一个文件输出流
            FileOutputStream fos = new FileOutputStream(file);
            // 将图片保存为输出流
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // 刷新并关闭文件输出流
            fos.flush();
            fos.close();
            // saved becomes true only after compress, flush and close all complete without an
            // IOException.
            saved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        String insertedUri = null;
        try {
            // insertImage is attempted even when the write failed; it copies the file at that path
            // into the media store and returns the new entry's URI string, or null.
            insertedUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The gallery already holds an entry, so the file itself is not scanned as well.
        if (insertedUri != null) {
            return saved;
        }
        // Fallback when no media store entry was made: API 19 and later use
        // MediaScannerConnection, older versions broadcast a scan intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        } else {
            Intent intent;
            if (file.isDirectory()) {
                intent = new Intent("android.intent.action.MEDIA_MOUNTED");
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            } else {
                intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(file));
            }
            context.sendBroadcast(intent);
        }
        // The result reflects only whether the file was written, not whether the gallery scan
        // succeeded.
        return saved;


    }


}
