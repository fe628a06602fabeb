// Stand-in for the Facebook SDK's LoginResult: the token of a login and the permissions it granted.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    /** The permissions this login granted. */
    public Set<String> a() {
        // The token is kept but has no getter here, and there is no set of denied permissions like
        // the SDK's getRecentlyDeniedPermissions.
        return recentlyGrantedPermissions;
    }
}
