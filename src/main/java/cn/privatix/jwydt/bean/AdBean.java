package cn.privatix.jwydt.bean;

/**
 * One ad slot: the ad union, the position in the app and the union's key.
 */
public class AdBean {
    private String union;
    private String position;
    private String key;

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
