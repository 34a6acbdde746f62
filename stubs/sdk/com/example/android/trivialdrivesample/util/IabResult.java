// Stand-in for the in-app billing helper (com.example.android.trivialdrivesample.util): the
// outcome of a billing operation.
package com.example.android.trivialdrivesample.util;

public class IabResult {
	static final int OK = 0;
	static final int FAILED = 1;

	private int response;
	private String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
