/*
 * Loads PictureSelector's images through one shared engine. Every plain, folder and grid load goes
 * to JustGlide.justGlide. Only the preview load may instead give the url to the subsampling view,
 * for long images.
 */
package cn.selbelor.hongtaiyang.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loader, done with JustGlide.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    /**
     * The engine is created on the first call, and later calls return that same engine.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        JustGlide.justGlide(context, url, imageView);
    }

    /**
     * The preview has already shown either imageView or, for a long image, longImageView.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // The view the preview made visible decides where the url goes: a visible long-image view
        // decodes it itself, otherwise Glide fills imageView.
        if (longImageView.getVisibility() == View.VISIBLE) {
            longImageView.setImage(ImageSource.uri(url));
        } else {
            JustGlide.justGlide(context, url, imageView);
        }
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        JustGlide.justGlide(context, url, imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        JustGlide.justGlide(context, url, imageView);
    }
}
