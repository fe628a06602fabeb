package com.fyber.mediation.h;

import com.fyber.mediation.d_2;

/**
 * Stand-in for the LoopMe mediation adapter's main class, which owns the LoopMe interstitial and
 * video adapters. The project's code only names the type.
 */
public abstract class a_2 extends d_2 {
}
