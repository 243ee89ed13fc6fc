/*
 * A key and value string pair, both set by the constructor.
 */
package cn.selbelor.hongtaiyang.domain;

public class InfoBean {

    public String key;

    public String value;


    public InfoBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
