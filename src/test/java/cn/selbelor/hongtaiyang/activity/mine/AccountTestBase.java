package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;

/** Shared by the Mine, account, messages and settings tests: photos picked, screens and dialogs waited for. */
public abstract class AccountTestBase extends MineTestBase {
    protected static final String PWD = "abc12345";
    /** The colour of the photos picked. */
    protected static final int PHOTO_COLOR = 0x3366CC;

    /** The user goes to Home and back to Mine, which reloads the header and badges. */
    protected static void homeAndBackToMine(MainActivity main) {
        click(main, R.id.ll_tab1);
        click(main, R.id.ll_tab5);
    }

    /** Taps a get-code button and waits for its countdown: the code was sent. */
    protected static void getCode(Activity activity, int button) {
        String before = text(activity, button);
        click(activity, button);
        waitFor("the SMS code", () -> !text(activity, button).equals(before));
    }

    /** Taps the view and waits for this toast (a new one, even when the text is the one shown before). */
    protected static void clickFor(Activity activity, int id, String toast) {
        ShadowToast.reset();
        click(activity, id);
        waitForToast(toast);
    }

    /** The HTML the screen's web view (web_agreement) shows, once loaded. */
    protected static String page(Activity screen) {
        WebView web = screen.findViewById(R.id.web_agreement);
        waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The last dialog showing that holds this view (a request's loading dialog may have come up after it), or null. */
    protected static Dialog shownWith(int viewId) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) found = d;
        }
        return found;
    }

    /** The dialog holding this view, once it shows. */
    protected static Dialog dialog(int viewId) {
        waitFor("a dialog", () -> shownWith(viewId) != null);
        return shownWith(viewId);
    }

    /** Taps this view of the dialog shown, once it shows. */
    protected static void tapInDialog(int viewId) {
        dialog(viewId).findViewById(viewId).performClick();
    }

    /** The Messages tab from the program's start, on a sub-tab (ll_system_msg, ll_deal_record); returns the page's list. */
    protected static RecyclerView messages(int subTab, Class<? extends Fragment> page) {
        consent();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_tab4);
        waitFor("the Messages tab", () -> main.findViewById(subTab) != null);
        click(main, subTab);
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the page", () -> {
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(f) && f.getView() != null) list[0] = f.getView().findViewById(R.id.rl_list);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** A photo from the gallery or the camera: a small real PNG file of this size. */
    protected static LocalMedia photo(String name, int width, int height) {
        File file = new File(app().getCacheDir(), name);
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) image.setRGB(x, y, PHOTO_COLOR);
            }
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        media.setMimeType("image/png");
        return media;
    }

    /** Whether the view shows a picked photo (by its colour), as loaded back from where it was uploaded. */
    protected static boolean showsPhoto(ImageView view) {
        Drawable shown = view.getDrawable();
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) == (0xFF000000 | PHOTO_COLOR);
    }

    /** Taps a view that opens the picker, which ignores an open within 800 ms (real time) of the one before. */
    protected static void tapToPick(View view) {
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** Answers the picker (PictureSelector) the activity opened last with these photos, as the user picks them. */
    protected static void pick(Activity activity, LocalMedia... photos) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("no picker opened", request);
        } while (!PictureSelectorActivity.class.getName().equals(request.intent.getComponent().getClassName()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_result_media", new ArrayList<>(Arrays.asList(photos))));
    }
}
