package com.brabevia.kmlib.kmcommon.helper;

//打印过程的各个阶段

public enum PrintProgress {
    /**申请打印**/
    PrintRequest("申请打印"),
    /**刷新进度**/
    PrintProgressRefresh("刷新进度"),
    /**准备打印**/
    PrintPrepare("准备打印"),
    /**发送页打印**/
    PrintPageStart("发送页打印"),
    /**数据发送完毕**/
    PrintPageFinish("数据发送完毕"),
    /**页打印成功**/
    PrintPageSuccess("打印成功"),
    /**页打印失败**/
    PrintPageFail("打印失败"),

    /**开始份号**/
    PrintCopyStart("开始份号"),
    /**打印开始**/
    PrintStart("打印进行中"),
    /**打印暂停**/
    PrintPause("打印暂停"),
    /**打印完成**/
    PrintFinish("打印完成"),
    /**打印取消**/
    PrintCancel("打印取消"),
    /**
     * The lone semicolon ends the constant list so the field and constructor can follow; new
     * stages go above it.
     */
    ;
    /**
     * Stored but never read here, and there is no toString override, so printing a constant shows
     * its name, not this text.
     */
    private final String desp;
    PrintProgress(String desp) {
        this.desp = desp;
    }

}
