/*
 * Taps each Home banner and checks what it opens by type. Type 0 loads its HTML into a page, type
 * 2 opens a store or a technician by module, and type 1 loads its URL in a web screen that can
 * also hand it to the browser. tapBanner, find and first come from FindingTestBase.
 */
package cn.selbelor.hongtaiyang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.SyWebActivity2;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.service.BannerDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.FindingTestBase;
import cn.selbelor.hongtaiyang.activity.service.StoreDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;

/** The Home banners (Fragment1) open what each banner's type names. */
public class HomeBannerTest extends FindingTestBase {

    @Test
    public void eachBannerTypeOpensWhatItPointsTo() {
        MainActivity main = home();

        tapBanner(main.findViewById(R.id.sy_banner), 0);        // type 0: its HTML content
        BannerDetailActivity page = next();
        WebView html = page.findViewById(R.id.web_agreement);
        // Type 0 loads its HTML as data, so the content is read from the last loadDataWithBaseURL
        // call.
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("新人专享"));

        tapBanner(main.findViewById(R.id.sy_banner), 1);        // type 2, module 1: a store
        Activity store = next();
        assertTrue(store instanceof StoreDetailActivity);
        // The screen fills after its request, so the test waits for the store name to appear.
        waitFor("the store", () -> find(store, "康悦养生馆(福田店)") != null);

        tapBanner(main.findViewById(R.id.sy_banner), 2);        // type 2, module 2: a technician
        Activity tech = next();
        assertTrue(tech instanceof TechnicianDetailActivity);
        waitFor("the technician", () -> find(tech, "张伟") != null);

        tapBanner(main.findViewById(R.id.sy_banner2), 0);       // type 1: the URL, through AgentWeb
        SyWebActivity2 web = next();
        // The expected URL is built from the api.ip property, so it follows the backend address
        // the tests run against.
        String url = System.getProperty("api.ip") + "/h5/news";
        assertEquals(url, shadowOf(first(web.findViewById(R.id.ll_content), WebView.class)).getLastLoadedUrl());
        click(web, R.id.iv_right_img);
        // Choosing 在浏览器中打开 in the menu dialog must start ACTION_VIEW with the same URL.
        tap(dialogWith("在浏览器中打开"), "在浏览器中打开");
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }
}
