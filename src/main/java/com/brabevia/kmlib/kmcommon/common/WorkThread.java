/*
 * Runs a worker thread with its own Looper, and the Handler bound to that Looper is the shared
 * state every public call depends on. start creates the thread and blocks in waitInit until run
 * has either finished init, which creates the Handler, or failed; it then reports whether the
 * Handler exists. The obtain, send, post and remove methods take LOCK's monitor and act only while
 * mThisHandler is non-null, returning null or false otherwise, so calls made before start or after
 * quit do nothing. Subclasses supply handleMessage and may override init, init2 and fini; quit or
 * fini clears the Handler.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.imaging.Logger2;

public abstract class WorkThread implements Runnable {

    public static final Logger2 Log = Logger2.get("KMWorkThread");

    /**
     * Serves two roles: its WaitEvent counter signals start that init has ended, and its intrinsic
     * monitor guards mThisHandler, the same monitor WaitEvent's synchronized methods use.
     */
    protected final WaitEvent LOCK = new WaitEvent();
    /**
     * Created on the worker thread by init and read or cleared by other threads under LOCK; null
     * means the loop is not accepting messages.
     */
    protected Handler mThisHandler = null;

    /**
     * 以普通线程优先级启动线程
     */
    public boolean start() {
        return start(Thread.NORM_PRIORITY);
    }

    /**
     * 以指定线程优先级启动线程
     */
    public boolean start(int priority) {
        Thread thread = new Thread(this);
        thread.setPriority(priority);
        thread.start();

        // run calls wakeupAll once init has either succeeded or failed. If that signal arrives
        // before this wait, the counter is already 1 and the wait returns at once.
        waitInit();

        // This is false when init failed, because the failure path clears mThisHandler before
        // waking this thread.
        return isValid();
    }

    @Override
    public void run() {
        // Looper.prepare must run before init, because creating a Handler on a thread without a
        // Looper throws.
        Looper.prepare();
        {
            if (init()) {
                // Waking start before init2 lets start return while init2 runs, so init2 may call
                // the public methods.
                LOCK.wakeupAll();
                init2();

                // Blocks until the looper is quit via quit(), then fini runs on this same thread.
                Looper.loop();
                fini();
            } else {
                // If init created a Handler before failing, its looper is quit immediately; the
                // Handler is then cleared under LOCK so that isValid is false before start wakes.
                quit(false);
                synchronized (LOCK) {
                    mThisHandler = null;
                }
                LOCK.wakeupAll();
            }
        }
    }

    /**
     * 线程开始时初始化的操作。
     *
     * @return true ：初始化成功，允许启动消息循环。<br/>
     * false ：初始化失败，不允许启动消息循环。
     * 该函数内不允许同时调用 WorkThread 的其它方法
     */
    protected boolean init() {
        Log.verbose("WorkThread.do_init()");
        // An override of init that skips super.init() must set mThisHandler itself; otherwise
        // start returns false and every send is dropped. The callback forwards each message to the
        // subclass, and its return value tells Handler whether the message was handled.
        mThisHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return WorkThread.this.handleMessage(msg);
            }
        });

        return true;
    }

    /**
     * 开始消息循环时的初始化操作。
     * 该函数内允许同时调用 WorkThread 的其它方法，但一般不是必须的，因为有 handler 机制可以替代这些操作。
     */
    protected void init2() {
        Log.verbose("WorkThread.init2()");
    }

    /**
     * 线程结束时的清理操作。
     * 该函数内不允许同时调用 WorkThread 的其它方法
     */
    protected void fini() {
        // Clearing the field after the loop ends makes later calls return false or null at once.
        synchronized (LOCK) {
            mThisHandler = null;
        }
        Log.verbose("WorkThread.fini()");
    }

    /**
     * 处理新消息，只有处理完所有当前的消息后消息才会继续循环
     */
    protected abstract boolean handleMessage(Message msg);

    /**
     * 等待线程初始化完毕，等待期间允许调用线程的其它方法
     */
    public void waitInit() {
        // Waits with no timeout; if the thread is interrupted, waitUntil returns early and the
        // interruption is swallowed.
        LOCK.waitUntil();
    }

    /**
     * 检查线程是否正常的运行状态
     *
     * @return true ：正在运行消息循环。<br/>
     * false ：未开启，初始化失败，未开始消息循环，或已退出消息循环。
     */
    public boolean isValid() {
        synchronized (LOCK) {
            return mThisHandler != null;
        }
    }

    /**
     * 向线程消息分发器的消息队列中获取一条空消息
     */
    public Message obtainMessage() {
        synchronized (LOCK) {
            // Returning null lets obtainMessage feed straight into sendMessage, which returns
            // false for a null message instead of throwing.
            return mThisHandler == null ? null : mThisHandler.obtainMessage();
        }
    }

    /**
     * 向线程消息分发器的消息队列中获取一条指定 what 的空消息
     */
    public Message obtainMessage(int what) {
        synchronized (LOCK) {
            return mThisHandler == null ? null : mThisHandler.obtainMessage(what);
        }
    }

    /**
     * 向线程消息分发器的消息队列中获取一条指定 what 及参数的空消息
     */
    public Message obtainMessage(int what, int arg1) {
        synchronized (LOCK) {
            // arg2 is always 0 in every int-argument overload.
            return mThisHandler == null ? null : mThisHandler.obtainMessage(what, arg1, 0);
        }
    }

    /**
     * 向线程消息分发器的消息队列中获取一条指定 what 及参数的空消息
     */
    public Message obtainMessage(int what, Object obj) {
        synchronized (LOCK) {
            return mThisHandler == null ? null : mThisHandler.obtainMessage(what, obj);
        }
    }

    /**
     * 向线程消息分发器的消息队列中获取一条指定 what 及参数的空消息
     */
    public Message obtainMessage(int what, int arg1, Object obj) {
        synchronized (LOCK) {
            return mThisHandler == null ? null : mThisHandler.obtainMessage(what, arg1, 0, obj);
        }
    }

    /**
     * 将消息加入线程消息分发器的消息队列
     *
     * @return true 已经被加入队列等待处理。 false 未加入队列。
     */
    public boolean sendMessage(Message msg) {
        if (msg == null) return false;
        synchronized (LOCK) {
            // Holding LOCK keeps the Handler from being cleared between the null check and the
            // send.
            return mThisHandler != null && mThisHandler.sendMessage(msg);
        }
    }

    /**
     * 将消息加入线程消息分发器的消息队列的第一
     *
     * @return true 已经被加入队列等待处理。 false 未加入队列。
     */
    public boolean sendMessageAtFrontOfQueue(Message msg) {
        if (msg == null) return false;
        synchronized (LOCK) {
            return mThisHandler != null && mThisHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * 发送指定what的消息
     */
    public boolean sendMessage(int what) {
        synchronized (LOCK) {
            // The nested sendMessage re-enters LOCK's monitor; Java monitors are reentrant, so
            // this does not deadlock.
            return mThisHandler != null && sendMessage(mThisHandler.obtainMessage(what));
        }
    }

    /**
     * 发送指定what的消息及参数
     */
    public boolean sendMessage(int what, int arg1) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessage(mThisHandler.obtainMessage(what, arg1, 0));
        }
    }

    /**
     * 发送指定what的消息及参数
     */
    public boolean sendMessage(int what, Object obj) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessage(mThisHandler.obtainMessage(what, obj));
        }
    }

    /**
     * 发送指定what的消息及参数
     */
    public boolean sendMessage(int what, int arg1, Object obj) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessage(mThisHandler.obtainMessage(what, arg1, 0, obj));
        }
    }

    /**
     * 将消息延时加入线程消息分发器的消息队列
     *
     * @return true 已经被加入队列等待处理。 false 未加入队列。
     */
    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        if (msg == null) return false;
        synchronized (LOCK) {
            // Handler measures the delay from uptime and treats a negative delay as zero.
            return mThisHandler != null && mThisHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * 延时发送指定what的消息
     */
    public boolean sendMessageDelayed(int what, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessageDelayed(mThisHandler.obtainMessage(what), delayMillis);
        }
    }

    /**
     * 延时发送指定what的消息及参数
     */
    public boolean sendMessageDelayed(int what, int arg1, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0), delayMillis);
        }
    }

    /**
     * 延时发送指定what的消息及参数
     */
    public boolean sendMessageDelayed(int what, Object obj, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessageDelayed(mThisHandler.obtainMessage(what, obj), delayMillis);
        }
    }

    /**
     * 延时发送指定what的消息及参数
     */
    public boolean sendMessageDelayed(int what, int arg1, Object obj, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0, obj), delayMillis);
        }
    }

    /**
     * 向线程投递一个 Runnable
     */
    public boolean postRunnable(Runnable runnable) {
        synchronized (LOCK) {
            return mThisHandler != null && mThisHandler.post(runnable);
        }
    }

    /**
     * 向线程延时投递一个 Runnable
     */
    public boolean postRunnableDelayed(Runnable runnable, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler != null && mThisHandler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * 获取 Handler 对象
     *
     * @return 当前的 Handler，线程未运行时为 null。调用者在使用前应在 LOCK 同步块内确认其仍然有效。
     */
    public Handler getThisHandler() {
        synchronized (LOCK) {
            return mThisHandler;
        }
    }

    /**
     * 从消息队列中删除指定what的消息
     */
    public void removeMessages(int what) {
        synchronized (LOCK) {
            if (mThisHandler != null)
                mThisHandler.removeMessages(what);
        }
    }

    /**
     * 从消息队列中删除指定token的消息和回调，token 为 null 时删除全部
     */
    public void removeMessages(Object token) {
        synchronized (LOCK) {
            if (mThisHandler != null) mThisHandler.removeCallbacksAndMessages(token);
        }
    }

    /**
     * 从消息队列中删除指定what及token的消息
     */
    public void removeMessages(int what, Object token) {
        synchronized (LOCK) {
            if (mThisHandler != null)
                mThisHandler.removeMessages(what, token);
        }
    }

    /**
     * 从消息队列中删除所有消息和回调
     */
    public void removeAllMessages() {
        // The null literal can only bind to removeMessages(Object), since an int cannot be null.
        removeMessages(null);
    }

    /**
     * 在已排队的消息处理完后退出消息循环并释放消息分发器资源，同 quit(true)。
     */
    public void quit() {
        quit(true);
    }

    /**
     * 子线程本地消息分发器 mThisHandler 的 looper 调用 quit() 退出。<br>
     *
     * @param until_other_threads_have_done True ：在队列中已有的消息处理完后退出消息循环并释放消息分发器资源。<br>
     *                                      False ：立即退出消息循环并释放消息分发器资源。
     */
    public void quit(boolean until_other_threads_have_done) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                if (until_other_threads_have_done) {
                    // The looper is captured here because the field is cleared at the end of this
                    // block, before the posted runnable runs.
                    final Looper looper = mThisHandler.getLooper();
                    // The quit request goes to the back of the queue, so messages already due are
                    // handled first. Messages not yet due when it runs are discarded by
                    // Looper.quit, and sends made after this call fail because the field is
                    // already null.
                    mThisHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            looper.quit();
                        }
                    });
                } else {
                    // Quits at once: the message currently being handled finishes, and everything
                    // still queued is discarded.
                    mThisHandler.getLooper().quit();
                }
                // isValid turns false immediately even though the loop may keep draining until the
                // posted quit runs; fini clears the field again afterwards.
                mThisHandler = null;
            }
        }
    }
}
