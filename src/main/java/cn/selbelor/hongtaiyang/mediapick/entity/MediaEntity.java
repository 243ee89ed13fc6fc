package cn.selbelor.hongtaiyang.mediapick.entity;

/**
 * One picked image or video of the media picker.
 */
public class MediaEntity {
}
