package cn.selbelor.hongtaiyang.domain;

/**
 * Both fields are null until assigned, and there is no constructor.
 */
public class AreaBean {
    /**
     * id : 区域Id
     * name : 区域名称
     */

    public String id;
    public String name;
}
