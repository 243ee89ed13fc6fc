package cn.selbelor.hongtaiyang.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.mine.AccountTestBase;
import stubs.backend.Backend;

/** Real-name verification from Mine: ID photos read (OCR) and uploaded (OSS), a face from the camera, the backend's check. */
public class VerifyIdActivityTest extends AccountTestBase {

    /** Storage and camera allowed; the device has a front camera. */
    @Before
    public void frontCamera() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
    }

    /** Taps an ID side, picks the photo and waits until the side shows the picture uploaded. */
    private static void idPhoto(VerifyIdActivity verify, int side, LocalMedia photo) {
        ImageView preview = verify.findViewById(side);
        tapToPick(preview);
        pick(verify, photo);
        waitFor("the uploaded photo", () -> showsPhoto(preview));
    }

    /** A front photo that carries the card's number and name (two lines) in a QR code, as the OCR stand-in reads them. */
    private static LocalMedia card(String name, String lines) throws Exception {
        LocalMedia photo = photo(name, 200, 200);
        File file = new File(photo.getPath());
        BufferedImage image = ImageIO.read(file);
        BitMatrix qr = new QRCodeWriter().encode(lines, BarcodeFormat.QR_CODE, 160, 160, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) image.setRGB(20 + x, 20 + y, qr.get(x, y) ? 0 : 0xFFFFFF);
        }
        ImageIO.write(image, "png", file);
        return photo;
    }

    /** The camera delivers its next preview frame (NV21 of the preview size). */
    private static void faceFrame(VerifyIdActivity verify) throws ReflectiveOperationException {
        Camera camera = (Camera) field(field(verify, "faceUtil"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void verificationFromMineIsSubmittedAndPassed() throws Exception {
        newUser("13711100201", PWD);
        MainActivity main = mine();
        click(main, R.id.tv_verify_status);
        VerifyIdActivity verify = next();
        ossReady();
        idPhoto(verify, R.id.tv_positive_id, card("front.png", "11010519491231002X\n张三"));
        assertEquals("11010519491231002X", text(verify, R.id.tv_id_card));   // read off the photo by the OCR
        assertEquals("张三", text(verify, R.id.tv_name));
        idPhoto(verify, R.id.tv_negative_id, photo("back.png", 70, 40));
        click(verify, R.id.tv_commit);               // no face yet: the camera takes one, then it submits
        faceFrame(verify);
        waitForToast("提交成功，请等待审核");
        assertTrue(verify.isFinishing());

        homeAndBackToMine(main);
        waitFor("the status", () -> text(main, R.id.tv_verify_status).equals("等待审核"));
        click(main, R.id.tv_verify_status);
        waitForToast("请耐心等待审核");
        Backend.advanceClock(1);                     // the backend decides a minute later
        homeAndBackToMine(main);
        waitFor("the status", () -> text(main, R.id.tv_verify_status).equals("已认证"));
        click(main, R.id.tv_verify_status);
        waitForToast("已认证，无需重复认证");
    }

    @Test
    public void theBackPickedWhileTheFrontIsReadStaysTheBack() throws Exception {
        newUser("13711100203", PWD);
        VerifyIdActivity verify = start(VerifyIdActivity.class);
        ossReady();
        ImageView front = verify.findViewById(R.id.tv_positive_id), back = verify.findViewById(R.id.tv_negative_id);
        tapToPick(front);
        pick(verify, card("front4.png", "11010519491231002X\n张三"));
        tapToPick(back);                             // before the front's reading has come back
        pick(verify, photo("back4.png", 70, 40));
        waitFor("both sides", () -> showsPhoto(front) && showsPhoto(back));
        assertEquals("11010519491231002X", text(verify, R.id.tv_id_card));
    }

    @Test
    public void submitAsksForWhatIsMissingAndAFailedCheckIsRetried() throws Exception {
        newUser("13711100202", PWD);
        VerifyIdActivity verify = start(VerifyIdActivity.class);
        ossReady();
        click(verify, R.id.tv_commit);
        faceFrame(verify);
        waitForToast("请上传身份证正面照片");
        idPhoto(verify, R.id.tv_positive_id, photo("front2.png", 60, 40));
        click(verify, R.id.tv_commit);               // the face is kept: straight to the checks
        waitForToast("请上传正确的身份证正面照片");    // the OCR read no number off this photo
        type(verify, R.id.tv_name, "李四");
        type(verify, R.id.tv_id_card, "110105194912310021");   // wrong check digit
        click(verify, R.id.tv_commit);
        waitForToast("请上传身份证背面照片");
        idPhoto(verify, R.id.tv_negative_id, photo("back2.png", 70, 40));
        click(verify, R.id.tv_commit);
        waitForToast("提交成功，请等待审核");

        Backend.advanceClock(1);
        MainActivity main = mine();
        waitFor("the status", () -> text(main, R.id.tv_verify_status).equals("认证失败"));
        click(main, R.id.tv_verify_status);
        waitForToast("认证失败，请重新认证");
        VerifyIdActivity again = next();
        ossReady();
        idPhoto(again, R.id.tv_positive_id, photo("front3.png", 60, 40));
        assertEquals("", text(again, R.id.tv_id_card));   // nothing to read off this photo
        assertEquals("", text(again, R.id.tv_name));
    }
}
