/*
 * Lets the user pick a location on an AMap map and see nearby services there. Each time the camera
 * settles, its center is stored in mLatlng, reverse-geocoded into the address labels and the
 * province, city and district fields, and sent with the current keyword to the server, whose
 * results become service markers; tapping one opens a dialog leading to service or technician
 * details. Keywords and picked search tips arrive over EventBus, so the activity registers on
 * create and unregisters on destroy. The save button copies the last geocoded place and mLatlng
 * into MyApplication, posts MessageEvent 15 and closes.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.WindowAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.dialog.ServiceDialog;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.MapUtils;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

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
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe:地图页面
 */
public class MapActivity extends BaseActivity implements LocationSource, AMapLocationListener,
        PoiSearch.OnPoiSearchListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {


    private PoiSearch.Query query;// Poi查询条件类

    private AMap aMap;
    private MapView mMap;
    /**
     * Callback handed in by activate and cleared in deactivate; onLocationChanged draws nothing
     * while it is null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Client for the LocationSource path: created in activate, destroyed and nulled in deactivate,
     * and released in onDestroy if still set.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private GeocodeSearch geocoderSearch;
    private String currentCity;
    /**
     * Sent as searchName; it starts empty and, once a type 3 event sets it, is reused by every
     * later query, including those after camera moves.
     */
    private String searchText = "";

    private LinearLayout mLaySousuo;
    /**
     * Both coarse and fine location must be granted for initLocation to run at startup.
     */
    private String[] permissionLocation = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Point last passed to search(); read by getNewDatas and by the save button.
     */
    private LatLng mLatlng;
    /**
     * Latest parsed server results; addMarks builds markers from it in list order, and the marker
     * click handler looks items up in it by coordinates.
     */
    private List<GoodsItem> datas;
    /**
     * Markers from the last addMarks call; they are destroyed before the next response is drawn.
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Set only by a successful reverse geocode, so they stay null until the first one completes,
     * and saving before that stores nulls.
     */
    private String province, city, district;
    TextView tv_title_address, tv_description_address;

    @Override
    public void onCreateThisActivity() {
        setContentView(View.inflate(mActivity, R.layout.activity_map, null));
        setTitlePadding();
        // Paired with unregister in onDestroy; onGetTip and onMapListItemClick receive events only
        // between the two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * Describe: 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTip(MessageEvent event) {
        // Only type 3 events carry a search keyword; other event types are ignored here.
        if (event.type == 3) {
            searchText = event.content;
            // Refetches at the current mLatlng, which initViews has already set through search().
            getNewDatas();
        }

    }

    private Marker marker;

    @Override
    public void initViews() {

        mMap = (MapView) findViewById(R.id.map);
        mLaySousuo = (LinearLayout) findViewById(R.id.lay_sousuo);
        aMap = mMap.getMap();
        MapUtils.lanDian(aMap);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(MapActivity.this);

        aMap.setInfoWindowAdapter(new WindowAdapter(this));
        aMap.setOnInfoWindowClickListener(new WindowAdapter(this));
        aMap.setOnMarkerClickListener(new WindowAdapter(this));

        findViewById(R.id.ed_search).setOnClickListener(this);
        mLaySousuo.setOnClickListener(this);
        findViewById(R.id.tv_save_location).setOnClickListener(this);
        // The zoom is fixed at 16 before centering on the coordinates stored in MyApplication.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        // Centers on MyApplication's coordinates and reverse-geocodes them at once, so mLatlng and
        // the address labels are filled before any camera callback.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.latitude, MyApplication.longitude)));
        search(new LatLng(MyApplication.latitude, MyApplication.longitude));

        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Whatever point the map settles on after a pan, zoom or animation becomes the
                // selection, so each settled move costs one reverse geocode and one server
                // request.
                mLatlng = cameraPosition.target;
                search(mLatlng);
                getNewDatas();
            }
        });
        tv_title_address = (TextView) findViewById(R.id.tv_title_address);
        tv_description_address = (TextView) findViewById(R.id.tv_description_address);

        findViewById(R.id.iv_search_address).setOnClickListener(this);
    }

    /**
     * Starts a one-shot location fix when both permissions are already held; otherwise it may show
     * a notice that requests them, throttled by a counter stored under "homePermission".
     */
    private void initLocationPermission() {
        boolean perLocation = true;
        for (String permission : permissionLocation) {
            // Stays true only while every permission checked so far is granted; once one fails, &&
            // skips the remaining checks.
            perLocation = perLocation && ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (!perLocation) {
                try {
                    // Trace: with no key yet, the dialog shows and accepting stores 1. The next
                    // four visits raise it to 2, 3, 4 and 5 and return silently; at 5 the dialog
                    // shows again, and so does every visit after. Declining stores nothing, so the
                    // dialog comes back on the next visit.
                    if (SpUtils.containsKey(MyApplication.mApplication, "homePermission")) {
                        int count = (int) SpUtils.getData(MyApplication.mApplication, "homePermission", 0);
                        if (count < 5) {
                            count++;
                            SpUtils.putData(MyApplication.mApplication, "homePermission", count);
                            return;
                        }
                    }
                    new PermissonNoticeDialog(mActivity, "获取附近技师信息需要开启<手机定位>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int status, Object... objects) {
                            if (status == 1) {
                                // Request code 10 identifies this request in the permission
                                // result; the counter goes up only when the user accepts the
                                // notice.
                                ActivityCompat.requestPermissions(mActivity, permissionLocation, 10);
                                int count = (int) SpUtils.getData(MyApplication.mApplication, "homePermission", 0);
                                count++;
                                SpUtils.putData(MyApplication.mApplication, "homePermission", count);
                            }
                        }
                    }).showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

        } else {
            // Only this branch starts initLocation; the dialog branch requests permissions but
            // does not start a fix itself.
            initLocation();
        }
    }

    /**
     * 按当前位置和搜索关键字查询附近服务并标记到地图上
     */
    private void getNewDatas() {

        // Posts the center coordinates and keyword to Api.mapSerch; mLatlng must already be set,
        // which search() ensures from initViews onward.
        Request<String> request = NoHttp.createStringRequest(Api.mapSerch, RequestMethod.POST);
        request.add("lon", mLatlng.longitude);
        request.add("lat", mLatlng.latitude);
        request.add("searchName", searchText);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Old markers are destroyed before parsing, so a response with a code other than
                // 100, or with bad JSON, also leaves the map without service markers.
                if (markerList.size() > 0) {
                    for (int i = 0; i < markerList.size(); i++) {
                        markerList.get(i).destroy();
                    }
                }
                try {
                    JSONObject result = new JSONObject(response);
                    // Code 100 marks success; any other code shows the server's message as a toast
                    // and leaves datas unchanged.
                    if (result.getInt("code") == 100) {
                        JSONArray data = result.getJSONArray("data");
                        datas = ParseProtocol.parseGoods(data);
                        addMarks();
                    } else {
                        MyUtils.showToast(mActivity, result.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {

            }
        }, false);
    }

    /**
     * Rebuilds markerList from datas, one marker per item in order; the list is only cleared here
     * because onSucceed has already destroyed the old markers.
     */
    private void addMarks() {
        markerList.clear();
        for (int i = 0; i < datas.size(); i++) {
            addMarker(new LatLng(datas.get(i).lat, datas.get(i).lng));
        }
    }

    /**
     * Each marker uses the service_location icon, cannot be dragged, and is anchored at its bottom
     * center, so the tip of the pin sits on the point.
     */
    private void addMarker(LatLng latLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.service_location)));
        // 将Marker设置为贴地显示，可以双指下拉地图查看效果
        markerOption.setFlat(true);
        markerOption.anchor(0.5f, 1.0f);

        Marker marker = aMap.addMarker(markerOption);
        markerList.add(marker);
    }

    @Override
    public void initData() {
        // Location starts only here, after initViews has created aMap, which the location callback
        // moves.
        initLocationPermission();
    }

    //初始化定位
    private void initLocation() {
        // mLocationClient is a different field from mlocationClient. initLocation uses this one,
        // while activate and deactivate use the other; onDestroy releases both.
        mLocationClient = new AMapLocationClient(mActivity);
        // mLocationListener only recenters the map; it draws no marker.
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption = new AMapLocationClientOption();
        // A single high-accuracy fix with address; with setOnceLocation(true) the 10000 ms
        // interval below does not cause repeat fixes.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);//设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setOnceLocation(true); //是否单次定位
        mLocationOption.setMockEnable(false);//是否允许模拟位置,默认为true，允许模拟位置
        mLocationOption.setInterval(10000);//设置定位间隔,单位毫秒,默认为2000ms
        mLocationClient.setLocationOption(mLocationOption);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Client for the one-shot fix started by initLocation; it is released in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location or a non-zero error code is ignored without a message, so the camera
            // stays on MyApplication's coordinates.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    double lag = aMapLocation.getLatitude();
                    double lng = aMapLocation.getLongitude();
                    String city = aMapLocation.getCity();
                    // An empty city from the fix falls back to 深圳 in MyApplication.city.
                    if (TextUtils.isEmpty(city)) {
                        MyApplication.city = "深圳";
                    } else {
                        MyApplication.city = city;
                    }
                    // This camera move ends in onCameraChangeFinish, which reverse-geocodes the
                    // fix and reloads services there.
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lag, lng)));
                    //缩放地图层级
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMap is assigned only in initViews, so this call needs super.onCreate to have run
        // initViews first; the MapView must get onCreate before it can draw.
        mMap.onCreate(savedInstanceState);// 此方法必须重写
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ed_search:
            case R.id.lay_sousuo:
                // The search field and its layout both open the same goods search with type 1.
                startActivity(new Intent(mActivity, SearchGoodsActivity.class).putExtra("type", 1));
                break;
            case R.id.iv_search_address:
                // onMapListItemClick handles the Tip events that the bus delivers.
                startActivity(new Intent(mActivity, MapSearchActivity.class).putExtra("type", 1));
                break;
            case R.id.tv_save_location:
                // Publishes the selection: province, city and district come from the last
                // successful reverse geocode and the coordinates from mLatlng; event type 15 is
                // then posted for subscribers before the screen closes.
                MyApplication.province = province;
                MyApplication.city = city;
                MyApplication.area = district;
                MyApplication.latitude = mLatlng.latitude;
                MyApplication.longitude = mLatlng.longitude;
                EventBus.getDefault().post(new MessageEvent(15));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Unregistering first stops EventBus from calling onGetTip or onMapListItemClick while the
        // map is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        mMap.onDestroy();
        // Either client may be null: deactivate nulls mlocationClient, and mLocationClient exists
        // only if permissions were held at startup.
        if (mlocationClient != null)
            mlocationClient.onDestroy();
        if (mLocationClient != null)
            mLocationClient.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded so its rendering pauses and resumes with the
        // activity.
        mMap.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves map state into the same bundle that onCreate later hands to mMap.onCreate.
        mMap.onSaveInstanceState(outState);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is always stored, but the client is built only when none exists; a second
        // activate while a client is alive just swaps the listener.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();

            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            // Results come back to this activity's own onLocationChanged.
            mlocationClient.setLocationListener(this);

            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            mlocationClient.setLocationOption(mLocationOption);
            // Once-location is not set here, so fixes keep coming until onLocationChanged stops
            // the client after the first success.
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // The client is destroyed and nulled so that the next activate builds a fresh one.
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Clearing runs before any check, so every callback wipes all overlays, including the
        // service markers from addMarks, even when the fix failed.
        aMap.clear();
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                //定位成功后视角转向
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation
                        .getLongitude())));

                BitmapDescriptor des = BitmapDescriptorFactory.fromResource(R.mipmap.user_location);
                LatLng position = new LatLng(amapLocation.getLatitude(), amapLocation
                        .getLongitude());
                // The user marker is anchored at 70% of the icon's height; its info window opens
                // at once, titled with the address and with city, country, street and number
                // joined without separators.
                MarkerOptions markerOption = new MarkerOptions().position(position).anchor(
                        (float) 0.5, (float) 0.7).icon(des)
                        .title(amapLocation.getAddress())
                        .snippet(amapLocation.getCity() + amapLocation.getCountry() + amapLocation.getStreet() + amapLocation.getStreetNum());

                Marker marker = aMap.addMarker(markerOption);
                marker.showInfoWindow();

                // The client stops after the first good fix, so this marker is drawn once per
                // activate.
                mlocationClient.stopLocation();// 定位不能一直获取，否则将非常耗电
            } else {
                // Reached only for a non-null location with a non-zero error code; the failure is
                // only logged.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    public void getQueryData(String name) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rcode) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapListItemClick(Tip tipItem) {
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(tipItem.getPoint().getLatitude(), tipItem.getPoint().getLongitude())));
        search(new LatLng(tipItem.getPoint().getLatitude(), tipItem.getPoint().getLongitude()));
    }

    private void search(LatLng latLng) {
        // mLatlng is stored before the async query, so it tracks the last requested point even if
        // that geocode never succeeds.
        mLatlng = latLng;
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系

        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (marker != null) {
            marker.remove();
        }
        // A failed or empty result returns early, keeping the labels and the province, city and
        // district from the previous success.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
        // The title prefers the building name, then the first nearby POI's title; for example, a
        // point with no building but POIs [A, B] shows A, and with neither the title is whatever
        // getBuilding returned.
        String address = regeocodeAddress.getBuilding();
        if(TextUtils.isEmpty(address)){
            List<PoiItem> pois = regeocodeAddress.getPois();
            if(pois!=null&&pois.size()>0){
                address = pois.get(0).getTitle();
            }
        }
        String formatAddress = regeocodeAddress.getFormatAddress();
        // These three fields are what the save button publishes.
        province = regeocodeAddress.getProvince();
        city = regeocodeAddress.getCity();
        district = regeocodeAddress.getDistrict();
        tv_title_address.setText(address);
        tv_description_address.setText(formatAddress);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode) {

    }

    /**
     * 给Marker设置回调函数。当点击到Marker时触发
     */
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        // marker 对象被点击时回调的接口
        // 返回 true 则表示接口已响应事件，否则返回false
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Finds the item by exact coordinate equality, which works because each marker was
            // built from that item's own lat and lng; when two items share a point, the first one
            // wins.
            LatLng currentL = marker.getPosition();
            GoodsItem dataT = null;
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).lat == currentL.latitude && datas.get(i).lng == currentL.longitude) {
                    dataT = datas.get(i);
                    break;
                }
            }
            // A tapped marker that matches no item, such as the user marker, opens nothing.
            if (dataT != null) {
                GoodsItem finalClickItem = dataT;
                new ServiceDialog(mActivity, dataT, new DialogCallback() {
                    @Override
                    public void onCallBack(int status, Object... objects) {
                        // Status 1 opens the service by productId; any other status opens the
                        // technician by userId.
                        if (status == 1) {
                            startActivity(new Intent(mActivity, ServiceDetailActivity.class).putExtra("id", finalClickItem.productId));
                        } else {
                            startActivity(new Intent(mActivity, TechnicianDetailActivity.class).putExtra("id", finalClickItem.userId));
                        }
                    }
                }).showDialog();
            }
            // Every tap is consumed, including taps on markers that matched no item.
            return true;
        }
    };
}
