/*
 * Callback that builds the PrtPage for a given page index.
 */
package com.brabevia.kmlib.dialog;

import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;

public interface GeneratePageCallBack {
    PrtPage generatePage(int PageIndex);
}
