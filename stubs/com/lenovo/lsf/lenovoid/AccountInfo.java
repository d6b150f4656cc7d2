package com.lenovo.lsf.lenovoid;

/** Stand-in for the account SDK's account info (see LenovoIDApi). */
public class AccountInfo {
    private final String userId;

    public AccountInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
