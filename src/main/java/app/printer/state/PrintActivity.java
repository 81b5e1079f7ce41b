/*
 * Names whether a print job is preparing data, printing, or not printing; toString returns the
 * Chinese label, not the constant name.
 */
package app.printer.state;

public enum PrintActivity {
    Preparing("正在准备数据"),
    Printing("正在打印"),
    NoPrinting("未在打印");


    private final String label;

    PrintActivity(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
