package com.brabevia.kmlib.kmpresent;

public class KMPrintProcess {
    public static final String TAG = "KMPrintProcess";

    /**
     * Never assigned or read in this class.
     */
    private KMPrintHelper m_ph;
}
