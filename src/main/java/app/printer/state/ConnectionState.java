/*
 * Names the states of a printer link (not connected, connecting, connected, a second connected
 * state, disconnecting), each carrying a Chinese display label.
 */
package app.printer.state;

public enum ConnectionState {
    Disconnected("未联接"),
    Connecting("联接中..."),
    Connected("已联接"),
    Connected2("已联接2"),
    Disconnecting("断开中...");

    private final String label;

    ConnectionState(String label) {
        this.label = label;
    }

    /**
     * Returns the Chinese label rather than the constant name, so string concatenation and UI text
     * show the label.
     */
    @Override
    public String toString() {
        return label;
    }

}
