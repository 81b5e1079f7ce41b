/*
 * Enumerates print outcome codes: OK, printer and paper conditions, cancellation, timeout and
 * other.
 */
package com.brabevia.kmlib.kmcommon.helper;

public enum PrintFailReason {
    OK,IsPrinting,IsRotating,VolTooLow,VolTooHigh,
    TphNotFound,TphTooHot,TphOpened,CoverOpened,NoPaper,
    Cancelled,Timeout,Other,
}
