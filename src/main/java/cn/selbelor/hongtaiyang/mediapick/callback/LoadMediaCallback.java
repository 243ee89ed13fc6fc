/*
 * Single-method callback that receives the loaded list of media entities.
 */
package cn.selbelor.hongtaiyang.mediapick.callback;

import cn.selbelor.hongtaiyang.mediapick.entity.MediaEntity;

import java.util.List;

public interface LoadMediaCallback {
  void success(List<MediaEntity> mediaList);
}
