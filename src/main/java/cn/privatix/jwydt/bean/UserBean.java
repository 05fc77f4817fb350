/*
 * Holds a user's id, name and token, filled from a login or register reply or read back from the
 * user table by UserDBManager.
 */
package cn.privatix.jwydt.bean;

/**
 * The logged-in user.
 */
public class UserBean {
    private String userid;
    private String username;
    /**
     * Kept as the reply gave it, like the id and name.
     */
    private String token;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
