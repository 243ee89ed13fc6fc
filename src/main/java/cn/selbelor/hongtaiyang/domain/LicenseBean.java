/*
 * Serializable wrapper around a list of PathBean entries, each holding one path string, exposed
 * through a public field and a getter and setter.
 */
package cn.selbelor.hongtaiyang.domain;

import java.io.Serializable;
import java.util.List;

public class LicenseBean implements Serializable {

    public List<PathBean> licenses;

    public LicenseBean(List<PathBean> licenses) {
        this.licenses = licenses;
    }

    public List<PathBean> getLicenses() {
        return licenses;
    }

    public void setLicenses(List<PathBean> licenses) {
        this.licenses = licenses;
    }

    @Override
    public String toString() {
        return "LicenseBean{" +
                "licenses=" + licenses +
                '}';
    }

    /**
     * PathBean does not override toString, so LicenseBean.toString shows each entry as class name
     * and hash code rather than its path.
     */
    public static class PathBean implements Serializable {
        public String path;

        public PathBean(String path) {
            this.path = path;
        }
    }
}
