/*
 * Holds one category's id and display name, as written and read by CategoryDBManager.
 */
package cn.privatix.jwydt.bean;

/**
 * A news category (tab).
 */
public class CategoryBean {
    private String catid;
    private String catname;

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }
}
