// Stand-in for the Facebook SDK's FacebookRequestError: the error of a graph response, made by a test
// or by the GraphRequest stand-in when no test answers.
package com.facebook;

public final class FacebookRequestError {

    /**
     * A plain string here, where the SDK's error category is the enum
     * FacebookRequestError.Category.
     */
    private final String category;
    private final int errorCode;
    private final int subErrorCode;
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(String category, int errorCode, int subErrorCode, String errorType, String errorMessage) {
        this.category = category;
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    /** The error category. */
    public String a() {
        return category;
    }

    /** The error code. */
    public int c() {
        return errorCode;
    }

    /** The sub-error code. */
    public int d() {
        return subErrorCode;
    }

    /** The error type. */
    public String e() {
        return errorType;
    }

    /** The error message. */
    public String f() {
        return errorMessage;
    }

    @Override public String toString() {
        return "{FacebookRequestError: " + category + " " + errorCode + "." + subErrorCode + " " + errorType + ": " + errorMessage + "}";
    }
}
