package cn.selbelor.hongtaiyang.face;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.TextureView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.framework.DialogCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Face capture for the real-name check: previews the front camera on a TextureView and, after
 * getFace(), hands the next preview frame upright to callback as onCallBack(1, Bitmap).
 * The host activity forwards its lifecycle and permission results.
 */
public class FaceUtil implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    /**
     * The activity's own permission request uses 12.
     */
    private static final int REQUEST_CAMERA = 13;

    public DialogCallback callback;
    private Activity activity;
    private TextureView textureView;
    private Camera camera;
    private int cameraId;
    /**
     * Clockwise angle that turns the camera's frames upright in portrait.
     */
    private int orientation;
    private boolean front;
    private boolean takeFace;

    public void onCreate(Activity activity, TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
        // The front camera, else the first one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && !front; i++) {
            Camera.getCameraInfo(i, info);
            if (i == 0 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                orientation = info.orientation;
                front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
    }

    public void onResume() {
        openCamera();
    }

    public void onPause() {
        releaseCamera();
    }

    public void onDestroy() {
        releaseCamera();
    }

    /**
     * Asks for the camera permission; the answer arrives through onRequestPermissionsResult.
     */
    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * Captures the next preview frame.
     */
    public void getFace() {
        takeFace = true;
        openCamera();
    }

    private void openCamera() {
        if (camera != null || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        camera = Camera.open(cameraId);
        // The front preview is mirrored, so it turns the other way.
        camera.setDisplayOrientation(front ? (360 - orientation) % 360 : orientation);
        camera.setPreviewCallback(this);
        if (textureView.isAvailable()) {
            setPreviewTexture(textureView.getSurfaceTexture());
        }
        // Frames only flow once a texture is set; that may come later, in onSurfaceTextureAvailable.
        camera.startPreview();
    }

    private void setPreviewTexture(SurfaceTexture texture) {
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!takeFace || callback == null) return;
        takeFace = false;
        // Preview frames are NV21 unless set otherwise.
        Camera.Size size = camera.getParameters().getPreviewSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
        byte[] jpeg = out.toByteArray();
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        callback.onCallBack(1, Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            setPreviewTexture(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
