package com.brabevia.kmlib.kmcommon.common;

/**
 * Counting signal guarded by this object's monitor. counter is the number of pending signals that
 * waitUntil can take.
 */
public class WaitEvent {
    protected int counter;

    public WaitEvent() {
    }

    public WaitEvent(int init_value) {
        this.counter = init_value;
    }

    /**
     * 进入等待状态，直到被唤醒
     *
     * @return 获得信号(计数减一)返回true，否则(如被中断)返回false。
     */
    public synchronized boolean waitUntil() {
        try {
            // Waits only once and does not loop, so a spurious wakeup or a signal taken first by
            // another waiter makes this return false rather than wait again.
            if (counter <= 0) {
                super.wait();
            }
            if (counter > 0) {
                --counter;
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 进入等待状态，直到被唤醒或超时
     *
     * @param timeout 最长等待毫秒数
     * @return 获得信号(计数减一)返回true，超时或被中断返回false。
     */
    public synchronized boolean waitUntil(long timeout) {
        try {
            // A timeout of 0 means wait with no time limit, per Object.wait. A false result does
            // not say whether the wait timed out or the signal was taken by another thread.
            if (counter <= 0) {
                super.wait(timeout);
            }
            if (counter > 0) {
                --counter;
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void wakeupOne() {
        // Notifies on every signal: while signals are pending, a thread woken by an earlier one
        // may not have taken it yet, and another thread can still be blocked in wait.
        if (counter > 0) {
            ++counter;
        } else {
            counter = 1;
        }
        super.notify();
    }

    public synchronized void wakeupAll() {
        if (counter > 0) {
            ++counter;
        } else {
            // notifyAll wakes every waiter, but with counter at 1 only the first to re-check takes
            // the signal. The others return false.
            counter = 1;
            super.notifyAll();
        }
    }

    public synchronized void wakeupAllIf() {
        if (counter <= 0) {
            counter = 1;
            super.notifyAll();
        }
    }

    /**
     * Wakes blocked waiters before clearing. Since counter ends at 0, they all return false.
     */
    public synchronized void reset() {
        if (counter <= 0) {
            super.notifyAll();
        }
        counter = 0;
    }
}
