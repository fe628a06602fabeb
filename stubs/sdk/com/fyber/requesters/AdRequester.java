package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Fyber SDK's ad requesters. A request is answered on the main thread: an error
 * before the SDK has started, otherwise no ad (no fill) unless a test has given the format a fill with
 * setFill, in which case a copy of the test's intent is handed out. The app starts that intent for a
 * result; the ad's activity answers RESULT_OK when the ad ran to its end.
 */
public class AdRequester {
    private static final Map<AdFormat, Intent> fills = new EnumMap<AdFormat, Intent>(AdFormat.class);

    /** Test hook: the requester that made the last request. */
    public static AdRequester last;

    private final AdFormat format;
    private final RequestCallback callback;
    public String placementId;
    public final Map<String, String> parameters = new HashMap<String, String>();

    /** Test hook: later requests of the format are answered with this intent (null: no fill). */
    public static void setFill(AdFormat format, Intent intent) {
        fills.put(format, intent);
    }

    private AdRequester(AdFormat format, RequestCallback callback) {
        this.format = format;
        this.callback = callback;
    }

    public static AdRequester create(AdFormat format, RequestCallback callback) {
        return new AdRequester(format, callback);
    }

    public AdRequester withPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public AdRequester addParameters(Map<String, String> parameters) {
        this.parameters.putAll(parameters);
        return this;
    }

    public void request(Context context) {
        last = this;
        final Intent fill = fills.get(format);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (com.fyber.a_2.startedAppId == null) {
                    callback.onRequestError("The SDK was not started.");
                } else if (fill == null) {
                    callback.onAdNotAvailable(format);
                } else {
                    callback.onAdAvailable(new Intent(fill));
                }
            }
        });
    }
}
