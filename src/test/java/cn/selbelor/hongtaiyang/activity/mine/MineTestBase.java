package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderActivity;
import cn.selbelor.hongtaiyang.fragment.ServiceOrderListFragment;

/** The Mine tab's ways in, shared by the wallet, address and payment tests. */
public abstract class MineTestBase extends AppTestBase {

    /** The program's start after consent, on the 我的 tab. */
    protected static MainActivity mine() {
        consent();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_tab5);
        runFor(100);
        return main;
    }

    /** Taps the Mine menu row with this label and returns the screen it opens. */
    protected static <T extends Activity> T menu(MainActivity main, String label) {
        ListView lv = main.findViewById(R.id.lv_other_menu);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return next();
            }
        }
        fail("no menu row " + label);
        return null;
    }

    /** The rows of the order list page shown in ServiceOrderActivity, once loaded. */
    protected static RecyclerView orderRows(ServiceOrderActivity orders) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceOrderListFragment && ((ServiceOrderListFragment) f).index == orders.vp_content.getCurrentItem()) {
                return f.getView().findViewById(R.id.rl_list);
            }
        }
        fail("no order page shown");
        return null;
    }
}
