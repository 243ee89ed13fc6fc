/*
 * Creates a new address, or edits the AddressBean passed in the intent extra "data". It collects a
 * name, mobile, gender, relationship, a map-picked location and a province/city/district, then
 * posts them to Api.addAddress or Api.editAddress. The contact picker and the map each open a
 * child activity for a result. If any required permission is missing, PermissonNoticeDialog is
 * shown first and the system request follows. onActivityResult copies the child's values back into
 * the fields. The area tree is fetched from Api.getAreaAll on the first area click and cached in
 * index-aligned lists that the picker and its callback share. A successful save posts
 * MessageEvent(6) on EventBus and closes the screen.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.domain.AddressBean;
import cn.selbelor.hongtaiyang.domain.AreaBean;
import cn.selbelor.hongtaiyang.domain.CityBean;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.domain.ProvinceBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.PickerUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_fill_relationship;
    private ImageView iv_default;
    private TextView tv_revolution_friend, tv_revolution_family, tv_name, tv_mobile, tv_address_desc, tv_area;
    private ImageView iv_male, iv_female;
    /**
     * Starts true, so a new address is saved as default unless the switch is toggled. In edit mode
     * it is replaced by the bean's defaultAddress.
     */
    private boolean isDefault = true;
    private int gender = 1;//1男0女

    /**
     * add holds the located address and formatAddress the detail text, both returned by
     * SelectMapActivity or taken from the edited bean. The screen shows them joined as add +
     * formatAddress.
     */
    private String add;
    private String formatAddress;
    /**
     * Both stay 0 until a map pick or an edited bean sets them. commit treats either one being 0
     * as "no location chosen".
     */
    private double lat, lon;

    /**
     * Non-null only when editing. It switches commit to Api.editAddress and supplies the addressId
     * parameter.
     */
    private AddressBean addressBean;
    /** The ids of the province, city and district picked in the area picker, sent on save. */
    private String proId = "", cityId = "", areaId = "";
    /**
     * The three name lists are filled together with provinceBeanList by selectArea. Index i in
     * each refers to the same province, so picker indices can be applied directly to the beans.
     * provinceBeanList stays empty until a load succeeds, and onClick uses that to decide whether
     * to fetch.
     */
    private List<String> provinceList = new ArrayList<>();
    private List<List<String>> cityList = new ArrayList<>();
    private List<List<List<String>>> areaList = new ArrayList<>();
    private List<ProvinceBean> provinceBeanList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_add_new_address);
        setTitlePadding();
        setTitleText("新建地址");
    }

    @Override
    public void initViews() {
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_male).setOnClickListener(this);
        findViewById(R.id.tv_female).setOnClickListener(this);
        findViewById(R.id.ll_select_area).setOnClickListener(this);
        findViewById(R.id.tv_get_location).setOnClickListener(this);
        findViewById(R.id.iv_contact_select).setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_address_desc = (TextView) findViewById(R.id.tv_address_desc);
        tv_area = (TextView) findViewById(R.id.tv_area);
        iv_male = (ImageView) findViewById(R.id.iv_male);
        iv_female = (ImageView) findViewById(R.id.iv_female);
        iv_default = (ImageView) findViewById(R.id.iv_default);
        tv_revolution_friend = (TextView) findViewById(R.id.tv_revolution_friend);
        tv_revolution_family = (TextView) findViewById(R.id.tv_revolution_family);
        et_fill_relationship = (EditText) findViewById(R.id.et_fill_relationship);
        iv_male.setOnClickListener(this);
        iv_female.setOnClickListener(this);
        iv_default.setOnClickListener(this);
        tv_revolution_friend.setOnClickListener(this);
        tv_revolution_family.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // With a "data" extra the form is pre-filled from the bean. The stored province, city and
        // district ids are kept, so saving without reopening the picker resends the original ids.
        // tv_area is not filled here, so the area row stays blank until a new pick.
        if (intent.hasExtra("data")) {//编辑
            addressBean = (AddressBean) intent.getSerializableExtra("data");
            tv_name.setText(addressBean.userName);
            gender = addressBean.isMale ? 1 : 0;
            selectGender(gender);
            et_fill_relationship.setText(addressBean.relations);
            tv_mobile.setText(addressBean.mobile);
            isDefault = addressBean.defaultAddress;
            add = addressBean.locateAddress;
            formatAddress = addressBean.addressInfo;
            tv_address_desc.setText(add + formatAddress);
            iv_default.setImageResource(isDefault ? R.mipmap.switch_open : R.mipmap.switch_close);
            lat = addressBean.lat;
            lon = addressBean.lon;
            proId = addressBean.proId;
            cityId = addressBean.cityId;
            areaId = addressBean.areaId;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click hides the soft keyboard first, whichever view was tapped.
        AtyUtils.closeSoftInput(mActivity);
        switch (v.getId()) {
            case R.id.tv_save:
                commit();
                break;
            case R.id.iv_contact_select:
                boolean gotoPermissions1 = true;
                for (String permission : permissionList5) {
                    // The non-short-circuit & checks every permission in permissionList5. The flag
                    // ends true only if each one is granted, and an empty list counts as granted.
                    gotoPermissions1 = gotoPermissions1 & (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED);
                }
                if (!gotoPermissions1) {
                    // Only the dialog button that reports id 1 starts the system request, with
                    // permission code 11. onRequestPermissionsResult maps that code to the contact
                    // picker.
                    new PermissonNoticeDialog(mActivity, "选择通讯录用户需要<访问通讯录权限>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int id, Object... values) {
                            if (id == 1) {
                                ActivityCompat.requestPermissions(mActivity, permissionList5, 11);
                            }
                        }
                    }).showDialog();
                } else {
                    // Activity request code 13 is matched in onActivityResult, which fills name
                    // and mobile from the chosen contact.
                    startActivityForResult(new Intent(mActivity, TelephoneContactActivity.class), 13);
                }
                break;
            case R.id.iv_default:
                isDefault = !isDefault;
                iv_default.setImageResource(isDefault ? R.mipmap.switch_open : R.mipmap.switch_close);
                break;
            case R.id.tv_get_location:
                boolean gotoPermissions = true;
                for (String permission : permissionList4) {
                    // Same all-granted check as for contacts, here over permissionList4.
                    gotoPermissions = gotoPermissions & (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED);
                }
                if (!gotoPermissions) {
                    new PermissonNoticeDialog(mActivity, "地图选址需要开启<手机定位>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int id, Object... values) {
                            if (id == 1) {
                                // Permission code 10 is mapped back to the map picker once the
                                // grant arrives.
                                ActivityCompat.requestPermissions(mActivity, permissionList4, 10);
                            }
                        }
                    }).showDialog();
                } else {
                    // Passes the current lat, lon and detail text to the map screen. Its result
                    // comes back under activity request code 11.
                    startActivityForResult(new Intent(mActivity, SelectMapActivity.class).putExtra("lat", lat).putExtra("lon", lon).putExtra("add_detail", formatAddress), 11);
                }
                break;
            case R.id.tv_male:
            case R.id.iv_male:
                gender = 1;
                selectGender(gender);
                break;
            case R.id.tv_female:
            case R.id.iv_female:
                gender = 0;
                selectGender(gender);
                break;
            case R.id.tv_revolution_friend:
                // These shortcut buttons overwrite any relationship text already typed.
                et_fill_relationship.setText("朋友");
                break;
            case R.id.tv_revolution_family:
                et_fill_relationship.setText("家人");
                break;
            case R.id.ll_select_area:
                // The area tree is fetched only while provinceBeanList is empty. A failed or
                // non-100 load leaves it empty, so the next click tries again; otherwise the
                // cached lists are reused.
                if (provinceBeanList.size() == 0) {
                    selectArea();
                } else {
                    showSelectCityDialog();
                }
                break;
        }
    }

    /**
     * Validates name, mobile, relationship and location in that order, stopping at the first gap
     * with a toast. Area ids are not checked, so a new address saved without using the picker
     * sends them as "".
     */
    private void commit() {
        String userName = tv_name.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            MyUtils.showToast(mActivity, "请输入被服务人姓名");
            return;
        }
        String mobile = tv_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            MyUtils.showToast(mActivity, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(et_fill_relationship.getText().toString().trim())) {
            MyUtils.showToast(mActivity, "请输入关系");
            return;
        }
        // Location is judged only by the coordinates, so a pick lying exactly on latitude 0 or
        // longitude 0 would also be rejected as missing.
        if (lat == 0 || lon == 0) {
            MyUtils.showToast(mActivity, "请在地图上选择详细地址");
            return;
        }
        Request<String> request;
        // addressBean alone decides between add and edit, and only edit sends addressId.
        if (addressBean == null) {
            request = NoHttp.createStringRequest(Api.addAddress, RequestMethod.POST);
        } else {
            request = NoHttp.createStringRequest(Api.editAddress, RequestMethod.POST);
            request.add("addressId", addressBean.addressId);
            //编辑
        }
        request.add("userName", userName);
        request.add("mobile", mobile);
        request.add("addressInfo", formatAddress);
        // The default flag goes as 1 or 0. Gender goes as 1 or 0 under the key "som".
        request.add("defaultAddress", isDefault ? 1 : 0);
        request.add("lon", lon);
        request.add("lat", lat);
        request.add("som", gender);
        request.add("relations", et_fill_relationship.getText().toString().trim());
        request.add("locateAddress", add);
        request.add("proId", proId);
        request.add("cityId", cityId);
        request.add("areaId", areaId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The server message is toasted whatever the code. Only code 100 notifies
                    // subscribers with MessageEvent(6) and closes the screen, so any other code
                    // leaves the form open.
                    MyUtils.showToast(mActivity, object.optString("message"));
                    if (object.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(6));
                        finish();
                    }
                } catch (Exception e) {
                    // An unparsable reply is only logged, and the form stays open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Logs the HTTP response code and the exception, then shows a generic network
                // error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);


    }

    /**
     * Loads the whole three-level area tree in one GET and converts it into beans plus the name
     * lists the picker expects.
     */
    private void selectArea() {
        Request<String> request = NoHttp.createStringRequest(Api.getAreaAll, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 100) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ProvinceBean provinceBean = new ProvinceBean();
                            provinceBean.id = jsonObject.optString("areaId");
                            provinceBean.name = jsonObject.optString("areaName");
                            provinceBean.cityBeanList = new ArrayList<>();
                            List<String> citys = new ArrayList<>();
                            List<List<String>> areas = new ArrayList<>();
                            // Each province carries its cities in a "child" array, and each city
                            // carries its districts in another "child" array. getJSONArray throws
                            // if a "child" key is missing, which sends parsing to the catch.
                            JSONArray cityArray = jsonObject.getJSONArray("child");
                            for (int j = 0; j < cityArray.length(); j++) {
                                JSONObject cityObject = cityArray.getJSONObject(j);
                                CityBean cityBean = new CityBean();
                                List<String> areaNames = new ArrayList<>();
                                cityBean.id = cityObject.optString("areaId");
                                cityBean.name = cityObject.optString("areaName");
                                cityBean.areaBeanList = new ArrayList<>();
                                JSONArray areaArray = cityObject.getJSONArray("child");
                                for (int k = 0; k < areaArray.length(); k++) {
                                    JSONObject areaObject = areaArray.getJSONObject(k);
                                    AreaBean areaBean = new AreaBean();
                                    areaBean.id = areaObject.optString("areaId");
                                    areaBean.name = areaObject.optString("areaName");
                                    areaNames.add(areaBean.name);
                                    cityBean.areaBeanList.add(areaBean);
                                }
                                // cities without districts get one empty entry so the picker stays aligned
                                if (areaArray.length() == 0) {
                                    AreaBean areaBean = new AreaBean();
                                    areaBean.id = "";
                                    areaBean.name = "";
                                    areaNames.add(areaBean.name);
                                    cityBean.areaBeanList.add(areaBean);
                                }
                                provinceBean.cityBeanList.add(cityBean);
                                citys.add(cityBean.name);
                                areas.add(areaNames);
                            }
                            provinceList.add(provinceBean.name);
                            // Example: a province with city A (districts x and y) and city B (no
                            // districts) adds [A, B] to cityList and [[x, y], [""]] to areaList.
                            cityList.add(citys);
                            areaList.add(areas);
                            provinceBeanList.add(provinceBean);
                        }
                        // The picker opens right after the first successful load, so the click
                        // that started the fetch still shows it.
                        showSelectCityDialog();
                    } else {
                        // On a non-100 code only the server message is shown, and the cache stays
                        // empty.
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Shows the three-level province/city/district picker. Only the three-index callback is used:
     * it writes the joined text s to tv_area and keeps the picked ids.
     */
    private void showSelectCityDialog() {
        PickerUtils pickerUtils = new PickerUtils(mActivity, new PickerUtils.onBackSelectCityListener() {
            @Override
            public void getSelectData(String s, int firstIndex, int index, int index1) {
                tv_area.setText(s);
                // firstIndex and index pick the province and city beans, and index1 picks the
                // district. For a city without districts that is the placeholder with id "", so
                // areaId becomes empty.
                CityBean city = provinceBeanList.get(firstIndex).cityBeanList.get(index);
                proId = provinceBeanList.get(firstIndex).id;
                cityId = city.id;
                areaId = city.areaBeanList.get(index1).id;
            }

            @Override
            public void getSelectData(String s, int firstIndex, int index) {

            }
        });
        // Passes the title, three colours and the three aligned name lists. Later opens reuse the
        // same cached lists without another request.
        pickerUtils.addPicker(mActivity, "所在地区", Color.parseColor("#333333"), Color.parseColor("#ffffff"), Color.parseColor("#888888"), provinceList, cityList, areaList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity request code 11 is the map result and is separate from permission code 11,
        // which serves contacts. A result without data changes nothing.
        if (data != null && requestCode == 11) {//地图选址
            formatAddress = data.getStringExtra("formatAddress");
            add = data.getStringExtra("add");
            // Missing coordinates default to 0, which commit then rejects.
            lat = data.getDoubleExtra("lat", 0);
            lon = data.getDoubleExtra("lon", 0);
            tv_address_desc.setText(add + formatAddress);
        } else if (data != null && requestCode == 13) {
            // The contact's name and mobile replace whatever was typed in those fields.
            String name = data.getStringExtra("name");
            String mobile = data.getStringExtra("mobile");
            tv_name.setText(name);
            tv_mobile.setText(mobile);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting from grantResults.length > 0 makes an empty result count as a denial. Otherwise
        // every entry must be granted.
        boolean gotoPermissions = grantResults.length > 0;
        for (int r : grantResults) {
            gotoPermissions = gotoPermissions & (r == PackageManager.PERMISSION_GRANTED);
        }
        if (gotoPermissions) {
            // On a grant the same child activity is launched as when the permissions were already
            // held: code 10 opens the map, code 11 the contacts.
            if (requestCode == 10) {
                startActivityForResult(new Intent(mActivity, SelectMapActivity.class).putExtra("lat", lat).putExtra("lon", lon).putExtra("add_detail", formatAddress), 11);
            } else if (requestCode == 11) {
                startActivityForResult(new Intent(mActivity, TelephoneContactActivity.class), 13);
            }
        } else {
            // A denial under either code shows the same toast, which asks the user to enable the
            // permission manually.
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A value of 1 selects the male radio and 0 the female one. Any other value leaves both
     * unselected.
     */
    private void selectGender(int isMale) {
        iv_male.setImageResource(isMale == 1 ? R.mipmap.radio_select : R.mipmap.radio_noselect);
        iv_female.setImageResource(isMale == 0 ? R.mipmap.radio_select : R.mipmap.radio_noselect);
    }
}
