package cn.selbelor.hongtaiyang.domain;

public class CateBean {
    /**
     icon : 分类图标
     id : 分类Id
     name : 分类名称
     url : 分类图片
     */

    public String icon;
    public String id;
    public String name;
    public String url;

    /**
     * flag and isSelect are not in the field list above. isSelect starts false.
     */
    public String flag;

    public boolean isSelect;

}
