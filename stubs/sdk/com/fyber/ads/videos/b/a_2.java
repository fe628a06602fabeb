package com.fyber.ads.videos.b;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.d_2;

/**
 * Stand-in for the Fyber SDK's mediated rewarded video adapter base. A network's adapter checks for a
 * video on a(Context) and starts it on a(Activity), and reports back: a(c_2) the availability answer,
 * h() the video could not start. The stand-in keeps the last report in the public fields.
 */
public abstract class a_2<V extends d_2> {
    protected final V adapter;

    /** The last availability answer, null before any. */
    public c_2 availability;
    /** Set by h(). */
    public boolean startFailed;

    public a_2(V adapter) {
        this.adapter = adapter;
    }

    public abstract void a(Context context);

    public abstract void a(Activity activity);

    protected void a(c_2 result) {
        availability = result;
    }

    protected void h() {
        startFailed = true;
    }
}
