/*
 * Runs a hierarchical state machine whose state int packs up to four levels, one byte each, with
 * the highest byte as the top level and the lowest non-zero byte as the state's own level, so
 * 0x01020000 is the parent of 0x01020300. A subclass implements stateEvent. treatEvent offers an
 * event to the current state and then to each ancestor until one handles it. changeState sends
 * EVENT_EXIT from the old state up to the common ancestor and EVENT_ENTRY back down to the new
 * one. Posted events and tick timers arrive through one lazily created Handler that calls
 * treatEvent.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.os.Handler;
import android.os.Message;

public abstract class MiniFsm {
	private int mState = STATE_NONE;
    private byte mAsyncStateChange = 0;  // 0: 空闲状态，1: 进行状态迁移中，2: 接收到其他状态迁移请求
    /**
     * Only the latest request made during a transition is kept, since each new one overwrites
     * these fields.
     */
    private int mAsyncState;
    private int mAsyncwParam;
    private Object mAsynclParam;

    private Handler mThisHandler;

	public static final int STATE_NONE = 0;
	public static final int RESULT_NOTTREATED	= 0; // 事件未处理
	public static final int RESULT_TREATED		= 1; // 事件已处理
	public static final int RESULT_PENDING    	= 2; // 事件已处理，但未完成
    public static final int RESULT_SUCCESS      = 3; // 事件已处理，成功完成
    public static final int RESULT_FAILED       = 4; // 事件已处理，失败完成

	public static final int EVENT_ENTRY	= 0x7F0000F1;
	public static final int EVENT_EXIT	= 0x7F0000F2;
	public static final int EVENT_TICK0  = 0x7F0000F3;
    public static final int EVENT_TICK   = EVENT_TICK0;
	public static final int EVENT_TICK1  = 0x7F0000F4;
	public static final int EVENT_TICK2  = 0x7F0000F5;
	public static final int EVENT_TICK3  = 0x7F0000F6;

	public int mFlag = 0; // 状态扩展管理工具

	/**
	 * 状态响应函数
	 * @param state  - 状态标识
	 * @param event  - 事件标识
	 * @param wParam - 事件参数0
	 * @param lParam - 事件参数1
	 * @return 0代表上级状态继续处理，非0代表已处理（RESULT_TREATED、RESULT_PENDING等）
	 * 注意：- 当响应EVENT_EXIT，返回值不起作用。
	 *      - wParam,lParam在不同消息类型中含义不同
	 *        - 当event为EVENT_ENTRY/EVENT_EXIT:
	 *          wParam, lParam: changeState传入的参数
	 *        - 当event为EVENT_TICK0/1/2/3:
	 *          wParam: 0, lParam: null
	 */
	public abstract int stateEvent(int state, int event, int wParam, Object lParam);

	/**
     * 更新状态，同步发送EVENT_EXIT/EVENT_ENTRY
     */
	public void changeState(int state) {
        changeState(state, 0, null);
    }
	public void changeState(int state, int wParam) {
        changeState(state, wParam, null);
    }

	public void changeState(int state, int wParam, Object lParam) {
		if (state == mState) return; // new state is the same

        // A changeState call made from a stateEvent handler during a transition is only recorded
        // here and runs after the current entry chain finishes.
        if (mAsyncStateChange != 0) {
            mAsyncStateChange = 2; // 请求状态迁移中
            mAsyncState = state;
            mAsyncwParam = wParam;
            mAsynclParam = lParam;
            return;
        }

        int curStateMask      = getStateMask(mState);
        int entryStateMask    = getStateMask(state);
        int executeStateMask  = -1;

        // Widens the mask one byte at a time to find the deepest common ancestor; from 0x01020300
        // to 0x01040000 it stops at 0xFF000000, where both give 0x01000000.
        while (executeStateMask != 0) {
        	if( (mState & executeStateMask) == (state & executeStateMask)) {
        		break;
			}else
				executeStateMask <<= 8;
		}

        mAsyncStateChange = 1; // 同步更新状态中

        // exit states up to the common parent
        while (curStateMask != executeStateMask) {
            stateEvent(mState & curStateMask, EVENT_EXIT, wParam, lParam);
            curStateMask <<= 8;
        }
        onStateChange(mState, state);
        mState = state;

		// Starts one byte below the common ancestor, turning 0xFF000000 into 0xFFFF0000; the test
		// masks off the sign bit because these masks are negative ints. For the example, a single
		// entry goes to 0x01040000.
		executeStateMask = (executeStateMask >>> 8) | 0xFF000000;
		while((executeStateMask & 0x7FFFFFFF) <= (entryStateMask & 0x7FFFFFFF)) {
			stateEvent(state & executeStateMask, EVENT_ENTRY, wParam, lParam);
			if (executeStateMask == entryStateMask) break;
			executeStateMask = (executeStateMask | (executeStateMask >>> 8));
		}

        if (mAsyncStateChange == 2) { // 请求状态迁移中
            mAsyncStateChange = 0;
            Object oldlParam = mAsynclParam;
            mAsynclParam = null;
            changeState(mAsyncState, mAsyncwParam, oldlParam);
        }
        else {
            mAsyncStateChange = 0;
        }
	}

    protected void onStateChange(int fromState, int newState) {}

    /**
	 * 外部激励信号处理
	 * @param event  - 事件标识
	 * @param wParam - 事件参数0
	 * @param lParam - 事件参数1
	 * @return 0代表未处理（如状态迁移时，不会在原状态处理，操作以新状态为准,若事件处理都没有处理，那么说明该事件的默认未处理行为。若返回非0,代表事件已处理完成）
	 */
	public int treatEvent(int event) {
        return treatEvent(event, 0, null);
    }
	public int treatEvent(int event, int wParam) {
        return treatEvent(event, wParam, null);
    }

	/**
	 * The mask widens a byte at a time, so the deepest level sees the event first; an empty state
	 * gives mask 0 and returns RESULT_NOTTREATED at once.
	 */
	public int treatEvent(int event, int wParam, Object lParam) {
		int executeStateMask = getStateMask(mState), res;
        int oldState = mState;
		while( (mState & executeStateMask) != 0 ) {
			res = stateEvent(mState & executeStateMask, event, wParam, lParam);
			if (res!=RESULT_NOTTREATED) return res;
            // If the handler changed state yet returned 0, the event counts as handled and the old
            // state's ancestors are not asked.
            if (oldState != mState) return RESULT_TREATED;  // 状态迁移
			executeStateMask <<= 8;
		}

		return RESULT_NOTTREATED;
	}

    /**
     * 激励信号异步处理
     * @param what   - 事件
     * @param wParam - 参数0
     * @param lParam - 参数1
     * @return true 成功加到等待队列，false加入失败
     */
    public boolean postEvent(int what) {
        return postEvent(what, 0, null);
    }
    public boolean postEvent(int what, int wParam) {
        return postEvent(what, wParam, null);
    }
    public boolean postEvent(int what, Object lParam) {
        return postEvent(what, 0, lParam);
    }
    public boolean postEvent(int what, int wParam, Object lParam) {
        createHandler();
        Message msg = mThisHandler.obtainMessage(what, wParam, 0, lParam);
        if(msg == null) return false;
        msg.sendToTarget();
        return true;
    }

    /**
	 * 检测状态是否激活
	 * @param state
	 * @return 为true代表该状态是当前激活状态或其上级状态，否则非激活
	 */
	public boolean isStateActive(int state) {
		// The current state's ancestor at the given state's level must equal it: with current
		// 0x01020300, 0x01020000 is active and 0x01030000 is not.
		return state == (getStateMask(state) & mState);

	}

	/**
	 * 获取状态激活状态
	 * @return 0为空闲状态，为状态标识则表示状态已激活
	 */
	public int getActiveState() {
		return mState;
	}
    ////////////////////////////////////////////////////////////////
    // 定时器

    public void startTick0(long delayMs) {
        startTick(EVENT_TICK0, delayMs);
    }
    public void startTick1(long delayMs) {
        startTick(EVENT_TICK1, delayMs);
    }
    public void startTick2(long delayMs) {
        startTick(EVENT_TICK2, delayMs);
    }
	public void startTick3(long delayMs) {
        startTick(EVENT_TICK3, delayMs);
    }
    /**
     * Stopping first keeps at most one pending message per tick; a tick fires once and arrives
     * through treatEvent with wParam 0 and lParam null.
     */
    public void startTick(int n, long delayMs) {
        stopTick(n);
        createHandler();
        n = getTickEvent(n);
        mThisHandler.sendEmptyMessageDelayed(n, delayMs);
    }

    public void stopTick0() {
        stopTick(EVENT_TICK0);
    }
    public void stopTick1() {
        stopTick(EVENT_TICK1);
    }
    public void stopTick2() {
        stopTick(EVENT_TICK2);
    }
    public void stopTick3() {
        stopTick(EVENT_TICK3);
    }
    public void stopTick(int n) {
        if (mThisHandler != null) {
            n = getTickEvent(n);
            mThisHandler.removeMessages(n);
        }
    }

    public boolean isTickStarted0() {
        return isTickStarted(EVENT_TICK0);
    }
    public boolean isTickStarted1() {
        return isTickStarted(EVENT_TICK1);
    }
    public boolean isTickStarted2() {
        return isTickStarted(EVENT_TICK2);
    }
    public boolean isTickStarted3() {
        return isTickStarted(EVENT_TICK3);
    }
    public boolean isTickStarted(int n) {
        if (mThisHandler == null) return false;
        n = getTickEvent(n);
        return mThisHandler.hasMessages(n);
    }

    ////////////////////////////////////////////////////////////////
    protected void createHandler() {
        if (mThisHandler == null) {
            mThisHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    treatEvent(msg.what, msg.arg1, msg.obj);
                    return true;
                }
            });
        }
    }

	/**
	 * Keeps the bytes down to the state's lowest non-zero byte: 0x01020300 gives 0xFFFFFF00, and 0
	 * gives 0.
	 */
	static protected int getStateMask(int state) {
		if ((state  & 0x000000FF)!=0)
			return 0xFFFFFFFF;
		else if ((state & 0x0000FF00) != 0)
            return 0xFFFFFF00;
        else if ((state & 0x00FF0000) != 0)
            return 0xFFFF0000;
        else if ((state & 0xFF000000) == 0)
            return 0x00000000;

        return 0xFF000000;
    }

    /**
     * Maps 0 to 9 onto EVENT_TICK0 plus that offset, so 0 to 3 give EVENT_TICK0 to EVENT_TICK3;
     * other values, such as the tick constants themselves, pass through unchanged.
     */
    static protected int getTickEvent(int n) {
        return (n>=0 && n<10) ? EVENT_TICK0 + n : n;
    }
}
