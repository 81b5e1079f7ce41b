/*
 * Declares static Show and Hide methods for a waiting dialog.
 */
package com.brabevia.kmlib.dialog;

import android.content.Context;

public class DialogWaiting {

	public static void Show(final String txt, final Context parent, final boolean onCancel) {
	}

	public static void Hide() {

		}


}
