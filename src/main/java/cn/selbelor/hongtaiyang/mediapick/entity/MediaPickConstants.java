package cn.selbelor.hongtaiyang.mediapick.entity;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaPickConstants {

    /**
     * What the picker offers: 1 images, 2 videos, 3 both.
     */
    @IntDef({1, 2, 3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
    }
}
