package app.printer;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * Base of the packet streams: an output stream that packets are written through.
 */
public class FilterPackageStream extends FilterOutputStream {
    public FilterPackageStream(OutputStream out) {
        // FilterOutputStream writes arrays byte by byte unless a subclass overrides write(byte[],
        // int, int).
        super(out);
    }
}
