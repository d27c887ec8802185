/*
 * Removes the four dashes from a random UUID, leaving 32 hex digits out of 36 characters.
 */
package com.telbelio.android.common.utils;

import java.util.UUID;

/**
 * Makes unique ids of 32 hex digits.
 */
public class CUIDHexGenerator {

	private static final CUIDHexGenerator instance = new CUIDHexGenerator();

	public static CUIDHexGenerator getInstance() {
		return instance;
	}

	public String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
