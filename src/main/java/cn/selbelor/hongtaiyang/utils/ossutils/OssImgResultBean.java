package cn.selbelor.hongtaiyang.utils.ossutils;

/**
 * One upload result: the public URL of the object and the local file it came from.
 */
public class OssImgResultBean {
    public int index;
    private String serverPath;
    public String localPath;

    public OssImgResultBean(int index, String serverPath, String localPath) {
        this.index = index;
        this.serverPath = serverPath;
        this.localPath = localPath;
    }

    public String getServerPath() {
        return serverPath;
    }
}
