/*
 * Carries one news item between the JSON parsers, the news table, the list adapter and the detail
 * screen; every field is text except the favourite flag.
 */
package cn.privatix.jwydt.bean;

/**
 * One news article (or an ad shown in the news list).
 */
public class NewsBean {
    /**
     * Primary key of the news table, so storing a bean with the same newsid replaces the cached
     * row.
     */
    private String newsid;
    /**
     * Stored per row; a search with catid "0" ignores it and returns every category.
     */
    private String catid;
    private String title;
    /**
     * A null or empty value makes the list adapter skip the download.
     */
    private String thumb;
    /**
     * Shown before the formatted time, separated by two spaces, in both the list and the detail
     * screen.
     */
    private String copyfrom;
    private String inputtime; // seconds since epoch
    private String clickurl; // ad click url
    private String thclkurl; // ad click tracking url
    /**
     * Set only when the reply has a "content" key; the news table has no such column, so beans
     * read from the cache carry null here.
     */
    private String content; // article HTML body
    /**
     * Defaults to false; the news table has no column for it.
     */
    private boolean isfavor;

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCopyfrom() {
        return copyfrom;
    }

    public void setCopyfrom(String copyfrom) {
        this.copyfrom = copyfrom;
    }

    public String getInputtime() {
        return inputtime;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }

    public String getClickurl() {
        return clickurl;
    }

    public void setClickurl(String clickurl) {
        this.clickurl = clickurl;
    }

    public String getThclkurl() {
        return thclkurl;
    }

    public void setThclkurl(String thclkurl) {
        this.thclkurl = thclkurl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isIsfavor() {
        return isfavor;
    }

    public void setIsfavor(boolean isfavor) {
        this.isfavor = isfavor;
    }
}
