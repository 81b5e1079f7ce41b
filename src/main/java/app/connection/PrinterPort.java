package app.connection;

/**
 * A byte channel to a printer. read and write return a negative value on failure.
 */
public interface PrinterPort {
    boolean open();

    void close();

    boolean isConnected();

    /**
     * Reads what is pending, waiting at most timeout ms; 0 when nothing came, negative when the
     * port is not open or broken.
     */
    int read(byte[] buffer, int timeout);

    int write(byte[] data);
}
