package app.printer.device;

/**
 * A printer found by a search, reported through PrinterCallback.onPrinterDiscovery. The chain
 * that is built reports none, so it carries no members yet.
 */
public class DiscoveredPrinter {
}
