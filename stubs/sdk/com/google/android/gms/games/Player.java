// Stand-in for Google Play games' Player: the signed-in player, as far as the app reads it.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
