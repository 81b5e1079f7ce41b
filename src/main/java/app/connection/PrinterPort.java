package app.connection;

/**
 * A byte channel to a printer (Bluetooth, Wi-Fi or serial). read and write return a negative
 * value on failure.
 */
public interface PrinterPort {
    /**
     * Opens with the settings the port was built with; true when connected.
     */
    boolean open();

    /** Opens the given address/device and port/baud rate, for ports that take them here. */
    boolean open(String address, int port);

    void close();

    boolean connected();

    /** Reads what is pending without waiting. */
    int read(byte[] buffer);

    /**
     * Reads what is pending, waiting at most timeout ms; 0 when nothing came, negative when the
     * port is not open or broken (-3: the link of an open port broke, the port is then closed).
     */
    int read(byte[] buffer, int timeout);

    /**
     * The number of bytes written, or a negative value on failure.
     */
    int write(byte[] data);
}
