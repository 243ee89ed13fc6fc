/*
 * Holds shared constants: external-storage paths built when the class loads, SDK keys, and remote
 * address prefixes.
 */
package cn.selbelor.hongtaiyang.utils;

import android.os.Environment;

import java.io.File;

public class Const {

    /**
     * Evaluated once, when Const is first loaded, from the external storage root.
     */
    public static final String Data_FileDirPath= Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"/";

    public static final String SHAN_YAN_APP_ID="YOUR_SHAN_YAN_APP_ID";
    public static final String SHAN_YAN_APP_KEY="YOUR_SHAN_YAN_APP_KEY";

  public static final String ROOT_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "chenxi";
            //chenxi的升级apk包名
    public  static final String DOWNLOAD_APK = ROOT_FILE_PATH + File.separator
                    + "chenxi${WUtils.getAppVersionName()}.apk";

    public static final String PRIVACY_URL = "http://privacy.sample-app.example/";

    public static final String BUCKET_NAME = "sample-bucket";
    /**
     * Prefix that image paths are joined to for the bucket named by BUCKET_NAME.
     */
    public static final String imgHead="http://sample-bucket.oss.example/";



}
