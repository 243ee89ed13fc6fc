package cn.selbelor.hongtaiyang.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.mine.MyWalletActivity;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;
import stubs.backend.Backend;

/** What the order tests share: unpaid orders, the order screens as the app opens them, moving an order on. */
public abstract class OrderTestBase extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Submits the booking form count times paid by Alipay, which answers unpaid: the orders wait to be paid. */
    protected static void bookUnpaidOrders(int count) {
        OrderOrderActivity form = bookingForm();
        click(form, R.id.ll_ali_pay);
        for (int i = 0; i < count; i++) {
            ShadowToast.reset();
            click(form, R.id.tv_order);
            waitForToast("订单支付失败！");
        }
        clearStarted();
    }

    /** Mine's order shortcut (ll_order_1..5) as a user taps it; returns the order screen. */
    protected static ServiceOrderActivity ordersFromMine(int shortcut) {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_tab5);
        waitFor("Mine", () -> main.findViewById(shortcut) != null);
        click(main, shortcut);
        return next();
    }

    protected static RecyclerView list(ServiceOrderActivity orders, int tab) {
        return orders.fragmentList.get(tab).getView().findViewById(R.id.rl_list);
    }

    protected static int rows(ServiceOrderActivity orders, int tab) {
        View page = orders.fragmentList.get(tab).getView();
        return page == null ? -1 : ((BaseQuickAdapter<?, ?>) list(orders, tab).getAdapter()).getData().size();
    }

    /** Waits until the tab lists count orders. */
    protected static void waitForRows(ServiceOrderActivity orders, int tab, int count) {
        waitFor(count + " rows in tab " + tab, () -> rows(orders, tab) == count);
    }

    /** The list drops a reload asked within 1 s (real time) of its last one, as a person's second tap would be. */
    protected static void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger drags the refresh layout down from its top (refresh) or up from its bottom (load more). */
    protected static void pull(View refresh, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = down ? 10 : refresh.getHeight() - 10;
        float dy = (down ? 400 : -400) * refresh.getResources().getDisplayMetrics().density;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        runFor(1000);
    }

    /** The labels of the buttons a row shows, in order ([] when its button bar is hidden). */
    protected static String buttons(View row) {
        List<String> shown = new ArrayList<>();
        ViewGroup bar = row.findViewById(R.id.ll_button_layout);
        for (int i = 0; bar.getVisibility() == View.VISIBLE && i < bar.getChildCount(); i++) {
            View b = bar.getChildAt(i);
            if (b.getVisibility() == View.VISIBLE && b instanceof TextView) shown.add(((TextView) b).getText().toString());
        }
        return shown.toString();
    }

    /** The payment method sheet (SelectPayDialog): balance, pay. */
    protected static void chooseBalance() {
        Dialog sheet = dialogWith(R.id.ll_bc_pay);
        sheet.findViewById(R.id.ll_bc_pay).performClick();
        sheet.findViewById(R.id.tv_pay).performClick();
    }

    /** The order detail as a row tap opens it, loaded. */
    protected static ServiceOrderDetailActivity detail(String id) {
        ServiceOrderDetailActivity d = start(new Intent(app(), ServiceOrderDetailActivity.class).putExtra("id", id));
        waitFor("the order", () -> !text(d, R.id.tv_opp_time).isEmpty());
        return d;
    }

    protected static String title(Activity a) {
        return text(a, R.id.tv_title);
    }

    /** Pulls the detail down and waits for the title the reloaded order shows. */
    protected static void refresh(ServiceOrderDetailActivity d, String title) {
        pull(d.findViewById(R.id.refresh), true);
        waitFor("the title " + title, () -> title(d).equals(title));
    }

    /** The showing dialog that has a view with this text. */
    protected static Dialog dialogSaying(String text) {
        waitFor("a dialog saying " + text, () -> findDialog(text) != null);
        return findDialog(text);
    }

    private static Dialog findDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && has(d.getWindow().getDecorView(), text)) return d;
        }
        return null;
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Paid order to in service: the technician accepts a minute after payment, then {@link #startService}. */
    protected static ServiceOrderDetailActivity inService(String id) {
        Backend.advanceClock(1);
        ServiceOrderDetailActivity d = detail(id);
        startService(d);
        return d;
    }

    /** Accepted order: the backend clock moves on to the appointment, the technician asks, the user agrees. */
    protected static void startService(ServiceOrderDetailActivity d) {
        toAppointment(d);
        refresh(d, "待服务");
        dialogSaying("需要您确认是否开始服务？").findViewById(R.id.tv_sure).performClick();
        waitFor("the service", () -> title(d).equals("服务中"));
    }

    protected static void toAppointment(ServiceOrderDetailActivity d) {
        try {
            long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(d, R.id.tv_opp_time)).getTime();
            Backend.advanceClock(Math.max(0, (at - Backend.clock() + 59_999) / 60_000));
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** In service, then the booked minutes run out on the backend clock and the pulled detail shows it finished. */
    protected static ServiceOrderDetailActivity finished(String id) {
        ServiceOrderDetailActivity d = inService(id);
        Backend.advanceClock(Long.parseLong(text(d, R.id.tv_service_duration).replaceAll("\\D", "")));
        refresh(d, "已完成");
        return d;
    }

    /** The only order of a tab, opened from Mine's shortcut and the row as a user taps them. */
    protected static ServiceOrderDetailActivity detailFromMine(int shortcut, int tab) {
        ServiceOrderActivity orders = ordersFromMine(shortcut);
        waitForRows(orders, tab, 1);
        rowAt(list(orders, tab), 0).performClick();
        ServiceOrderDetailActivity d = next();
        waitFor("the order", () -> !text(d, R.id.tv_opp_time).isEmpty());
        return d;
    }

    /** The balance as the wallet shows it. */
    protected static String balance() {
        MyWalletActivity w = start(MyWalletActivity.class);
        RecyclerView records = w.findViewById(R.id.recyclerView);
        waitFor("the wallet", () -> !((BaseQuickAdapter<?, ?>) records.getAdapter()).getData().isEmpty());
        return text(w, R.id.tv_balance);
    }

    /**
     * Taps the image grid's add cell (the storage and camera permissions granted) and hands back what a person picks in
     * PictureSelector: count small image files; returns them.
     */
    protected List<File> pick(Activity screen, int count) throws IOException {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        GridView grid = screen.findViewById(R.id.iv_select_imgs);
        ossReady();
        waitFor("the add cell", () -> grid.getChildCount() == grid.getAdapter().getCount());
        clearStarted();
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_img2).performClick();
        Intent picker = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.getComponent().getClassName());
        ArrayList<LocalMedia> media = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File f = folder.newFile();
            Files.write(f.toPath(), png(0x102030 * (files.size() + 1) + grid.getAdapter().getCount()));
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            media.add(m);
            files.add(f);
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_media", media));
        return files;
    }

    /** A 1x1 PNG of this colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(1).putInt(1).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            z.write(new byte[]{0, (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.writeInt(data.length);
        png.writeBytes(type);
        png.write(data);
        png.writeInt((int) crc.getValue());
    }
}
