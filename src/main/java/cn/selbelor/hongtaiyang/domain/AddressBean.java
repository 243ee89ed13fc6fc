package cn.selbelor.hongtaiyang.domain;

import java.io.Serializable;

public class AddressBean implements Serializable {
    /**
     * userName : 联系人
     * mobile : 手机号码
     * isMale : 是否男
     * cityId : 城市Id
     * areaId : 区域Id
     * addressInfo : 详细地址
     * defaultAddress : 是否默认地址
     * relations : 联系关系
     */

    public String userName;
    public String mobile;
    public boolean isMale;
    public String cityId;
    public String areaId;
    public String addressInfo;
    public boolean defaultAddress;
    public String relations;

    public String proId;

    /**
     * lat and lon default to 0.0, which can't be told apart from a location that was never set.
     */
    public double lat;
    public double lon;
    public String locateAddress;

    public String addressId;

    public String areaName;
}
