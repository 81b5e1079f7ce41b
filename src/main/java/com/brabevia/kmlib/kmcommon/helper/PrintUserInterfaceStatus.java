/*
 * Six printer states shown to a user, from printing and paused through fault, ready and
 * disconnected to complete, each labelled in Chinese via toString.
 */
package com.brabevia.kmlib.kmcommon.helper;

public enum PrintUserInterfaceStatus {
        /**正打印*/
        PRINTING("正打印"),
        /**暂停*/
        PAUSE("暂停"),
        /**故障*/
        TROUBLE("故障"),
        /**就绪*/
        READY("就绪"),
        /**未联接*/
        DISCONNECTED("未联接"),
        /**打印完*/
        COMPLETE("打印完");

        private final String desp;

        @Override
        public String toString() {
                return this.desp;
        }

        private PrintUserInterfaceStatus(String desp) {
                this.desp = desp;
        }
}
