/*
 * Uses SearchGoodsActivity as the picker the booking form opens from its service row. The form's
 * time slot limits which technicians are offered, and the picked row fills the form's technician
 * and service. Results are read from the list adapter's data rather than from row views, so every
 * result counts whether or not its row is laid out.
 */
package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.GoodsItem;

/** SearchGoodsActivity as the booking form's picker of a technician and service (need=true). */
public class SearchGoodsPickerTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    private static List<GoodsItem> results(SearchGoodsActivity picker) {
        RecyclerView list = picker.findViewById(R.id.rl_list);
        // The unchecked cast relies on the adapter holding GoodsItem rows.
        return (List<GoodsItem>) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    @Test
    public void pickATechnicianAndServiceFreeAtThatTimeAndPlace() {
        newCustomer("13709100061");
        // from 23:00 only 王芳 (10-23 h) and 赵敏 (11-23 h) work
        OrderOrderActivity form = bookingForm(null, slot -> slot.compareTo("23:00") >= 0);
        // The service row opens the picker for the form's slot at 23:00 or later.
        click(form, R.id.ll_select_goods);
        SearchGoodsActivity picker = next(SearchGoodsActivity.class);
        waitFor("the results", () -> !results(picker).isEmpty());
        // A TreeSet makes the comparison ignore order and duplicates, since a technician may
        // appear with several services.
        Set<String> technicians = new TreeSet<>();
        int pick = -1;
        for (int i = 0; i < results(picker).size(); i++) {
            technicians.add(results(picker).get(i).nickName);
            // Keeps the first 赵敏 row; if there were none, pick would stay -1, but the set check
            // below fails first.
            if (pick < 0 && results(picker).get(i).nickName.equals("赵敏")) pick = i;
        }
        assertEquals(new TreeSet<>(List.of("王芳", "赵敏")), technicians);
        // Captured before the tap, so the form can be compared with the exact row picked.
        GoodsItem chosen = results(picker).get(pick);
        rowAt(picker.findViewById(R.id.rl_list), pick).performClick();
        returnResult(form, picker);
        assertEquals("赵敏", text(form, R.id.tv_nickname));
        // The form takes the picked row's service name.
        assertEquals(chosen.productName, text(form, R.id.tv_product_name));
        assertTrue(picker.isFinishing());
    }
}
