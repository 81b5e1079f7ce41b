/*
 * Lists the steps of a print job, from request and preparation through each page and copy to
 * pause, finish or cancel.
 */
package app.printer.state;

public enum PrintStage {
    PrintRequest("申请打印"),
    PrintProgressRefresh("刷新进度"),
    PrintPrepare("准备打印"),
    PrintPageStart("发送页打印"),
    PrintPageFinish("数据发送完毕"),
    PrintPageSuccess("打印成功"),
    PrintPageFail("打印失败"),
    PrintCopyStart("开始份号"),
    PrintStart("打印进行中"),
    PrintPause("打印暂停"),
    PrintFinish("打印完成"),
    PrintCancel("打印取消");

    /**
     * The label is stored but toString is not overridden here, so the string form of a stage is
     * its constant name.
     */
    private final String label;

    PrintStage(String label) {
        this.label = label;
    }
}
