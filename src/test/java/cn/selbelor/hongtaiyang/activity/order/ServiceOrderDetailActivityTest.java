/*
 * Follows one order's detail screen (ServiceOrderDetailActivity) through its states, with the
 * backend clock moved forward by the test. The longest test goes from awaiting acceptance to
 * awaiting service, then in service, then finished. Along the way it checks the product link, the
 * technician's map location, the call and chat actions, and the info rows. Other tests pay an
 * unpaid order by balance, decline and later accept the start of service, change the service and
 * pay the difference, and follow the add-time prompt into a new booking. The private helpers read
 * the info lists, the service picker and the map's info window.
 */
package cn.selbelor.hongtaiyang.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.Marker;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;
import cn.selbelor.hongtaiyang.activity.service.ServiceDetailActivity;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.InfoBean;
import stubs.backend.Backend;

/** The order detail through the order's states and its actions. */
public class ServiceOrderDetailActivityTest extends OrderTestBase {

    @Test
    public void theDetailFollowsTheOrderFromPaidToFinished() {
        newCustomer("13710100301");
        bookPaidOrder();
        // Opens the detail from the Mine shortcut for orders awaiting acceptance, through page 2
        // of the order list.
        ServiceOrderDetailActivity d = detailFromMine(R.id.ll_order_2, 2);
        assertEquals("待接单", title(d));
        // The countdown is filled in by the screen over time, so the test polls until it has the
        // minutes:seconds form.
        waitFor("the acceptance countdown", () -> text(d, R.id.tv_clock_down).matches("接单倒计时：\\d+:\\d\\d"));
        assertEquals("15分钟内服务人员未接单，订单自动取消...", text(d, R.id.tv_get_order_limit_time));
        assertTrue(text(d, R.id.tv_road_cast).startsWith("¥"));
        assertTrue(text(d, R.id.tv_pay_money).matches("¥\\d+\\.\\d\\d"));
        // The order of the keys matters here; info keeps it because it fills a LinkedHashMap in
        // row order.
        assertEquals("[订单编号, 下单时间, 支付时间, 订单备注]", info(d, R.id.lv_order_info).keySet().toString());

        // Clears the started intents first so that the next started intent read belongs to this
        // tap alone.
        clearStarted();
        click(d, R.id.ll_2_product_detail);
        Intent product = shadowOf(app()).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), product.getComponent().getClassName());

        // One minute on the backend clock moves the order to awaiting service; refresh then
        // reloads the detail until that title shows.
        Backend.advanceClock(1);
        refresh(d, "待服务");
        assertEquals(View.GONE, d.findViewById(R.id.ll_wait_receive_order).getVisibility());
        clearStarted();
        click(d, R.id.tv_master_location);
        // The map screen starts only after the location arrives, so the test peeks at the intent
        // without removing it and keeps it for its lat and lng extras.
        waitFor("the map", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent where = shadowOf(app()).peekNextStartedActivity();
        ShowLocationMapActivity map = next();
        ViewGroup mapView = map.findViewById(R.id.map);
        waitFor("the place name", () -> infoWindow(mapView) != null);
        assertTrue(infoWindow(mapView).startsWith("技师当前位置"));
        // Scans the map's children for one tagged with a Marker; if several match, the last one
        // wins.
        Marker marker = null;
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).getTag() instanceof Marker) marker = (Marker) mapView.getChildAt(i).getTag();
        }
        assertEquals(where.getDoubleExtra("lat", 0), marker.getPosition().latitude, 1e-9);
        assertEquals(where.getDoubleExtra("lng", 0), marker.getPosition().longitude, 1e-9);
        // The extras default to 0, so a latitude above 20 shows that a real location was passed,
        // not a missing one.
        assertTrue(marker.getPosition().latitude > 20);

        // Moves the order into service; the service countdown, the end-early button and the
        // change-service button then appear.
        startService(d);
        assertTrue(text(d, R.id.tv_service_clock_down).matches("服务倒计时：\\d+:\\d\\d"));
        assertTrue(((RecyclerView) d.findViewById(R.id.rv_project_list)).getAdapter().getItemCount() > 1);
        assertEquals("提前结束", text(d, R.id.tv_left_blue_btn));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_change_service).getVisibility());
        assertTrue(info(d, R.id.lv_order_info).containsKey("服务开始时间"));
        click(d, R.id.tv_call_tech);
        // The call prompt's confirm button dials the technician, which must give a tel: URI with
        // an 11-digit number starting with 1.
        Dialog call = dialogSaying("拨打电话?");
        assertEquals("呼叫", text(call.getWindow().getDecorView(), R.id.tv_sure));
        call.findViewById(R.id.tv_sure).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString().matches("tel:1\\d{10}"));
        click(d, R.id.ll_k_contact);
        Intent chat = shadowOf(app()).getNextStartedActivity();
        // The chat link carries the customer-service target and title as query parameters of the
        // intent's data URI.
        assertEquals("30001", chat.getData().getQueryParameter("targetId"));
        assertEquals("客服", chat.getData().getQueryParameter("title"));

        // Strips every non-digit from the shown duration, so a text such as 90 minutes advances
        // the clock by 90 and the service runs out.
        Backend.advanceClock(Long.parseLong(text(d, R.id.tv_service_duration).replaceAll("\\D", "")));
        refresh(d, "已完成");
        assertTrue(info(d, R.id.lv_order_info).containsKey("服务结束时间"));
        assertEquals(View.GONE, d.findViewById(R.id.tv_back_money).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_recommend).getVisibility());
    }

    @Test
    public void anUnpaidOrderIsPaidFromTheDetail() {
        newCustomer("13710100302");
        topUp("500");
        bookUnpaidOrders(1);
        ServiceOrderDetailActivity d = detailFromMine(R.id.ll_order_1, 1);
        assertEquals("待付款", title(d));
        assertEquals("待支付金额：", text(d, R.id.tv_pay_text));
        click(d, R.id.tv_pay);
        // Chooses the balance as the payment method; the confirm dialog that follows asks whether
        // to pay from the balance.
        chooseBalance();
        dialogSaying("是否确定用余额支付?").findViewById(R.id.tv_sure).performClick();
        waitForToast("支付成功");
        // what the result screen shows: the amount due
        assertEquals(text(d, R.id.tv_pay_money), "¥" + pref("pay_amount"));
        // The status changes only after the payment reaches the server, so the title is polled
        // until the order awaits acceptance.
        waitFor("the paid order", () -> title(d).equals("待接单"));
        assertEquals(View.GONE, d.findViewById(R.id.tv_pay).getVisibility());
    }

    @Test
    public void decliningTheStartIsAskedAgainFiveMinutesLater() {
        newCustomer("13710100303");
        String id = bookPaidOrder();
        // One minute on the clock makes the paid order awaiting service before the detail opens.
        Backend.advanceClock(1);
        ServiceOrderDetailActivity d = detail(id);
        toAppointment(d);
        refresh(d, "待服务");
        dialogSaying("需要您确认是否开始服务？").findViewById(R.id.tv_cancel).performClick();
        // Declining the start leaves the order awaiting service; after five more minutes the same
        // question is asked again, and accepting it moves the order into service.
        waitForToast("已暂不开始，技师稍后会再次确认");
        Backend.advanceClock(5);
        refresh(d, "待服务");
        dialogSaying("需要您确认是否开始服务？").findViewById(R.id.tv_sure).performClick();
        waitFor("the service", () -> title(d).equals("服务中"));
    }

    @Test
    public void aChangeOfServiceIsPaidByTheDifference() {
        newCustomer("13710100304");
        String id = bookPaidOrder();
        Backend.advanceClock(1);
        ServiceOrderDetailActivity d = detail(id);
        String before = text(d, R.id.tv_product_name);
        // substring(1) drops the leading currency sign, leaving a number such as 128.00 for the
        // sum checked at the end.
        String paid = text(d, R.id.tv_pay_money).substring(1);

        click(d, R.id.tv_change_service);
        Dialog pick = pickService(0);
        String name = text(pick.getWindow().getDecorView(), R.id.tv_title);
        pick.findViewById(R.id.tv_bottom_sure).performClick();
        Dialog sure = dialogSaying("是否确认将服务变更为" + name + "?");
        String diff = text(sure.getWindow().getDecorView(), R.id.tv_price).substring(1);
        // The first change is cancelled at its confirmation, yet the next attempt reports an
        // unpaid change order, so the change order exists from the first confirmation on.
        sure.findViewById(R.id.tv_cancel).performClick();

        click(d, R.id.tv_change_service);
        pickService(0).findViewById(R.id.tv_bottom_sure).performClick();
        dialogSaying("有未支付的变更单,是否前往支付?").findViewById(R.id.tv_sure).performClick();
        chooseBalance();
        // A pull-down refresh reloads the detail after the balance payment, until the new service
        // name shows.
        pull(d.findViewById(R.id.refresh), true);
        waitFor("the changed service", () -> text(d, R.id.tv_product_name).equals(name));
        Map<String, String> change = info(d, R.id.lv_change_info);
        assertEquals(before, change.get("变更前服务"));
        assertEquals(name, change.get("变更后服务"));
        assertEquals(Float.parseFloat(diff), Float.parseFloat(change.get("变更补交金额")), 0.001);
        // The amount paid becomes the old amount plus the difference: for example, 128 paid and a
        // 30 difference must show 158.00, within 0.001.
        assertEquals(Float.parseFloat(paid) + Float.parseFloat(diff), Float.parseFloat(text(d, R.id.tv_pay_money).substring(1)), 0.001);
    }

    @Test
    public void theAddTimePromptOpensTheBookingOfTheSameService() {
        newCustomer("13710100305");
        topUp("2000");
        // The booking goes to an address that the form's fee check below treats as 11 km away, and
        // the predicate accepts the first time slot offered.
        String id = payByBalance(bookingForm("深圳湾科技园", slot -> true));
        ServiceOrderDetailActivity d = inService(id);
        String product = text(d, R.id.tv_product_name);
        clearStarted();
        // The show extra makes the detail open with the add-time question, which is what is being
        // tested here.
        start(new Intent(app(), ServiceOrderDetailActivity.class).putExtra("id", id).putExtra("show", true));
        dialogSaying("您的订单服务时间到了是否要加钟？").findViewById(R.id.tv_sure).performClick();
        waitFor("the booking form", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent add = shadowOf(app()).peekNextStartedActivity();
        // An add extra of 1 marks the new booking as added time, and the GoodsItem it carries is
        // the same service.
        assertEquals(1, add.getIntExtra("add", 0));
        assertEquals(product, ((GoodsItem) add.getSerializableExtra("data")).productName);
        OrderOrderActivity form = next(OrderOrderActivity.class);
        waitFor("the default address", () -> !text(form, R.id.tv_name_mobile).isEmpty());
        // The time choice is disabled on the added-time form, because the time follows the running
        // order.
        assertFalse(form.findViewById(R.id.ll_select_order_time).isEnabled());
        // 11 km away: the fee for the added time is fetched
        waitFor("the fee", () -> !(text(form, R.id.tv_road_cast) + text(form, R.id.tv_night_road_cast)).equals("¥0.00¥0.00"));
        String added = payByBalance(form);
        ServiceOrderDetailActivity a = detail(added);
        assertEquals("待接单", title(a));
        assertEquals(product, text(a, R.id.tv_product_name));
        // Paying for the added time creates its own order awaiting acceptance and leaves the
        // original order in service.
        assertEquals("服务中", title(detail(id)));
    }

    /** The service sheet of the technician's other services, its row tapped. */
    private static Dialog pickService(int position) {
        // Waits for the sheet that has the bottom confirm button, then taps the row at that
        // position in its list, leaving the sheet open for the caller to confirm.
        Dialog pick = dialogWith(R.id.tv_bottom_sure);
        RecyclerView services = pick.findViewById(R.id.recyclerView);
        rowAt(services, position).findViewById(R.id.rootParent).performClick();
        return pick;
    }

    /** The rows of an info list (label to value) as its adapter shows them. */
    private static Map<String, String> info(ServiceOrderDetailActivity d, int id) {
        ListView lv = d.findViewById(id);
        Map<String, String> rows = new LinkedHashMap<>();
        // Counts laid-out children, not the adapter's items, so a row that is scrolled away is
        // left out; a repeated label keeps its last value.
        for (int i = 0; i < lv.getChildCount(); i++) {                 // the rows shown
            InfoBean b = (InfoBean) lv.getAdapter().getItem(i);
            rows.put(b.key, b.value);
        }
        return rows;
    }

    /** The text of the map's info window, or null. */
    private static String infoWindow(ViewGroup mapView) {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View v = mapView.getChildAt(i);
            // String.valueOf turns a missing content description into "null", which never matches,
            // so views without one are skipped.
            if ("infowindow".contentEquals(String.valueOf(v.getContentDescription()))) {
                return allTexts(v);
            }
        }
        return null;
    }

    /**
     * Joins the text of every TextView under v depth first; a view that is neither a TextView nor
     * a group adds nothing.
     */
    private static String allTexts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(allTexts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
