/*
 * Parcelable media-pick settings that default to nine items and media type 3. getInstance returns
 * one shared instance that a nested holder class creates on first access. The parcel constructor
 * builds separate copies, and writeToParcel writes the same two ints.
 */
package cn.selbelor.hongtaiyang.mediapick.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 媒体选择配置信息
 * </p>
 */
public class MediaPickConfig implements Parcelable {

  private MediaPickConfig() {
  }

  public static final Creator<MediaPickConfig> CREATOR = new Creator<MediaPickConfig>() {
    @Override
    public MediaPickConfig createFromParcel(Parcel source) {
      return new MediaPickConfig(source);
    }

    @Override
    public MediaPickConfig[] newArray(int size) {
      return new MediaPickConfig[size];
    }
  };

  public int maxPickNum = 9;
  @MediaPickConstants.MediaType
  public int mediaType = 3;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.maxPickNum);
    dest.writeInt(this.mediaType);
  }

  /**
   * Reads must follow the write order in writeToParcel, maxPickNum first, or the two values arrive
   * swapped.
   */
  protected MediaPickConfig(Parcel in) {
    this.maxPickNum = in.readInt();
    //noinspection ResourceType
    this.mediaType = in.readInt();
  }

  public static MediaPickConfig getInstance() {
    return MediaPickConfig.SingletonHolder.INSTANCE;
  }

  private static class SingletonHolder {
    private static final MediaPickConfig INSTANCE = new MediaPickConfig();
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
