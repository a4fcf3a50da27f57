// Stand-in for the AVOS Cloud SDK, written from its caller MenuFragment; not the SDK's code.
package com.avos.avoscloud;

public class AVException extends Exception {

	private static final long serialVersionUID = 1L;

	public AVException(String message) {
		super(message);
	}
}
