package com.pribevel.wechatrestore.utils;

public class UserPassword {
    private String userName;
    private String password;
    /**
     * true: a user who logs in with name and password; false: the device's own user (registerLogin).
     */
    private boolean registedUser;

    public UserPassword(String userName, String password, boolean registedUser) {
        this.userName = userName;
        this.password = password;
        this.registedUser = registedUser;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isRegistedUser() {
        return registedUser;
    }
}
