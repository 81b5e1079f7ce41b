package com.brabevia.kmlib.kmcommon.helper;

/**
 * Keys are plain strings, so each value must match the text the settings map uses; renaming a
 * constant's value breaks every lookup that uses the old text. Margins come in both 0.1mm and
 * pixel forms.
 */
public interface PrintParamName {
    //调节打印速度
    String PRINT_SPEED = "PRINT_SPEED";
    //调节打印质量
    String PRINT_QUALITY = "PRINT_QUALITY";
    //调节打印浓度
    String PRINT_DENSITY = "PRINT_DENSITY";
    //上边距 0.1mm
    String TOP_MARGIN_01MM = "TOP_MARGIN_01MM";
    //下边距 0.1mm
    String BOTTOM_MARGIN_01MM = "BOTTOM_MARGIN_01MM";
    //右边距 0.1mm
    String RIGHT_MARGIN_01MM = "RIGHT_MARGIN_01MM";
    //上边距 像素
    String TOP_MARGIN_PX = "TOP_MARGIN_PX";
    //下边距 像素
    String BOTTOM_MARGIN_PX = "BOTTOM_MARGIN_PX";
    //右边距 像素
    String RIGHT_MARGIN_PX = "RIGHT_MARGIN_PX";
    //图片二值化阈值
    String IMAGE_THRESHOLD = "IMAGE_THRESHOLD";
    //打印方向
    String PRINT_DIRECTION = "PRINT_DIRECTION";
    //指定缓存索引
    String BUFFER_INDEX = "BUFFER_INDEX";
    //CPCL 命令
    String CPCLCMDS = "CPCLCMDS";
    //自动关机时间
    String AUTO_POWEROFF = "AUTO_POWEROFF";
    //选择语言
    String LANGUAGE = "LANGUAGE";
    //纸张间隔类型
    String GAP_TYPE = "GAP_TYPE";
    //缝隙纸间距
    String GAP_LENGTH = "GAP_LENGTH";
    //电机模式
    String MOTOR_MODE = "MOTOR_MODE";
    //打印页数
    String PRINT_PAGES = "PRINT_PAGES";
    //打印份数
    String PRINT_COPIES = "PRINT_COPIES";
    //打印哪一页
    String PAGE_IDX = "PAGE_IDX";
}
