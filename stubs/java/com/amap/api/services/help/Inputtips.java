package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap search SDK (needs the AMap servers): input tips from the stand-in's POI data.
 * Places whose name holds the keyword come first, then those whose address does; with the city
 * limit on and a city given, only places of that city. Answered on the main thread, later.
 */
public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Tip> byName = new ArrayList<>();
                List<Tip> byAddress = new ArrayList<>();
                String keyword = query.keyword == null ? "" : query.keyword.trim();
                boolean limit = query.cityLimit && query.city != null && !query.city.isEmpty();
                for (PoiItem item : PoiData.all()) {
                    if (keyword.isEmpty() || limit && !item.getCityName().startsWith(query.city)) {
                        continue;
                    }
                    Tip tip = new Tip(item.getTitle(), item.getProvinceName() + item.getCityName() + item.getAdName(),
                            item.getSnippet(), item.getLatLonPoint());
                    if (item.getTitle().contains(keyword)) {
                        byName.add(tip);
                    } else if (item.getSnippet().contains(keyword) || tip.getDistrict().contains(keyword)) {
                        byAddress.add(tip);
                    }
                }
                byName.addAll(byAddress);
                if (listener != null) {
                    listener.onGetInputtips(byName, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
