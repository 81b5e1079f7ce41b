/*
 * Base Runnable that turns the thread running it into a message loop. run prepares a Looper, and
 * doInit creates a Handler whose callback passes each Message to processMessage. The latch is then
 * incremented to signal that setup is done, and Looper.loop blocks until the loop is quit. Other
 * threads use the send, post and enqueue methods; each of them reads the handler under the latch's
 * monitor and returns false once the handler is null.
 */
package app.imaging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 带 Looper 的工作线程
 * <p>
 * 初始化
 * 准备
 * 初始完成
 * <p>
 * 停止
 * 终止
 */
public abstract class WorkerThread implements Runnable {
    public static final Logger2 logger = Logger2.get("KMWorkThread");

    protected Handler handler = null;

    /**
     * Serves both as the monitor that guards handler and as the start-up signal; run increments it
     * after doInit whether setup succeeded or not.
     */
    protected final CountLatch lock = new CountLatch();

    public WorkerThread() {
    }

    /**
     * Runs on the worker thread after Looper.loop returns and clears handler so later sends return
     * false.
     */
    protected void finish() {
        synchronized (lock) {
            this.handler = null;
        }

        logger.verbose("WorkThread.fini()");
    }

    protected abstract boolean processMessage(Message msg);


    protected boolean doInit() {
        logger.verbose("WorkThread.do_init()");

        this.handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                return WorkerThread.this.processMessage(msg);
            }
        });

        return true;
    }


    protected void afterInit() {
        logger.verbose("WorkThread.init2()");
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        synchronized (lock) {
            Handler myhandler = this.handler;
            if (myhandler != null) {
                return myhandler.postDelayed(runnable, delayMillis);
            }

            return false;
        }
    }

    /**
     * With stop true, the quit is posted to the queue, so messages already queued are handled
     * first. With stop false, the looper quits at once and pending messages are not delivered.
     * Either way handler is cleared, so a second call does nothing.
     */
    public void quit(boolean stop) {
        synchronized (lock) {
            Handler handler = this.handler;

            if (handler != null) {
                if (stop) {
                    Looper looper = handler.getLooper();

                    this.handler.post(new Runnable() {
                        public void run() {
                            looper.quit();
                        }
                    });

                } else {
                    handler.getLooper().quit();
                }


                this.handler = null;
            }
        }
    }


    public boolean sendEmptyMessage(int what) {
        synchronized (lock) {
            Handler handler = this.handler;
            if (handler != null) {
                Message msg = handler.obtainMessage(what);
                // enqueueMessage takes the same monitor again; Java monitors are reentrant, so
                // this does not block.
                return enqueueMessage(msg);
            }

            return false;
        }
    }


    public boolean sendMessageWithArgs(int what, int arg1, Object obj) {
        synchronized (lock) {
            Handler handler = this.handler;
            if ((handler != null) && (enqueueMessage(handler.obtainMessage(what, arg1, 0, obj))))
                return true;

            return false;
        }
    }

    public boolean sendMessageWithObject(int what, Object obj) {
        synchronized (lock) {
            Handler handler = this.handler;
            if (handler != null) {
                Message msg = handler.obtainMessage(what, obj);
                return enqueueMessage(msg);
            }

            return false;
        }
    }

    public boolean enqueueMessage(Message msg) {
        if (msg == null) {
            return false;
        }

        synchronized (lock) {
            Handler handler = this.handler;
            if ((handler != null) && (handler.sendMessage(msg)))
                return true;

            return false;
        }
    }

    public boolean enqueueMessageAtFront(Message msg) {
        if (msg == null) {
            return false;
        }

        synchronized (lock) {
            Handler handler = this.handler;
            if ((handler != null) && (handler.sendMessageAtFrontOfQueue(msg)))
                return true;

            return false;
        }
    }

    public void run() {
        Looper.prepare();

        // Incremented before afterInit and loop, so waiting threads wake as soon as handler
        // exists.
        if (doInit()) {
            this.lock.increment();

            afterInit();

            Looper.loop();

            finish();
        } else {
            // After failed setup the latch is still incremented so waiting threads are not left
            // blocked, and handler ends up null.
            quit(false);
            synchronized (lock) {
                this.handler = null;
            }
            this.lock.increment();
        }
    }
}
