/*
 * Lists the device's phone contacts for selection, reading ContactsContract phone rows 50 at a
 * time. The keyword matches names or numbers with spaces removed. Results go into a static list
 * that the adapter displays. Pull-down refresh, the Enter key and every text edit reload page 1,
 * while load-more advances pageIndex and appends. Only 11-digit numbers starting with 1 are kept,
 * and tapping one returns its name and mobile with result code 13.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.TelephoneContactSortAdapter;
import cn.selbelor.hongtaiyang.domain.ContactBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class TelephoneContactActivity extends BaseActivity implements View.OnClickListener {

    private TwinklingRefreshLayout refresh;
    private View empty_view;
    private EditText et_keyword;
    private final int pageSize = 50;
    /**
     * Column order matters: getTelephone reads the name at index 0 and the number at index 1.
     */
    private String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,};
    /**
     * One-based page number; getTelephone turns it into a row offset.
     */
    private int pageIndex = 1;
    private TelephoneContactSortAdapter adapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_telephone_contact);
        setTitlePadding();
        setTitleText("手机通讯录");
    }

    @Override
    public void initViews() {
        refresh = findViewById(R.id.refresh);
        empty_view = findViewById(R.id.empty_view);
        setRefresh(new RefreshListenerAdapter() {
            //                下拉刷新
            @Override
            public void onRefresh(TwinklingRefreshLayout tkRefreshLayout) {
                // Reloads page 1 after a one-second delay and then ends the refresh animation.
                new Handler().postDelayed(() -> {
                    pageIndex = 1;
                    initData();
                    tkRefreshLayout.finishRefreshing();
                }, 1000);
            }

            //                上拉刷新
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page number is advanced before loading. getTelephone shows "已加载全部" instead
                // of querying when the new page starts past the matched rows.
                new Handler().postDelayed(() -> {
                    pageIndex++;
                    initData();
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);
        ListView lv_list = findViewById(R.id.lv_list);
        // The adapter shares the static contactList, which getTelephone fills in place before
        // calling notifyDataSetChanged.
        adapter = new TelephoneContactSortAdapter(mActivity, contactList);
        lv_list.setAdapter(adapter);

        et_keyword = findViewById(R.id.et_keyword);
        et_keyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter fires onKey for both key down and key up. The one-second guard lets only
                // one of them start a search.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (System.currentTimeMillis() - cachetime < 1000) {
                        return false;
                    }
                    cachetime = System.currentTimeMillis();
                    pageIndex = 1;
                    AtyUtils.closeSoftInput(mActivity);
                    initData();

                }
                // Returning false also passes the key on to the EditText's normal handling.
                return false;
            }
        });
        et_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit resets paging to page 1 and queries with the trimmed text.
                getTelephone(pageIndex = 1, et_keyword.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes contactList directly because it is the adapter's own list.
                ContactBean bean = contactList.get(position);
                setResult(13, new Intent().putExtra("name", bean.name).putExtra("mobile", bean.mobile));
                finish();
            }
        });
    }

    @Override
    public void initData() {
        getTelephone(pageIndex, et_keyword.getText().toString().trim());
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Time of the last Enter-triggered search, used by the one-second guard.
     */
    private long cachetime;
    /**
     * Static, so the list is shared by every instance of this screen and outlives it.
     */
    private static List<ContactBean> contactList = new ArrayList<>();

    public void getTelephone(int page, String keyword) {
        // Page 2 starts at offset 50. countNums counts the phone rows that match the keyword, and
        // a later page whose start reaches that count is not queried. Page 1 always runs.
        int start = (page - 1) * pageSize;
        int countNums = getMatchedPhoneNums(keyword);
        if (page > 1 && start >= countNums) {
            MyUtils.showToast(mActivity, "已加载全部");
            return;
        }
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            contactList.clear();
        }
        Cursor phoneCursor = null;
        try {
            // 关键字作为参数传入，避免拼接进SQL
            String likeArg = "%" + keyword + "%";
            // Limit and offset travel in the sort-order argument after "display_name ASC". REPLACE
            // strips spaces on both columns, so keyword "1380013" matches a stored "138 0013".
            phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    "REPLACE(display_name,' ','') like ? or REPLACE(data1,' ','') like ?", new String[]{likeArg, likeArg}, "display_name ASC limit " + pageSize + " offset " +
                            start);
            JSONArray datas = new JSONArray();
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    String contactPeople = phoneCursor.getString(0);
                    String contactPhone = phoneCursor.getString(1).replace(" ", "");

                    MyUtils.log(contactPeople + ":::" + contactPhone);

                    String mobile = contactPhone.replace(" ", "");
                    // Rows dropped here still count toward countNums, so a page can add fewer than
                    // 50 contacts.
                    if (mobile.length() == 11 && mobile.startsWith("1")) {
                        ContactBean bean = new ContactBean();
                        bean.name = contactPeople;
                        bean.mobile = mobile;
                        contactList.add(bean);
                    }
                }
            }
            // An empty list shows the empty view in place of the refresh layout.
            if (contactList.size() == 0) {
                empty_view.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.GONE);
            } else {
                refresh.setVisibility(View.VISIBLE);
                empty_view.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The finally block closes the cursor only when the query produced one.
            if (phoneCursor == null)
                return;
            phoneCursor.close();
        }
    }

    /**
     * Total phone rows in the contacts provider, with no filter.
     */
    public int getAllPhoneNums() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; // 联系人的Uri
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID}; // 查询的字段
        int count = 0;
        // Counts all rows with no filter; returns 0 when the provider gives no cursor.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Phone rows matching the keyword with the same filter as getTelephone, used as the paging bound.
     */
    private int getMatchedPhoneNums(String keyword) {
        String matchArg = "%" + keyword + "%";
        int count = 0;
        // Uses the same selection and arguments as getTelephone so the count matches what paging
        // walks through. It runs a full query on every page load.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                "REPLACE(display_name,' ','') like ? or REPLACE(data1,' ','') like ?", new String[]{matchArg, matchArg}, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


}
