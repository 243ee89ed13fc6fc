/*
 * A day flag that records only whether it is selected, set at construction and changeable
 * afterwards.
 */
package cn.selbelor.hongtaiyang.domain;

public class WorkDay {
    public WorkDay(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isSelect;
}
