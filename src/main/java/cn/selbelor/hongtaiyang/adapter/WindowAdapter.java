package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * The map's marker bubble: the marker's title over its snippet on a white card. A marker tap
 * keeps the map's own handling (centre and show the bubble); a tap on the bubble does nothing.
 */
public class WindowAdapter implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {
    private Context context;

    public WindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        int padding = MyUtils.dip2px(context, 8);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(newText(marker.getTitle(), "#333333", 14));
        if (!TextUtils.isEmpty(marker.getSnippet())) {
            layout.addView(newText(marker.getSnippet(), "#666666", 12));
        }
        return layout;
    }

    private TextView newText(String text, String color, int sp) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(color));
        textView.setTextSize(sp);
        return textView;
    }

    /**
     * getInfoWindow draws the whole bubble.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
