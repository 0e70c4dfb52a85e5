// Stand-in for the Downjoy channel SDK: the signed-in account.
package com.downjoy;

public class LoginInfo {

    private final String umid, userName, nickName, token;

    LoginInfo(String umid, String userName, String nickName, String token) {
        this.umid = umid;
        this.userName = userName;
        this.nickName = nickName;
        this.token = token;
    }

    public String getUmid() {
        return umid;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }
}
