package cn.privatix.jwydt.bean;

/**
 * Channel info from the server: update url, ad config and latest version.
 */
public class ChannelBean {
    private String downloadUrl;
    private long inputtime; // ms, when the info was fetched
    private String adview;  // JSON array text of the ad slots
    private int versionCode;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getInputtime() {
        return inputtime;
    }

    public void setInputtime(long inputtime) {
        this.inputtime = inputtime;
    }

    public String getAdview() {
        return adview;
    }

    public void setAdview(String adview) {
        this.adview = adview;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
