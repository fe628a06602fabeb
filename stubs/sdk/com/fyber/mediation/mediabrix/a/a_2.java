package com.fyber.mediation.mediabrix.a;

import com.fyber.mediation.mediabrix.MediabrixAdapter;

/**
 * Stand-in for the MediaBrix mediation adapter's manager: one instance (a()) that holds the adapter
 * registered last (a(adapter)).
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public MediabrixAdapter adapter;

    public static a_2 a() {
        return instance;
    }

    public void a(MediabrixAdapter adapter) {
        this.adapter = adapter;
    }
}
