/*
 * Declares a log tag and holds a LabelPrintController reference.
 */
package com.brabevia.kmlib.kmpresent;

import labelprint.LabelPrintController;

public class KMPrintProcess {
    public static final String TAG = "KMPrintProcess";

    private LabelPrintController m_ph;
}
