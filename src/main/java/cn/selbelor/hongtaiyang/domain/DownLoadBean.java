/*
 * Public strings for a name, URL and share text, plus the int sourcee.
 */
package cn.selbelor.hongtaiyang.domain;

public class DownLoadBean {

    public String name;
    public String url;

    public String shareTitle;
    public String shareContent;

    public int sourcee;
}
