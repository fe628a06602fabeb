// Stand-in for Google Play games' GamesActivityResultCodes: the result code the games screens give
// when the client must reconnect.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
