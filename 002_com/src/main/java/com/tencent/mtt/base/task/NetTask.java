/*
 * Holds what every network task shares: its state, cancel flag, request and requester, listeners
 * and traffic counts. Subclasses do the work in run and call notifyListeners at each step,
 * setResponse for each response and closeRequester when done with a connection. cancel may arrive
 * from another thread, which is why state and cancelled are volatile.
 */
package com.tencent.mtt.base.task;

import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.Requester;

import java.util.ArrayList;

/**
 * A network job run by TaskManager. States: 0 created, 1 started, 2 receiving, 3 completed,
 * 5 failed, 6 cancelled; listeners hear of 0-3 and 5 through their own callback and of any other
 * state through onTaskExtEvent.
 */
public abstract class NetTask implements Runnable {
    public static final int STATE_CREATED = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILED = 5;
    public static final int STATE_CANCELLED = 6;

    public int priority = 0;
    public Object attachment;
    protected volatile int state = STATE_CREATED;
    protected volatile boolean cancelled = false;
    protected MttRequestBase request;
    protected Requester requester;
    protected int costMillis;
    protected int flags;
    protected boolean background;
    private MttResponse mResponse;
    private int mApn;
    private long mRequestFlow;
    private long mResponseFlow;
    /**
     * Every method that touches the list locks the list itself first.
     */
    private final ArrayList<TaskListener> mListeners = new ArrayList<TaskListener>();

    @Override
    public abstract void run();

    public abstract void cancel();

    public void addListener(TaskListener listener) {
        // Null is ignored, and a listener already present is not added twice, so it hears each
        // event once.
        if (listener != null) {
            synchronized (mListeners) {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }
    }

    public void removeListener(TaskListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void removeAllListeners() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    /** Tells the listeners of the current state. */
    public void notifyCurrentState() {
        // Sends the stored state again, for example to a listener added after it changed.
        notifyListeners(state);
    }

    /** Sets the state and tells the listeners of it. */
    public void notifyListeners(int newState) {
        // The state is stored before any callback runs, so a listener calling getState sees the
        // new value.
        this.state = newState;
        TaskListener[] listeners;
        synchronized (mListeners) {
            // Callbacks run on a copy made under the lock, so a listener may add or remove
            // listeners, itself included, without breaking the loop and without the lock being
            // held during callbacks.
            listeners = mListeners.toArray(new TaskListener[0]);
        }
        for (TaskListener l : listeners) {
            switch (newState) {
                case STATE_CREATED:
                    l.onTaskCreated(this);
                    break;
                case STATE_STARTED:
                    l.onTaskStarted(this);
                    break;
                case STATE_PROGRESS:
                    l.onTaskProgress(this);
                    break;
                case STATE_COMPLETED:
                    l.onTaskCompleted(this);
                    break;
                case STATE_FAILED:
                    l.onTaskFailed(this);
                    break;
                // STATE_CANCELLED and any value without its own callback land here.
                default:
                    l.onTaskExtEvent(this);
                    break;
            }
        }
    }

    /** Keeps the response and adds the traffic of the one it replaces to the flow counts. */
    protected void setResponse(MttResponse response) {
        // The old response's stream traffic is counted first, since mResponse is about to be
        // replaced.
        countFlow();
        this.mResponse = response;
        // The post body counts once per response, so a request resent after a redirect adds its
        // length again; headers are not counted.
        if (response != null && request != null && request.getPostData() != null) {
            mRequestFlow += request.getPostData().length;
        }
    }

    private void countFlow() {
        if (mResponse != null) {
            MttInputStream in = mResponse.getInputStream();
            if (in != null) {
                mResponseFlow += in.getFlow();
            }
            mResponse = null;
        }
    }

    public MttResponse getResponse() {
        return mResponse;
    }

    /** Closes the current requester, if any, and forgets it. */
    protected void closeRequester() {
        Requester r = this.requester;
        if (r != null) {
            // The network type is saved before closing so getApn still answers once the requester
            // is gone.
            mApn = r.getApn();
            r.close();
            this.requester = null;
        }
    }

    public void addFlags(int mask) {
        this.flags |= mask;
    }

    public void removeFlags(int mask) {
        this.flags &= ~mask;
    }

    public boolean hasFlags(int mask) {
        // All bits of the mask must be set: with flags 0b0110, mask 0b0010 gives true and mask
        // 0b0011 gives false.
        return (this.flags & mask) == mask;
    }

    public String getUrl() {
        return request == null ? null : request.getUrl();
    }

    public MttRequestBase getRequest() {
        return request;
    }

    public int getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public int getCostMillis() {
        return costMillis;
    }

    /** The network type the last requester ran on (see Apn). */
    public int getApn() {
        Requester r = this.requester;
        return r == null ? mApn : r.getApn();
    }

    public long getRequestFlow() {
        return mRequestFlow;
    }

    public long getResponseFlow() {
        MttInputStream in = mResponse == null ? null : mResponse.getInputStream();
        // Adds the live response's traffic, which countFlow has not counted yet.
        return mResponseFlow + (in == null ? 0 : in.getFlow());
    }

    public long getTotalFlow() {
        return getRequestFlow() + getResponseFlow();
    }
}
