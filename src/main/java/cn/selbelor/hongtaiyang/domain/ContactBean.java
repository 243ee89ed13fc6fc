/*
 * Holds a contact's name and mobile number as public strings.
 */
package cn.selbelor.hongtaiyang.domain;

public class ContactBean {
    public String name;
    public String mobile;
}
