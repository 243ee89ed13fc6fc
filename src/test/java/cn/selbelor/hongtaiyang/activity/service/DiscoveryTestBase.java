package cn.selbelor.hongtaiyang.activity.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.utils.SpUtils;

/** What the tests of services, technicians, stores and follows share: Home with its services, lists row by row. */
public abstract class DiscoveryTestBase extends FindingTestBase {

    /** Home with the recommended services and the system flag in. */
    protected static MainActivity homeWithServices() {
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.rl_list);
        waitFor("the recommended services", () -> list.getAdapter().getItemCount() > 1 && !pref(SpUtils.huaweiVerify).isEmpty());
        return main;
    }

    /** A Home card opened by a user who is logged in: the service screen, once loaded. */
    protected static ServiceDetailActivity serviceFromHome(String title) {
        MainActivity main = homeWithServices();
        row(main.findViewById(R.id.rl_list), title).performClick();
        ServiceDetailActivity detail = next();
        waitFor("the service", () -> !text(detail, R.id.tv_product_name).isEmpty());
        return detail;
    }

    /** The technician's name on a Home card tapped: the technician screen, once loaded with its services tab. */
    protected static TechnicianDetailActivity technicianFromHome(String title) {
        MainActivity main = homeWithServices();
        row(main.findViewById(R.id.rl_list), title).findViewById(R.id.tv_technician_name).performClick();
        TechnicianDetailActivity tech = next();
        waitFor("the technician", () -> !column(tech, R.id.rv_recycler_list, R.id.tv_product_name).isEmpty());
        return tech;
    }

    /** The row (after the header) that shows exactly this text, scrolled into view. */
    protected static View row(RecyclerView list, String text) {
        RecyclerView.Adapter<?> a = list.getAdapter();
        for (int i = a instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) a).getHeaderLayoutCount() : 0; i < a.getItemCount(); i++) {
            View v = shownRow(list, i);
            if (v != null && find(v, text) != null) return v;
        }
        fail("no row shows " + text);
        return null;
    }

    /**
     * Row i, scrolled into view only when it is not laid out, or null when the list no longer has it: an answer
     * may come in while the list scrolls, so the readers below stop there and the condition that polls them asks again.
     */
    private static View shownRow(RecyclerView list, int i) {
        if (list.findViewHolderForAdapterPosition(i) == null) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(i);
        return vh == null ? null : vh.itemView;
    }

    /** The texts of each row of a list, in order. */
    protected static List<List<String>> rows(RecyclerView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = shownRow(list, i);
            if (v == null) break;
            out.add(texts(v));
        }
        return out;
    }

    protected static List<List<String>> rows(Activity a, int id) {
        return rows((RecyclerView) a.findViewById(id));
    }

    /** The text of view id in each row of the list that has one. */
    protected static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = shownRow(list, i);
            if (v == null) break;
            TextView t = v.findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    protected static List<String> column(Activity a, int listId, int id) {
        return column((RecyclerView) a.findViewById(listId), id);
    }

    protected static List<String> texts(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    /** The backend's URL of a seed media file. */
    protected static String media(String name) {
        return System.getProperty("api.ip") + "/media/" + name;
    }

    /** The drawable resource an ImageView was last given. */
    protected static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
