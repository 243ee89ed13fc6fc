package cn.selbelor.hongtaiyang.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a url, file or resource id into an ImageView with Glide.
 */
public class JustGlide {

    public static void justGlide(Context context, Object model, ImageView imageView) {
        Glide.with(context).load(model).into(imageView);
    }

    /**
     * The placeholder shows while loading and stays when the load fails or the url is empty.
     */
    public static void justGlide(Context context, Object model, ImageView imageView, int placeholder) {
        Glide.with(context).load(model).placeholder(placeholder).into(imageView);
    }
}
