package com.lenovo.lsf.lenovoid.server;

/**
 * Result of ServerApi.getUkiUserInfo. error stays null on success, and fields parsed before a
 * failure keep their values.
 */
public class UkiResult {
    private String error;
    private String gender;
    private String nickname;
    private String username;

    public void setUsername(String str) {
        this.username = str;
    }

    public void setGender(String str) {
        this.gender = str;
    }

    public void setNickname(String str) {
        this.nickname = str;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String str) {
        this.error = str;
    }

    public String getGender() {
        return this.gender;
    }

    @Override
    public String toString() {
        // address, birthday, firstName and lastName are not stored, so they always print as null.
        return "UKIResult{error='" + this.error + "', username='" + this.username + "', gender='" + this.gender + "', nickname='" + this.nickname + "', address='" + null + "', birthday='" + null + "', firstName='" + null + "', lastName='" + null + "'}";
    }
}
