/*
 * Wraps an Android Handler so that the queue reaches posted Runnables and the message callback
 * only through weak references. Each post wraps the Runnable in a WeakRunnable tied to a
 * CallbackList node. The node holds the Runnable strongly and is linked into runnableList, so the
 * Runnable lives as long as this WeakHandler unless it runs or is removed. On running, the wrapper
 * unlinks its node and then runs the Runnable. Messages go to CallbackHandler, which forwards them
 * to the weakly held callback and drops them once it is gone.
 */
package com.quavifen.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {

    private final CallbackHandler handler;
    /**
     * Held strongly here so CallbackHandler's weak reference stays filled for as long as this
     * object lives.
     */
    private final Handler.Callback callback;
    private Lock lock = new ReentrantLock();
    @VisibleForTesting
    final CallbackList runnableList = new CallbackList(lock, null);

    public WeakHandler() {
        callback = null;
        handler = new CallbackHandler();
    }

    public WeakHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;
        // A null callback gives an empty weak reference, so every message is dropped, just as with
        // the no-callback constructors.
        handler = new CallbackHandler(new WeakReference<>(callback));
    }

    public WeakHandler(@NonNull Looper looper) {
        callback = null;
        handler = new CallbackHandler(looper);
    }

    public WeakHandler(@NonNull Looper looper, @NonNull Handler.Callback callback) {
        this.callback = callback;
        handler = new CallbackHandler(looper, new WeakReference<>(callback));
    }

    public final boolean post(@NonNull Runnable r) {
        // The Handler queues the wrapper, not r, so removing r must go through removeCallbacks
        // here, which maps r back to its wrapper.
        return handler.post(wrap(r));
    }

    public final boolean postAtTime(@NonNull Runnable r, long uptimeMillis) {
        return handler.postAtTime(wrap(r), uptimeMillis);
    }

    public final boolean postAtTimeWithToken(Runnable r, Object token, long uptimeMillis) {
        return handler.postAtTime(wrap(r), token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    public final boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(wrap(r));
    }

    public final void removeCallbacks(Runnable r) {
        // Only the first node found for r is unlinked and removed. Because add inserts at the
        // front, this is the newest post: earlier posts of r stay queued, and a miss does nothing.
        WeakRunnable runnable = runnableList.find(r);
        if (runnable != null)
            handler.removeCallbacks(runnable);
    }

    public final void removeCallbacksWithToken(Runnable r, Object token) {
        WeakRunnable runnable = runnableList.find(r);
        if (runnable != null)
            handler.removeCallbacks(runnable, token);
    }

    public final boolean sendMessage(Message msg) {
        // Messages skip the weak wrapping; only CallbackHandler's callback check applies to them.
        return handler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeMessagesWithToken(int what, Object object) {
        handler.removeMessages(what, object);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public final boolean hasMessagesWithToken(int what, Object object) {
        return handler.hasMessages(what, object);
    }

    public final Looper getLooper() {
        return handler.getLooper();
    }

    private WeakRunnable wrap(@NonNull Runnable r) {
        // Checked at run time since @NonNull is only an annotation.
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        // Each post gets its own node, so posting r twice leaves two nodes.
        final CallbackList c = new CallbackList(lock, r);
        runnableList.add(c);
        return c.wrapper;
    }

    static class CallbackList {
        @NonNull
        Lock lock;
        @NonNull
        final Runnable runnable;
        @NonNull
        final WeakRunnable wrapper;
        @Nullable
        CallbackList next;
        @Nullable
        CallbackList prev;

        public CallbackList(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            // The wrapper points back at its node only weakly, so the list's strong link to the
            // node is what keeps the Runnable reachable.
            this.wrapper = new WeakRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Removes this callback from list
         *
         * @return the Runnable associated with this Callback
         */
        public WeakRunnable remove() {
            lock.lock();
            try {
                // A second call on an unlinked node changes nothing, because both links are
                // cleared below.
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                next = prev = null;
                return wrapper;
            } finally {
                lock.unlock();
            }
        }

        public void add(@NonNull CallbackList callback) {
            lock.lock();
            try {
                // Inserts right after this node, so adding A then B gives head, B, A.
                if (next != null) {
                    next.prev = callback;
                }
                callback.next = next;
                next = callback;
                callback.prev = this;
            } finally {
                lock.unlock();
            }
        }

        @Nullable
        public WeakRunnable find(Runnable runnable) {
            lock.lock();
            try {

                CallbackList curr = next;
                while (curr != null) {
                    // Matches by identity, not equals; remove then takes the same reentrant lock
                    // already held.
                    if (curr.runnable == runnable) {
                        return curr.remove();
                    }
                    curr = curr.next;
                }
                return null;
            } finally {
                lock.unlock();
            }
        }
    }

    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<CallbackList> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnableRef,
                WeakReference<CallbackList> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            CallbackList node = nodeRef.get();
            if (node != null) { // clean up if the node is still there
                node.remove();
            }
            // The Runnable can be gone only once its node is unreachable, and then nothing runs.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Static, so it keeps no hidden reference to the enclosing WeakHandler.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            callbackRef = null;
        }

        CallbackHandler(WeakReference<Callback> callbackWeakReference) {
            callbackRef = callbackWeakReference;
        }

        CallbackHandler(Looper looper) {
            super(looper);
            callbackRef = null;
        }

        CallbackHandler(Looper looper, WeakReference<Callback> callbackWeakReference) {
            super(looper);
            callbackRef = callbackWeakReference;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Do not allow to pass message if callback lost
            if (callbackRef == null)
                return;
            // Do not handle message if callback was collected
            Callback callback = callbackRef.get();
            if (callback == null)
                return;
            callback.handleMessage(msg);
        }
    }
}
