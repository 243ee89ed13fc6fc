/*
 * A selectable booking date that keeps a display form and a separate form sent with requests.
 */
package cn.selbelor.hongtaiyang.domain;

public class ReserveDateBean {
    public String showDate;
    public String postDate;
    /**
     * Not set by the constructor, so every new date starts unselected (false).
     */
    public boolean select;

    public ReserveDateBean(String showDate, String postDate) {
        this.showDate = showDate;
        this.postDate = postDate;
    }

    @Override
    public String toString() {
        // The boolean select is put inside quotes here, so it prints as select='false'.
        return "ReserveDateBean{" +
                "showDate='" + showDate + '\'' +
                ", postDate='" + postDate + '\'' +
                ", select='" + select + '\'' +
                '}';
    }
}
