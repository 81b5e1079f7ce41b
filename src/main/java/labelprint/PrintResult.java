package labelprint;

import androidx.annotation.NonNull;

/**
 * 打印结果
 */

public enum PrintResult {
    SUCCESS("打印成功"),  //打印成功
    FAIL("打印失败"),    //打印失败
    ERRORPARAMETER("参数错误"),  //参数错误
    PRINTCANCEL("打印取消"), //打印取消
    PAUSE("因缺纸等原因暂停"),   //因缺纸等原因暂停
    CONNECT_FAILURE("联接打印机失败"),//连接失败.
    PRINTEXCEPTION("遇到异常，无法打印"),//打印异常
    BLUETOOTHERROR("蓝牙设备有问题，无法打印"), //无法获取蓝牙
    NOPAPER("缺纸"), //缺纸
    HEADOPENED("打印头未锁住"), //打印头未锁住
    OTHERERR("打印头太热"), //其他错误
    INITFAIL("打印接口初始化失败"),//初始化失败.
    CLOSED("打印机未联接"),//打印机断开.
    CONNECTING("正在联接打印机"),//正在连接中.
    CONNECTED("打印机已就绪"),//连接完成,可以使用了.
    INIT("打印初始"),//初始值.
    PROGRESSING("打印进行中"),
    NOMODEL("无数据解析模型"),
    NODATA("传输过来的数据为空，无法打印"), //数据为空
    NOFILE("根据目录没有发现打印文件"), //没有文件
    NOPRINTTYPE("没有发现打印类型"),
    NOPRINTER("没有找到可用的打印机");

    private final String message;
    PrintResult(String message) {
        this.message = message;
    }
    /**
     * Returns the message, not the constant name, so use name() for anything passed back to
     * valueOf.
     */
    @NonNull
    @Override
    public String toString() {
        return message;
    }
}
