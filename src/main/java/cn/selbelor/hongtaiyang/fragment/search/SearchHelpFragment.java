/*
 * Backs the search screen's suggestion panel with two groups of tappable words: hot tags fetched
 * from the server, and the search history stored in SharedPreferences as one comma-joined string.
 * Tapping any word copies it into the host activity's search field and clicks its right-hand text
 * view, so the activity runs the search. The public addHistoryWords records a query by moving it
 * to the front, saving the list and redrawing the history group. The clear icon wipes both the
 * stored string and the group. initViews has to run before initData, since initHistory reads the
 * preferences set up there.
 */
package cn.selbelor.hongtaiyang.fragment.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.SearchGoodsActivity;
import cn.selbelor.hongtaiyang.framework.BaseFragment;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.weidgt.HorizontalLearLayout;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHelpFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_clear_search_cache;
    private HorizontalLearLayout ll_hot_words;
    private HorizontalLearLayout ll_history_words;
    private SearchGoodsActivity searchGoodsActivity;
    /**
     * hotText collects tag names from server responses; historyText mirrors the stored string in
     * order, newest first.
     */
    private List<String> hotText = new ArrayList<>();
    private List<String> historyText = new ArrayList<>();

    private SharedPreferences sharedPreferences;

    /**
     * search_key names the preferences file, and searchHistory is the single key inside it that
     * holds the joined words.
     */
    private final String search_key = "search_history";

    private final String searchHistory = "search_words";

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_search_helper, null);
    }

    @Override
    public void initViews(View view) {
        // The cast requires the host to be a SearchGoodsActivity, because the click handlers reach
        // its et_search_content and tv_righttext fields.
        searchGoodsActivity = (SearchGoodsActivity) context;
        sharedPreferences = searchGoodsActivity.getSharedPreferences(search_key, Context.MODE_PRIVATE);
        iv_clear_search_cache = view.findViewById(R.id.iv_clear_search_cache);
        ll_hot_words = view.findViewById(R.id.ll_hot_words);
        ll_history_words = view.findViewById(R.id.ll_history_words);
        iv_clear_search_cache.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getHotTag();
        initHistory();
    }

    /**
     * 获取热门标签
     */
    private void getHotTag() {
        Request<String> request = NoHttp.createStringRequest(Api.hotTag, RequestMethod.POST);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getInt("code") == 100) {
                        // Here data is an array of objects. Each object's tagName becomes one
                        // word, and a missing tagName gives an empty string.
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            // Tags are appended to hotText, which is not cleared in this method,
                            // and setHotData then redraws the whole list.
                            hotText.add(jsonObject.optString("tagName"));
                        }

                        setHotData();

                    } else {
                        MyUtils.showToast(context, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // On failure the hot-word group is left as it is, and no message is shown.
            @Override
            public void onFailed(int what, Response response) {
            }
        }, true);
    }

    /**
     * 获取历史记录
     */
    private void initHistory() {
        // An absent key and a cleared history both give an empty string. That leaves historyText
        // empty and returns before any redraw.
        String words = sharedPreferences.getString(searchHistory, "");
        historyText.clear();
        if (TextUtils.isEmpty(words)) {
            return;
        }
        // For example, "shoes,bag" splits into two words. String.split drops trailing empty parts,
        // so "shoes," gives just one word.
        String[] split = words.split(",");
        for (int i = 0; i < split.length; i++) {
            String word = split[i];
            historyText.add(word);
        }
        setHistoryData();
    }

    /**
     * 显示历史记录
     */
    private void setHistoryData() {
        // Existing chips are removed first, so each call rebuilds the group from historyText
        // instead of adding to it.
        ll_history_words.removeAllViews();
        for (int j = 0; j < historyText.size(); j++) {
            View view1 = View.inflate(context, R.layout.linearitem_search_text, null);

            final TextView tv_word_content = view1.findViewById(R.id.tv_word_content);

            tv_word_content.setText(historyText.get(j));

            // History chips get a rounded outline background, while hot chips keep the default
            // look from the item layout.
            tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);

            tv_word_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Filling the activity's search field and then clicking tv_righttext passes
                    // the word to the activity's own search handling.
                    searchGoodsActivity.et_search_content.setText(tv_word_content.getText());
                    searchGoodsActivity.tv_righttext.performClick();
                }
            });

            ll_history_words.addView(view1);
        }
    }

    /**
     * 添加历史记录
     */
    public void addHistoryWords(String text) {
        // Looks for the first word that matches exactly, so a repeated search moves to the front
        // instead of appearing twice. For example, history [a, b, c] plus b gives [b, a, c], saved
        // as "b,a,c".
        int index = -1;
        for (int i = 0; i < historyText.size(); i++) {
            if (historyText.get(i).equals(text)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            historyText.remove(index);
        }
        historyText.add(0, text);
        saveWords();
        setHistoryData();
    }

    /**
     * 清除历史记录
     */
    private void clearWords() {
        historyText.clear();
        ll_history_words.removeAllViews();
        // Stores an empty string, which initHistory treats as having no history at all.
        sharedPreferences.edit().putString(searchHistory, "").apply();
    }

    /**
     * 保存历史记录
     */
    private void saveWords() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < historyText.size(); i++) {

            // A comma goes only between words, so the saved string has no comma at the start or
            // end and splits back into the same list.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }

            stringBuilder.append(historyText.get(i));
        }

        sharedPreferences.edit().putString(searchHistory, stringBuilder.toString()).apply();
    }

    /**
     * 显示热门搜索
     */
    private void setHotData() {
        ll_hot_words.removeAllViews();
        for (int j = 0; j < hotText.size(); j++) {
            View view = View.inflate(context, R.layout.linearitem_search_text, null);

            final TextView tv_word_content = view.findViewById(R.id.tv_word_content);

            tv_word_content.setText(hotText.get(j));
            tv_word_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchGoodsActivity.et_search_content.setText(tv_word_content.getText());
                    searchGoodsActivity.tv_righttext.performClick();
                }
            });

            ll_hot_words.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the clear icon is registered with this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.iv_clear_search_cache:
                clearWords();
                break;


        }
    }
}
