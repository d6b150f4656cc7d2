/*
 * Result of ServerApi.getUkiUserInfo. It holds the user name, gender and optional nickname from
 * the reply, or an error code, or after a failed parse some of each. error stays null on success.
 */
package com.lenovo.lsf.lenovoid.server;

public class UkiResult {
    private String error;
    private String gender;
    private String nickname;
    private String username;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getGender() {
        return this.gender;
    }

    @Override
    public String toString() {
        // address, birthday, firstName and lastName have no fields and always print as null.
        return "UKIResult{error='" + this.error + "', username='" + this.username + "', gender='" + this.gender + "', nickname='" + this.nickname + "', address='" + null + "', birthday='" + null + "', firstName='" + null + "', lastName='" + null + "'}";
    }
}
