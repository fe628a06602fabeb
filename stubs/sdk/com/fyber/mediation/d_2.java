package com.fyber.mediation;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the Fyber SDK's mediation adapter base: a network adapter names itself (a), gives its
 * version (b), starts with the activity and its network parameters (a(Activity, Map)), and hands
 * out its rewarded video (c), interstitial (d) and banner (e) adapters.
 */
public abstract class d_2 {
    public abstract String a();

    public abstract String b();

    public abstract com.fyber.ads.videos.b.a_2 c();

    public abstract boolean a(Activity activity, Map<String, Object> parameters);

    public abstract com.fyber.ads.interstitials.c.a_2<? extends d_2> d();

    public abstract com.fyber.ads.a.b.a_2<? extends d_2> e();

    /** Returns the parameter under key when it is of the given type, otherwise null. */
    protected static <T> T a(Map<String, Object> parameters, String key, Class<T> type) {
        Object value = parameters == null ? null : parameters.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
