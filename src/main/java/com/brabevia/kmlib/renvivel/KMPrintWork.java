package com.brabevia.kmlib.renvivel;

/**
 * 打印任务对象
 */
class KMPrintWork{
}
