/*
 * Turns on AMap's location marker with a custom style that re-locates every 2000 ms in continuous
 * mode and keeps the marker shown.
 */
package cn.selbelor.hongtaiyang.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MyLocationStyle;

public class MapUtils {
    /**
     * 设置地图 定位 蓝点
     */

    public static void  lanDian(AMap mAMap){
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.showMyLocation(true);
        myLocationStyle.myLocationType(5);
        mAMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        mAMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

    }
}
