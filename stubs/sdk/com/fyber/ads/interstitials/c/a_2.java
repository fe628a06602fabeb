package com.fyber.ads.interstitials.c;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.d_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Fyber SDK's mediated interstitial adapter base. A network's adapter loads on
 * a(Context) and shows on a(Activity), and reports back: c() an interstitial is ready, a(String) the
 * load failed, c(String) the show failed. The stand-in keeps the last report in the public fields.
 */
public abstract class a_2<V extends d_2> {
    protected final V adapter;
    private final Map<String, Object> contextData = new HashMap<String, Object>();

    /** Set by c(), cleared by a(String). */
    public boolean ready;
    /** The last load or show error. */
    public String lastError;

    public a_2(V adapter) {
        this.adapter = adapter;
    }

    protected abstract void a(Activity activity);

    protected abstract void a(Context context);

    protected void c() {
        ready = true;
    }

    protected void a(String error) {
        ready = false;
        lastError = error;
    }

    protected void c(String error) {
        lastError = error;
    }

    /** The context data of the current request (for example "tpn_placement_id"); callers may fill it. */
    public Map<String, Object> k() {
        return contextData;
    }
}
