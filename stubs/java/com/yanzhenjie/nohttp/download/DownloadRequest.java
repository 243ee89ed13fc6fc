package com.yanzhenjie.nohttp.download;

import java.io.File;

/**
 * Stand-in for NoHttp (not served by any registry here): a file to fetch by GET into a folder.
 * Downloads always start from the beginning (the app asks for no range); an existing file is
 * deleted first when isDeleteOld, else it counts as already downloaded.
 */
public class DownloadRequest {
    final String mUrl;
    final File mFile;
    final boolean mDeleteOld;

    public DownloadRequest(String url, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        mUrl = url;
        mFile = new File(fileFolder, filename);
        mDeleteOld = isDeleteOld;
    }
}
