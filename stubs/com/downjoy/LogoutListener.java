// Stand-in for the Downjoy channel SDK.
package com.downjoy;

public interface LogoutListener {

    void onLogoutSuccess();

    void onLogoutError(String msg);
}
