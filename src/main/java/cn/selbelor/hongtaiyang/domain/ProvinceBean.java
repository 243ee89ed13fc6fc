/*
 * A province with its id, name and the list of cities that belong to it.
 */
package cn.selbelor.hongtaiyang.domain;

import java.util.List;

public class ProvinceBean {
    public String id;
    public String name;
    public List<CityBean> cityBeanList;
}
