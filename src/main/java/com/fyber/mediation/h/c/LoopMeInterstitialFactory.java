package com.fyber.mediation.h.c;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.loopme.LoopMeInterstitial;

/**
 * Shared by both LoopMe adapters. Callers must handle a null result.
 */
public class LoopMeInterstitialFactory {

    // Returns null unless the context is an Activity and the placement id is not empty
    public static LoopMeInterstitial createInterstitial(Context context, String placementId) {
        // The LoopMe constructor takes an Activity, so any other context gets null instead of a
        // failing cast.
        if (context != null && context instanceof Activity && !TextUtils.isEmpty(placementId)) {
            return new LoopMeInterstitial((Activity) context, placementId);
        }
        return null;
    }

}
