/*
 * Checks the download page opened from Mine's menu: its list of download links, each with a share
 * dialog, and its QR code image. The code is decoded back to text with ZXing twice, once from the
 * pixels on screen and once from the file saved to external storage. downloadPage waits for the
 * code to be drawn before any test reads it, and qrText turns an ARGB pixel array into the text
 * encoded in it.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.net.Api;

/** The download page from Mine: a share button per download link and the QR code, zoomed and saved. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // saving to the gallery decodes the file (ImageDecoder); the code is read off the screen
public class DownloadAppActivityTest extends AccountTestBase {

    /**
     * Takes packed ARGB pixels row by row, width times height of them. decode throws when it finds
     * no code, which fails the test.
     */
    private static String qrText(int width, int height, int[] pixels) throws Exception {
        RGBLuminanceSource luminance = new RGBLuminanceSource(width, height, pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance))).getText();
    }

    /** The page from Mine, once its QR code shows. */
    private static DownloadAppActivity downloadPage() {
        // menu returns the screen that the Mine row with this label opens.
        DownloadAppActivity download = menu(mine(), "下载送健康");
        ImageView qr = download.findViewById(R.id.iv_banner_code);
        // The image is set after the page opens; until its drawable is a BitmapDrawable there are
        // no pixels to read.
        waitFor("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        return download;
    }

    @Test
    public void theLinksAreSharedAndTheQrCodeZooms() throws Exception {
        DownloadAppActivity download = downloadPage();
        RecyclerView links = download.findViewById(R.id.rv_download_list);
        // Counts the adapter's data rather than bound views, so every link counts whether or not
        // it is laid out.
        assertEquals(2, ((BaseQuickAdapter<?, ?>) links.getAdapter()).getData().size());
        assertEquals("安卓下载", text(rowAt(links, 0), R.id.tv_download_server));
        assertEquals("技师端下载", text(rowAt(links, 1), R.id.tv_download_server));
        // Tapping the second link's label opens the share dialog, where the friend-round option is
        // then tapped.
        rowAt(links, 1).findViewById(R.id.tv_download_server).performClick();
        tapInDialog(R.id.ll_share_friend_round);
        waitForToast("取消分享");                      // no WeChat here: the share stand-in cancels

        assertEquals("扫码下载", text(download, R.id.tv_qr_title));
        Bitmap shown = ((BitmapDrawable) ((ImageView) download.findViewById(R.id.iv_banner_code)).getDrawable()).getBitmap();
        // getPixels writes one int per pixel, with a stride equal to the width, so the array holds
        // exactly width times height values.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        assertEquals(Api.IP + "/app/download", qrText(shown.getWidth(), shown.getHeight(), pixels));
        click(download, R.id.iv_banner_code);
        // Tapping the code opens a dialog with a larger copy that loads asynchronously, hence the
        // wait; a tap on the larger copy closes the dialog.
        Dialog zoom = dialog(R.id.iv_image);
        ImageView big = zoom.findViewById(R.id.iv_image);
        waitFor("the big QR code", () -> big.getDrawable() instanceof BitmapDrawable);
        big.performClick();
        assertFalse(zoom.isShowing());
    }

    @Test
    public void theQrCodeIsSavedToTheGallery() throws Exception {
        DownloadAppActivity download = downloadPage();
        // A long press saves the code, and the notice dialog appears only after the save.
        download.findViewById(R.id.iv_banner_code).performLongClick();
        waitFor("the saved notice", () -> {
            // Each poll calls runFor(100) before looking for the notice, so the check does not
            // need the save to have finished by the first poll.
            runFor(100);
            return shownWith(R.id.tv_notice_text) != null;
        });
        assertEquals("成功保存二维码到相册", text(shownWith(R.id.tv_notice_text).getWindow().getDecorView(), R.id.tv_notice_text));
        // listFiles returns null when the QrCode folder does not exist, which fails here with a
        // null pointer; otherwise exactly one file must be in it.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "QrCode").listFiles();
        assertEquals(1, saved.length);
        // ImageIO reads the file on the JVM, apart from the Android decoder, and getRGB yields the
        // same packed ARGB layout that qrText expects.
        BufferedImage code = ImageIO.read(saved[0]);
        assertEquals(Api.IP + "/app/download",
                qrText(code.getWidth(), code.getHeight(), code.getRGB(0, 0, code.getWidth(), code.getHeight(), null, 0, code.getWidth())));
    }
}
