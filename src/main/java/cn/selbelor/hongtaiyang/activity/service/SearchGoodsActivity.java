/*
 * Runs a search screen that switches one container between a help fragment (index 0) and a result
 * fragment (index 1). The result fragment is SearchResultFragment when the type1 extra is 0 and
 * SearchStoreResultFragment otherwise. Enter or the tv_righttext view moves to results, and
 * emptying the box moves back to help; fragments are created once and then only hidden and shown,
 * so their state survives each switch. When the type extra is 1, a search instead posts a
 * MessageEvent built from 3 and the trimmed text, then closes the screen. The need extra opens
 * results straight away with the time limit and coordinates from the intent.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.fragment.search.SearchHelpFragment;
import cn.selbelor.hongtaiyang.fragment.search.SearchResultFragment;
import cn.selbelor.hongtaiyang.fragment.search.SearchStoreResultFragment;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import org.greenrobot.eventbus.EventBus;

public class SearchGoodsActivity extends BaseActivity implements TextWatcher {

    private SearchHelpFragment helpFragment;
    public TextView tv_righttext;
    public EditText et_search_content;
    private SearchResultFragment resultFragment;
    private SearchStoreResultFragment storeFragment;
    /**
     * Both come from the intent and default to 0: type decides whether a search is handed back
     * over EventBus, and type1 picks goods or store results.
     */
    private int type;
    private int type1;
    private long cacheTime;

    /**
     * 用于记录当前显示的fragment页面
     */
    private int currentIndex = -1;

    /**
     * fragmnt管理器
     */
    private FragmentManager fm = getSupportFragmentManager();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_search);

        setTitlePadding();
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        type1 = intent.getIntExtra("type1", 0);
    }

    /**
     * 初始化组件
     */
    @Override
    public void initViews() {

        tv_righttext = (TextView) findViewById(R.id.tv_righttext);
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        et_search_content.addTextChangedListener(this);//设置EditText的监听
        et_search_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//ACTION_SEARCH表示输入法的回车键变为为“搜索”
        et_search_content.setOnKeyListener(new View.OnKeyListener() {//设置EditText的搜索事件
            @Override
            synchronized public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // A single Enter press fires both key-down and key-up, and the one-second
                    // window on cacheTime lets only the first through, so a search runs once.
                    if (System.currentTimeMillis() - cacheTime < 1000) {
                        return false;
                    }
                    cacheTime = System.currentTimeMillis();

                    // Trimming first means input of only spaces is rejected with a toast, the same
                    // as an empty box.
                    if (TextUtils.isEmpty(et_search_content.getText().toString().trim())) {
                        MyUtils.showToast(mActivity, "请输入搜索关键字");
                        return false;
                    }
                    AtyUtils.closeSoftInput(mActivity);
                    //选择第二个页面
                    selectIndex(1);
                }
                return false;
            }
        });
        tv_righttext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//设置按钮的点击事件
                // Unlike the Enter path, the button has no one-second window, so each tap
                // searches.
                if (TextUtils.isEmpty(et_search_content.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入搜索关键字");
                    return;
                }
                AtyUtils.closeSoftInput(mActivity);
                //选择第二个页面
                selectIndex(1);
            }
        });
    }

    boolean need;
    private String limit_time;

    private double lon;
    private double lat;

    /**
     * 进行数据初始化
     */
    @Override
    public void initData() {
        // Absent extras give need false and lat/lon 0. With need true the help page is skipped; if
        // type is also 1, selectIndex(1) posts the event and finishes at once, before any result
        // page is shown.
        need = getIntent().getBooleanExtra("need", false);
        if (need) {
            limit_time = getIntent().getStringExtra("limit");
            lat = getIntent().getDoubleExtra("lat", 0);
            lon = getIntent().getDoubleExtra("lon", 0);
            selectIndex(1);
        } else {
            selectIndex(0);
        }
    }

    /**
     * 进行相应的fragment切换
     *
     * @param index
     */
    private void selectIndex(int index) {
        //结果页已显示时只刷新搜索内容
        if (currentIndex == index && currentIndex == 1) {
            // Reached only when already on results. currentIndex becomes 1 only after the branch
            // below has created the fragment chosen by type1, so the field used here is non-null.
            // The visible fragment takes the new text and reloads without a transaction.
            if (type1 == 0) {
                resultFragment.searchText = et_search_content.getText().toString().trim();
                resultFragment.initData();

            } else {
                storeFragment.searchText = et_search_content.getText().toString().trim();
                storeFragment.initData();
            }
            return;
        }
        // This branch leaves currentIndex unchanged and shows no fragment.
        if (type == 1 && index == 1) {
            EventBus.getDefault().post(new MessageEvent(3, et_search_content.getText().toString().trim()));
            finish();
        } else {
            // currentIndex starts at -1, so the first call always builds a transaction; index 0
            // has no early return, so repeating it re-shows the help fragment.
            currentIndex = index;
            //获取fragment事务
            FragmentTransaction transaction = fm.beginTransaction();
            switch (currentIndex) {
                case 0: {//选择第一个页面
                    //如果第二页面有被显示，就将其隐藏
                    if (resultFragment != null) {
                        // type1 never changes, so only the fragment matching it can exist and at
                        // most one of these hides runs.
                        transaction.hide(resultFragment);

                    }
                    if (storeFragment != null) {
                        transaction.hide(storeFragment);
                    }
                    if (helpFragment == null) {
                        helpFragment = new SearchHelpFragment();//创建第一个页面的实例
                        transaction.add(R.id.fl_content, helpFragment);//将第一个页面加入到fl_content中
                    } else {
                        transaction.show(helpFragment);//如果第一个页面已经被加入，那么就将其显示出来
                    }
                    break;
                }
                case 1: {//选择第二个页面
                    //如果第一页面有被显示，就将其隐藏
                    if (helpFragment != null) {
                        transaction.hide(helpFragment);
                        // The help fragment records the searched text as a history word; if
                        // results were opened first through need, helpFragment is null and nothing
                        // is recorded.
                        helpFragment.addHistoryWords(et_search_content.getText().toString().trim());
                    }
                    if (type1 == 0) {
                        if (resultFragment == null) {
                            resultFragment = new SearchResultFragment();//创建第二个页面的实例
                            // A new fragment gets its query, location, time limit and the id extra
                            // as brandId before being added. On reuse, only text, type, need and
                            // limit_time are refreshed before initData runs, so lat, lon and
                            // brandId keep their first values.
                            resultFragment.searchText = et_search_content.getText().toString().trim();
                            resultFragment.type = 1;
                            resultFragment.need = need;
                            resultFragment.lat = lat;
                            resultFragment.lon = lon;
                            resultFragment.limit_time = limit_time;
                            resultFragment.brandId = getIntent().getStringExtra("id");
                            transaction.add(R.id.fl_content, resultFragment);//将第二个页面加入到fl_content中
                        } else {
                            transaction.show(resultFragment);//如果第二个页面已经被加入，那么就将它显示出来
                            resultFragment.searchText = et_search_content.getText().toString().trim();
                            resultFragment.type = 1;
                            resultFragment.need = need;
                            resultFragment.limit_time = limit_time;
                            resultFragment.initData();
                        }
                    } else {
                        if (storeFragment == null) {
                            storeFragment = new SearchStoreResultFragment();
                            // The store fragment receives only the search text, in both the create
                            // and the reuse path.
                            storeFragment.searchText = et_search_content.getText().toString().trim();
                            transaction.add(R.id.fl_content, storeFragment);
                        } else {
                            storeFragment.searchText = et_search_content.getText().toString().trim();
                            transaction.show(storeFragment);
                            storeFragment.initData();
                        }
                    }

                    break;
                }
            }
            // commitAllowingStateLoss commits even after the activity's state has been saved,
            // accepting that this change may be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 重写返回效果
     *
     * @param v
     */
    @Override
    public void back(View v) {
        // On the results page, back clears the box instead of leaving, and the empty text then
        // triggers onTextChanged, which returns to help; with need set, or already on help, back
        // behaves normally.
        if (need) {
            super.back(v);
        } else {
            if (currentIndex == 1) {
                et_search_content.setText("");
            } else {
                super.back(v);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {//输入框改变前的回调，这里先不管

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {//输入框改变时的回调
        //输入框为空时切回第一个页面
        if (TextUtils.isEmpty(s.toString())) {
            selectIndex(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {//输入框改变后的回调，这里先不管

    }
}
