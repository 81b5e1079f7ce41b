/*
 * Unchecked exception thrown to break out of DialogSelect.Sync's nested loop.
 */
package com.brabevia.kmlib.dialog;

public class EQuitLoop extends RuntimeException {
	public EQuitLoop() {
		super();
	}

	public static int id;
}
