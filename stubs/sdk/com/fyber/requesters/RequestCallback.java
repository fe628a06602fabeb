package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

/**
 * Stand-in for the Fyber SDK's request callback: an ad is available (the intent starts its
 * activity), no ad is available, or the request failed.
 */
public interface RequestCallback {
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(AdFormat format);

    void onRequestError(String description);
}
