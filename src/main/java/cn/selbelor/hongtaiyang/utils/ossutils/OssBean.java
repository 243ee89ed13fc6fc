package cn.selbelor.hongtaiyang.utils.ossutils;

/**
 * OSS STS credentials and endpoint, the "data" object of the oss/info response.
 */
public class OssBean {
    public String endpoint;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
}
