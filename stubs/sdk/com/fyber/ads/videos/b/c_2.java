package com.fyber.ads.videos.b;

/**
 * Stand-in for the Fyber SDK's answer of a video adapter to an availability check.
 */
public enum c_2 {
    Success,
    NoVideoAvailable
}
