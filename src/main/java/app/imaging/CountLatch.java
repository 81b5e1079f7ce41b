/*
 * Thread-safe counter used as a start-up signal: the first increment or reset moves it from zero
 * to one and wakes every thread waiting on this object's monitor; later increments only add to it.
 */
package app.imaging;

/**
 * 计数标志
 * <p>
 * 负责标记工作线程是否已经初始化
 */
public class CountLatch {
    protected int count;

    /*
     * 计数 +1，首次设置时通知所有等待的线程
     */
    public synchronized void increment() {
        // 已经初始化个数
        int value = this.count;

        // 是否已经初始化
        if (value > 0) {
            // 累加
            this.count = (value + 1);
        } else {
            // 设置一个初值
            this.count = 1;

            super.notifyAll();
        }
    }

    /**
     * 如果尚未计数，设置为 1 并通知所有等待的线程
     */
    public synchronized void reset() {
        // 如果当前尚未初始化
        if (this.count <= 0) {
            this.count = 1;
            super.notifyAll();
        }
    }
}
