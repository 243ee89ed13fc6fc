/*
 * Shows a web page, whose address comes from the intent's "url" extra, in an AgentWeb-managed
 * WebView beneath a custom title bar. onCreateThisActivity builds the title bar: its right icon
 * opens OpenIeDialog for the same url and its cancel icon closes the screen. It then calls
 * loadWeb, which stacks the title bar and the web view in ll_content and loads the page. Whenever
 * the page reports a title, the title text is refreshed from the WebView's current history entry.
 * The on-screen back button and the hardware back key both step back through the WebView's history
 * before leaving the activity.
 */
package cn.selbelor.hongtaiyang;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.dialog.OpenIeDialog;
import cn.selbelor.hongtaiyang.framework.BaseActivity;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class SyWebActivity2 extends BaseActivity {
    private AgentWeb mAgentWeb;
    LinearLayout ll_content;
    private View titleView;
    private String url;
    private TextView tv_title;
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int i) {
        }

        // Ignores the title argument and calls getWebTitle, which reads the title from the current
        // back-forward entry. mAgentWeb must already be assigned when this runs.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            getWebTitle();
        }
    };

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_sy_web2);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        titleView = View.inflate(mActivity, R.layout.web_title, null);

        url = getIntent().getStringExtra("url");

        tv_title = (TextView) titleView.findViewById(R.id.tv_title);
        ImageView iv_right_img = (ImageView) titleView.findViewById(R.id.iv_right_img);
        iv_right_img.setImageResource(R.mipmap.diandiandian);
        iv_right_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OpenIeDialog(mActivity, url).showDialog();
            }
        });

        ImageView iv_cancel = (ImageView) titleView.findViewById(R.id.iv_cancel);
        iv_cancel.setVisibility(View.VISIBLE);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadWeb(url);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    public void loadWeb(String url) {
        // The title bar is added before AgentWeb attaches its own view, so it sits at the top of
        // the vertical layout. A view can have only one parent, so calling loadWeb a second time
        // would throw when titleView is re-added.
        ll_content.addView(titleView);
        setTitlePadding();
        // -1 is MATCH_PARENT, so the web container fills the space left in ll_content below the
        // title bar.
        final AgentWeb agentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll_content, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);
        // Kept for title lookup, back navigation and onDestroy, which all reach the WebView
        // through it.
        mAgentWeb = agentWeb;
        WebSettings webSettings =agentWeb.getWebCreator().getWebView().getSettings();
        // TEXT_AUTOSIZING exists only from API 19 (KITKAT), so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    private void getWebTitle() {
        WebBackForwardList webBackForwardList = mAgentWeb.getWebCreator().getWebView().copyBackForwardList();
        WebHistoryItem webHistoryItem = webBackForwardList.getCurrentItem();
        // With no current history entry, the title view keeps whatever text it already had.
        if (webHistoryItem != null) {
            tv_title.setText(webHistoryItem.getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the cache before the lifecycle destroy call. This relies on loadWeb having run in
        // onCreateThisActivity, because mAgentWeb is not null-checked here.
        mAgentWeb.clearWebCache();
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        // Goes back one page when the WebView has history. Otherwise, including when AgentWeb was
        // never created, it falls through to onBackPressed.
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            // The event is consumed only for KEYCODE_BACK when there is history. Every other key,
            // and back on the first page, goes to the superclass.
            if (webView.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK)) {
                webView.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }
}
