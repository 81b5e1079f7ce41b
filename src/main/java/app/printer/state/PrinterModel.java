/*
 * Plain list of printer models plus markers for unknown, absent, unsupported, cancelled and failed
 * detection.
 */
package app.printer.state;

public enum PrinterModel {
    T10, T20, D10, D20, UNKNOWN, NOPRINTER, NOSUPPORT, CANCEL, ERROR
}
