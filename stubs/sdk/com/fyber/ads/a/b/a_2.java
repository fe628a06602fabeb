package com.fyber.ads.a.b;

import com.fyber.mediation.d_2;

/**
 * Stand-in for the Fyber SDK's banner adapter base. The project's code only names the type.
 */
public abstract class a_2<V extends d_2> {
}
