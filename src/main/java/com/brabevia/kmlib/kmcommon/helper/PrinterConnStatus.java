/*
 * Connection lifecycle states, each with a Chinese label that toString returns; Connected2 is a
 * state distinct from Connected.
 */
package com.brabevia.kmlib.kmcommon.helper;

//联接状态
public enum PrinterConnStatus {
        Disconnected("未联接"),
        Connecting("联接中..."),
        Connected("已联接"),
        Connected2("已联接2"),
        Disconnecting("断开中..."),

        ;
        private final String desp;

        PrinterConnStatus(String desp) {

                this.desp = desp;
        }
        public String toString() {
                return this.desp;
        }
}
