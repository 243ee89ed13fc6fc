package cn.selbelor.hongtaiyang.domain;

import java.util.List;

public class CityBean {
    /**
     * id : 城市Id
     * name : 城市名
     * areaBeanList : [{"id":"区域Id","name":"区域名称"}]
     */

    public String id;
    public String name;
    /**
     * Null until assigned. Unlike the GoodsItem lists, there is no empty default.
     */
    public List<AreaBean> areaBeanList;
}
