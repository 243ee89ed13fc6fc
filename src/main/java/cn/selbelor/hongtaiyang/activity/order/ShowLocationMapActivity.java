/*
 * Shows a map centred on the intent extras "lat" and "lng" and marks that point with the
 * user_location icon, titled as the technician's current position; once a reverse-geocode reply
 * names a nearby building, that marker is replaced. initViews sets up the map, the geocoder and
 * the first marker, then calls search, which stores the point in mLatlng before sending an
 * asynchronous query. onRegeocodeSearched later reads mLatlng and the marker field to swap the
 * marker. A second path runs through the LocationSource callbacks: activate starts a high-accuracy
 * location client, and onLocationChanged clears the map, marks the device position and stops
 * locating after the first good fix. Each lifecycle method forwards its callback to the MapView.
 */
package cn.selbelor.hongtaiyang.activity.order;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.SearchGoodsActivity;
import cn.selbelor.hongtaiyang.adapter.WindowAdapter;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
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

public class ShowLocationMapActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener,
        View.OnClickListener {

    /**
     * Map view from the layout; each lifecycle callback of this activity is forwarded to it below,
     * which the AMap MapView needs in order to draw and release its resources.
     */
    private MapView mMap;
    private AMap aMap;
    /**
     * Point of the latest search call; the reverse-geocode reply places its marker here, so if two
     * searches overlap, both replies use the newer point.
     */
    private LatLng mLatlng;
    /**
     * Marker currently shown for the searched point; it is removed and replaced on each successful
     * reverse-geocode reply.
     */
    private Marker marker;
    private GeocodeSearch geocoderSearch;
    private LinearLayout mLaySousuo;

    private PoiSearch.Query query;// Poi查询条件类
    /**
     * Set by activate and cleared by deactivate; onLocationChanged does nothing unless it is set.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate, so it stays null until location is activated; onDestroy and
     * deactivate check for null before releasing it.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private String currentCity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMap must already be non-null here, so this needs initViews to have assigned it during
        // super.onCreate.
        mMap.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateThisActivity() {
        setContentView(View.inflate(mActivity, R.layout.activity_map, null));
        setTitlePadding();
        // Registered here and unregistered first thing in onDestroy, so onGetTip receives
        // MessageEvent posts on the main thread only while the screen exists.
        EventBus.getDefault().register(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTip(MessageEvent event) {
        int type = event.type;
    }

    @Override
    public void initViews() {
        mMap = (MapView) findViewById(R.id.map);
        mLaySousuo = (LinearLayout) findViewById(R.id.lay_sousuo);
        // The search bar, the location image and the other layout are hidden, so this screen only
        // displays a position.
        mLaySousuo.setVisibility(View.GONE);
        findViewById(R.id.iv_location_image).setVisibility(View.GONE);
        findViewById(R.id.ll_other_layout).setVisibility(View.GONE);
        aMap = mMap.getMap();
        MapUtils.lanDian(aMap);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // A separate WindowAdapter object is created for each role: info window content, info
        // window clicks and marker clicks.
        aMap.setInfoWindowAdapter(new WindowAdapter(this));
        aMap.setOnInfoWindowClickListener(new WindowAdapter(this));
        aMap.setOnMarkerClickListener(new WindowAdapter(this));

        findViewById(R.id.ed_search).setOnClickListener(this);
        mLaySousuo.setOnClickListener(this);

        Intent intent = getIntent();
        // Missing extras default to 0, which centres the map and places the marker at latitude 0,
        // longitude 0.
        double lat = intent.getDoubleExtra("lat", 0);
        double lng = intent.getDoubleExtra("lng", 0);
        // moveCamera applies the zoom at once, before the pan below animates, so the move does
        // not cancel the pan.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
        // This first marker shows the intent's "address" text as its snippet until the
        // reverse-geocode reply swaps it for the building name.
        addMarker(new LatLng(lat, lng));
        search(new LatLng(lat, lng));
    }

    /**
     * Builds the initial marker from the intent; it cannot be dragged or clicked, and anchor 0.5,
     * 0.8 puts the coordinate at the horizontal centre, 80% of the way down the icon.
     */
    private void addMarker(LatLng latLng) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(latLng);
        marker.draggable(false);
        marker.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.user_location)));
        marker.setFlat(true);
        marker.anchor(0.5f, 0.8f);
        marker.title("技师当前位置")
                .snippet(getIntent().getStringExtra("address"));
        // Kept in the field so onRegeocodeSearched can remove it later.
        this.marker = aMap.addMarker(marker);
        this.marker.setClickable(false);
    }

    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // marker对象被点击时回调的接口
            // 返回 true 则表示接口已响应事件，否则返回false
            LatLng position = marker.getPosition();
            MyUtils.log("position:" + position.latitude + ":" + position.longitude);
            return true;
        }
    };

    @Override
    public void initData() {
    }

    public void getQueryData(String newText) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Both the search field and the search layout open SearchGoodsActivity with type 1;
        // nothing is read back because startActivity, not startActivityForResult, is used.
        switch (v.getId()) {
            case R.id.ed_search:
            case R.id.lay_sousuo:
                Intent intent = new Intent(mActivity, SearchGoodsActivity.class)
                        .putExtra("type", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further EventBus deliveries while the
        // activity tears down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        mMap.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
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

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // Zoom is set to 16 before the first fix, the same level initViews uses, so the pan in
            // onLocationChanged keeps that scale.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //开始定位
            mlocationClient.startLocation();
        }
    }


    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing mListener turns any late onLocationChanged callback into a no-op; the client is
        // destroyed and nulled so the next activate builds a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;

    }

    private void search(LatLng latLng) {
        // Stored before the query is sent, because the reply handler takes the marker position
        // from this field rather than from the result.
        this.mLatlng = latLng;
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude,
                latLng.longitude), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * Runs once per reply. On a successful reply the previous marker is removed first so only one
     * position marker stays on the map.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A failed or empty reply leaves the existing marker untouched, so the intent's address
        // stays visible.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null
                || result.getRegeocodeAddress() == null) {
            return;
        }
        if (marker != null) {
            marker.remove();
        }
        MarkerOptions marker = new MarkerOptions();
        marker.position(mLatlng);
        marker.draggable(false);
        marker.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.user_location)));
        marker.setFlat(true);
        // Anchor 0.77 is slightly less than the 0.8 used by addMarker, so the replacement icon
        // sits a little lower relative to the same point.
        marker.anchor(0.5f, 0.77f);

        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
        //建筑名为空时取周边第一个POI的名称
        String building = regeocodeAddress.getBuilding();
        if (TextUtils.isEmpty(building)) {
            List<PoiItem> pois = regeocodeAddress.getPois();
            // For example, an empty building with POIs [A, B] gives "A"; with no POIs as well, the
            // snippet stays empty or null.
            if (pois != null && pois.size() > 0) {
                building = pois.get(0).getTitle();
            }
        }
        marker.title("技师当前位置")
                .snippet(building);//详细地址
        this.marker = aMap.addMarker(marker);
        // Opening the info window at once shows the title and building name without a tap.
        this.marker.showInfoWindow();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Clearing runs before any check, so every callback, even a failed fix or one after
        // deactivate, removes all markers, including the one from the reverse-geocode reply.
        aMap.clear();
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // On error code 0, the camera pans to the fix and a marker is added with the
                // address as title and city, country, street and street number joined without
                // separators as snippet.
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                BitmapDescriptor des = BitmapDescriptorFactory.fromResource(R.mipmap.user_location);
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.7f)
                        .icon(des)
                        .title(amapLocation.getAddress())
                        .snippet(amapLocation.getCity() + amapLocation.getCountry() + amapLocation.getStreet() + amapLocation.getStreetNum())).showInfoWindow();

                mlocationClient.stopLocation();//停止定位
            } else {
                // Failures are only logged; stopLocation runs only on success, so the client keeps
                // locating and the next callback tries again.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * Pans to the tip's point and starts a reverse geocode; the marker moves only when that reply
     * succeeds.
     */
    public void onMapListItemClick(Tip poiItem) {
        LatLng latLng = new LatLng(poiItem.getPoint().getLatitude(), poiItem.getPoint().getLongitude());
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
        search(new LatLng(poiItem.getPoint().getLatitude(), poiItem.getPoint().getLongitude()));
    }
}
