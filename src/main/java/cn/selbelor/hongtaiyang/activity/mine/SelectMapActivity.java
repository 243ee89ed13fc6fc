/*
 * Lets the user pick a point on an AMap map, either by panning or from a search result. Each time
 * the camera stops, the centre becomes the selected point, which is reverse-geocoded to fill a
 * short label and a full address line. Confirming returns the typed detail, the formatted address
 * and the coordinates with result code 11. Search taps open MapSearchActivity, and a Tip posted on
 * the EventBus moves the map there. The locate button makes a one-shot fix and recentres the map,
 * and the recentring triggers a new reverse-geocode.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.KeyboardUtil;
import cn.selbelor.hongtaiyang.utils.MapUtils;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地图页面
 */
public class SelectMapActivity extends BaseActivity implements LocationSource, AMapLocationListener, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    /**
     * Last point sent to reverse geocoding. It is set before the reply arrives, so confirm can
     * return it even when geocoding fails; it is null until the first search.
     */
    private LatLng mLatlng;
    private MapView mMap;
    /**
     * Request code used when opening the system location settings from the dialog in initViews.
     */
    private int GPS_REQUEST_CODE = 33;
    /**
     * Client for the locate button; initLocation destroys and replaces it on each press.
     */
    public AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption;
    private TextView tv_simple_location, tv_position_detail;
    private AMap aMap;
    private Marker marker;
    private GeocodeSearch geocoderSearch;
    private LinearLayout mLaySousuo;
    private EditText et_address_description;
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Separate client owned by the LocationSource callbacks activate and deactivate; distinct from
     * mLocationClient above.
     */
    private AMapLocationClient mlocationClient;
    /**
     * Full address from the latest successful reverse geocode, returned as the "add" extra; stays
     * null if no geocode has succeeded yet.
     */
    private String formatAddress;
    private PoiSearch.Query query;


    @Override
    public void onCreateThisActivity() {
        View view = View.inflate(mActivity, R.layout.activity_select_location, null);
        setContentView(view);
        setTitlePadding();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //加了下面这句,否则,地图布局会漂移
            new KeyboardUtil(mActivity, view);
        }
        // Needed so onMapListItemClick receives Tip events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        mMap = findViewById(R.id.map);
        mLaySousuo = findViewById(R.id.lay_sousuo);
        et_address_description = findViewById(R.id.et_address_description);
        tv_simple_location = findViewById(R.id.tv_simple_location);
        tv_position_detail = findViewById(R.id.tv_position_detail);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        aMap = mMap.getMap();
        MapUtils.lanDian(aMap);

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        findViewById(R.id.ed_search).setOnClickListener(this);
        findViewById(R.id.iv_2_my_location).setOnClickListener(this);
        mLaySousuo.setOnClickListener(this);
        // Coordinates passed by the caller default to 0 when absent.
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lon = getIntent().getDoubleExtra("lon", 0);
        // Applied before the centre is set; the zoom is instant, while the centre change animates.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        // A zero in either coordinate counts as missing, so lat 22.5 with lon 0 falls back to the
        // position stored in MyApplication.
        if (lat == 0 || lon == 0) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.latitude, MyApplication.longitude)));//移动到当前位置
            // search is called directly so mLatlng and the labels are filled without waiting for
            // the camera animation to finish.
            search(new LatLng(MyApplication.latitude, MyApplication.longitude));
        } else {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lon)));
            search(new LatLng(lat, lon));
        }

        String addDetail = getIntent().getStringExtra("add_detail");
        et_address_description.setText(addDetail);
        // When device location is off, a dialog offers the system location settings; only choice 1
        // opens them.
        if (!AtyUtils.isLocationEnabled(mActivity)) {
            new Sure2DeleteDialog(mActivity, "定位不可用，建议打开定位\n为您提供更精准的信息", new DialogCallback() {
                @Override
                public void onCallBack(int position, Object... obj) {
                    if (position == 1) {
                        Intent gps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(gps, GPS_REQUEST_CODE);
                    }
                }
            }).showDialog();
        }
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The short label stays hidden while the map moves; onRegeocodeSearched makes it
                // visible again.
                tv_simple_location.setVisibility(View.GONE);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The camera centre at rest becomes the selected point, so panning alone changes
                // what confirm returns.
                mLatlng = cameraPosition.target;
                search(mLatlng);
            }
        });

        findViewById(R.id.ll_bottom_layout).setOnClickListener(this);

    }

    /**
     * Builds a flat, non-draggable marker with the service_location icon whose bottom centre sits
     * on the point; the returned marker is not kept.
     */
    private void addMarker(LatLng mLatlng) {
        MarkerOptions options = new MarkerOptions();
        options.position(mLatlng);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.
                fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.service_location)));
        options.setFlat(true);
        // 设置图标到的位置
        options.anchor(0.5f, 1.0f);
        aMap.addMarker(options);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMap is dereferenced here, so it must already be assigned by the time super.onCreate
        // returns.
        mMap.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is closed for every click handled here.
        AtyUtils.closeSoftInput(mActivity);
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Both checks must pass before returning: a non-empty detail, then a selected
                // point. The "add" extra may be null when no reverse geocode has succeeded.
                String detail = et_address_description.getText().toString().trim();
                if (TextUtils.isEmpty(detail)) {
                    MyUtils.showToast(mActivity, "请输入详细地址");
                    return;
                }
                if (mLatlng == null) {
                    MyUtils.showToast(mActivity, "请开启定位");
                    return;
                }
                setResult(11, new Intent()
                        .putExtra("formatAddress", detail)
                        .putExtra("add", formatAddress)
                        .putExtra("lat", mLatlng.latitude)
                        .putExtra("lon", mLatlng.longitude));
                finish();
                break;
            // Both search views open the same search screen with type 1. A chosen place comes back
            // through onMapListItemClick.
            case R.id.ed_search:
            case R.id.lay_sousuo:
                startActivity(new Intent(mActivity, MapSearchActivity.class).putExtra("type", 1));
                break;
            case R.id.iv_2_my_location:
                initLocation();
                break;
        }
    }

    /**
     * Starts a single high-accuracy fix that reports to mLocationListener. Any earlier client is
     * destroyed first so repeated presses leave no old client behind.
     */
    private void initLocation() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(mActivity);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        //设置定位参数

        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(10000);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * On a successful fix, this stores the city in MyApplication, zooms to 18 and animates to the
     * fix. The animation's finish then runs search through the camera listener. Fixes with a
     * non-zero error code, or a null location, change nothing.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {

                //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
                if (location.getErrorCode() == 0) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    String city = location.getCity();
                    // An empty city falls back to the default value shown.
                    if (TextUtils.isEmpty(city)) {
                        MyApplication.city = "深圳";
                    } else {
                        MyApplication.city = city;
                    }
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));//移动到当前位置
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreateThisActivity. The map view and both location
        // clients are also released here.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        mMap.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }


    /**
     * Map callback that starts continuous high-accuracy updates into onLocationChanged. The client
     * is created only when none exists, so repeated activation does not start a second one.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Cleared so the next activate builds a fresh client.
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Every overlay is removed before the result is checked, even when the fix failed.
        aMap.clear();
        // Results arriving after deactivate, when mListener is null, are ignored apart from the
        // clear above.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));//移动到当前位置
                BitmapDescriptor des = BitmapDescriptorFactory.fromResource(R.mipmap.user_location);//自定义定位的icon
                LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                Marker marker = aMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.7f).icon(des)
                        .title(amapLocation.getAddress())
                        .snippet(amapLocation.getCity() + amapLocation.getCountry() + amapLocation.getStreet() + amapLocation.getStreetNum()));
                marker.showInfoWindow();
                mlocationClient.stopLocation();//定位&移动到当前位置之后直接停止定位，不再继续定位，避免移动地图后又回到当前位置
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 选择地址的时候反查经纬度
     *
     * @param list
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapListItemClick(Tip list) {
        // The map is animated to the tip's point and search runs at once, so the label updates
        // before the animation ends.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(list.getPoint().getLatitude(), list.getPoint().getLongitude())));//移动到这个经纬度
        search(new LatLng(list.getPoint().getLatitude(), list.getPoint().getLongitude()));
    }

    private void search(LatLng latLng) {
        mLatlng = latLng;
        // Reverse-geocodes within a 200-metre radius in AMap coordinates. The reply arrives
        // asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200,

                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Replies without a success code or without an address are ignored.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        if (marker != null) {
            marker.remove();
        }
        if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();

        // Chooses the short label in order: the building name, the first POI title, the first
        // non-empty POI title, then the formatted address with province, city and district
        // removed.
        String province = regeocodeAddress.getProvince();
        String city = regeocodeAddress.getCity();
        String district = regeocodeAddress.getDistrict();
        String building = regeocodeAddress.getBuilding();
        if (TextUtils.isEmpty(building)) {
            List<PoiItem> pois = regeocodeAddress.getPois();
            if (pois != null && pois.size() > 0) {
                building = pois.get(0).getTitle();
                if (TextUtils.isEmpty(building)) {
                    for (int k = 0; k < pois.size(); k++) {
                        String bd = pois.get(k).getTitle();
                        if (!TextUtils.isEmpty(bd)) {
                            building = bd;
                            break;
                        }
                    }
                }
            }
        }

        // Stored for the confirm result.
        formatAddress = regeocodeAddress.getFormatAddress();

        tv_simple_location.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(building)) {
            // For example, formatAddress "广东省深圳市南山区科技园" with province "广东省", city "深圳市" and
            // district "南山区" leaves "科技园".
            building = formatAddress.replace(province, "").replace(city, "").replace(district, "");
        }
        tv_simple_location.setText(building);
        tv_position_detail.setText(formatAddress);
    }


    public void getQueryData(String url) {

    }

}
