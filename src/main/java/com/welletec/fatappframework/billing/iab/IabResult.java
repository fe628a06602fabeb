/*
 * Holds a response code and message; isSuccess is true only when the code equals
 * BILLING_RESPONSE_RESULT_OK.
 */
package com.welletec.fatappframework.billing.iab;

/**
 * Outcome of an IabHelper operation: a billing v3 response code (0 is success) or one of the
 * helper's own codes (-1000 and below), with a message for logs.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// A non-success code is appended so logs show it: code 6 with message "m" stores "m
		// (response: 6)", while a success keeps the message unchanged.
		this.message = response == IabHelper.BILLING_RESPONSE_RESULT_OK
				? message : message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
