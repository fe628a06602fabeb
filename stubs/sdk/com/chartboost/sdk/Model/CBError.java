package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's error types passed to the delegate's failure callbacks. The
 * project's code only names the types.
 */
public class CBError {
    /**
     * Both enums here have no constants, unlike the SDK's, so a failure callback can only be given
     * null.
     */
    public enum CBImpressionError {
    }

    public enum CBClickError {
    }
}
