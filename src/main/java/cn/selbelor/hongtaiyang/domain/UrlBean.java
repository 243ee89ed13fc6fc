/*
 * Carries one url string.
 */
package cn.selbelor.hongtaiyang.domain;

public class UrlBean {
    public String url;
}
