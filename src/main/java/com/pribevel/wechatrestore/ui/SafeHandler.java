/*
 * Runs chains of steps in which each step runs either on the handler's own thread or through
 * AppExecutors.runOnMulti or runDbThread, and hands a value to the step after it. ChainRunBuilder
 * gives each step a message: its what is a fresh id, its arg1 picks the thread, and its arg2 holds
 * the id of the following step. start moves the steps into runnableMap and messageHashMap and then
 * sends the first message. handleMessage finds the step by what, and the exec methods run it and
 * call runNextMessage, which sends the next message with the value in obj. Messages with no step
 * go to the weakly held UIMessageCallback, and once the owner is destroyed nothing is dispatched.
 */
package com.pribevel.wechatrestore.ui;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Message;

import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SafeHandler extends Handler implements LifecycleObserver {
    /**
     * These three tags are only compared for equality against arg1; a message whose arg1 matches
     * none of them runs nothing and ends its chain.
     */
    private static final int THREAD_UI = 703;
    private static final int THREAD_MULTI = 823;
    private static final int THREAD_DB = 424;
    /**
     * Shared by every builder of this handler, so each step gets a what no other step has; it
     * starts at 1, so the default arg2 of 0 on a chain's last step never matches a stored message.
     */
    AtomicInteger currentWhat = new AtomicInteger(1);
    /**
     * Holds the messages for steps 2..n of started chains, keyed by their what, until the step
     * before them finishes. A concurrent map, since runNextMessage removes from it on worker threads.
     */
    Map<Integer, Message> messageHashMap = new ConcurrentHashMap<>();
    /**
     * Maps each step's what to its Runnable, Action, Func or ParamFunc; start fills it and
     * handleMessage removes the entry on dispatch, so each step runs at most once.
     */
    Map<Integer, Object> runnableMap = new HashMap<>();

    enum State {
        CREATED,
        RESUMED,
        PAUSED,
        STOPED,
        DESTORYED,
    }

    /**
     * Only DESTORYED changes behaviour here: handleMessage drops every message once it is set.
     */
    private State state = State.CREATED;
    /**
     * Held weakly so the handler does not keep its callback (an activity in StartActivity)
     * reachable; a collected callback makes handleMessage drop messages.
     */
    private WeakReference<UIMessageCallback> weakReferenceHandler;

    public interface UIMessageCallback {
        void processUIMessage(Message message);
    }

    public SafeHandler(UIMessageCallback callback) {
        weakReferenceHandler = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        UIMessageCallback target = weakReferenceHandler.get();
        if (null != target && state != State.DESTORYED) {
            // Removing rather than reading means a second message with the same what falls through
            // to processUIMessage.
            Object runnable = runnableMap.remove(msg.what);
            if (runnable != null) {
                if (runnable instanceof Runnable) {
                    LogUtils.d("handleMessage, runnable is not null, type is Runnable");
                    execRunnable(msg, (Runnable) runnable);
                } else if (runnable instanceof Action) {
                    LogUtils.d("handleMessage, runnable is not null, type is Action");
                    execAction(msg, (Action) runnable);
                } else if (runnable instanceof Func) {
                    LogUtils.d("handleMessage, runnable is not null, type is Func");
                    execFunc(msg, (Func) runnable);
                } else if (runnable instanceof ParamFunc) {
                    LogUtils.d("handleMessage, runnable is not null, type is ParamFunc");
                    execParamFunc(msg, (ParamFunc) runnable);
                } else {
                    // A registered object of any other type is not run; the message goes to the
                    // callback as a plain UI message.
                    LogUtils.d("handleMessage, runnable is not null, type is "+runnable.getClass().getName());
                    target.processUIMessage(msg);
                }
            } else {
                // Messages sent without a chain step, for example by other code using this
                // handler, end up here.
                target.processUIMessage(msg);
            }
        }
    }

    private void execRunnable(Message msg, Runnable runnable) {
        // A Runnable takes no input, so the value that reached this step in obj is passed on to
        // the next step unchanged.
        int nextWhat = msg.arg2;
        Object nextArg1 = msg.obj;
        if (msg.arg1 == THREAD_UI) {
            // THREAD_UI runs inline inside handleMessage, on the looper thread of this handler,
            // and only then queues the next step.
            runnable.run();
            runNextMessage(nextWhat, nextArg1);
        } else if (msg.arg1 == THREAD_MULTI) {
            // The next step is queued only after run returns; if run throws, runNextMessage is
            // skipped and later steps of the chain stay in messageHashMap until onDestory clears
            // them.
            AppExecutors.runOnMulti(() -> {
                runnable.run();
                runNextMessage(nextWhat, nextArg1);
            });
        } else if (msg.arg1 == THREAD_DB) {
            AppExecutors.runDbThread(() -> {
                runnable.run();
                runNextMessage(nextWhat, nextArg1);
            });
        }
    }

    /**
     * An Action consumes the incoming value but returns nothing, so that same value is forwarded
     * to the next step.
     */
    private void execAction(Message msg, Action action) {
        int nextWhat = msg.arg2;
        Object nextArg1 = msg.obj;
        if (msg.arg1 == THREAD_UI) {
            action.run(nextArg1);
            runNextMessage(nextWhat, nextArg1);
        } else if (msg.arg1 == THREAD_MULTI) {
            AppExecutors.runOnMulti(() -> {
                action.run(nextArg1);
                runNextMessage(nextWhat, nextArg1);
            });
        } else if (msg.arg1 == THREAD_DB) {
            AppExecutors.runDbThread(() -> {
                action.run(nextArg1);
                runNextMessage(nextWhat, nextArg1);
            });
        }
    }

    /**
     * A Func ignores msg.obj; its return value becomes the input of the next step, e.g. the
     * Boolean from the first step of StartActivity.loadConfigs.
     */
    private void execFunc(Message msg, Func func) {
        int nextWhat = msg.arg2;
        Object obj = null;
        if (msg.arg1 == THREAD_UI) {
            obj = func.run();
            runNextMessage(nextWhat, obj);
        } else if (msg.arg1 == THREAD_MULTI) {
            // For THREAD_MULTI this step starts a new Thread of its own instead of going through
            // AppExecutors.runOnMulti.
            new Thread(() -> {
                Object nextArg = func.run();
                runNextMessage(nextWhat, nextArg);
            }).start();
        } else if (msg.arg1 == THREAD_DB) {
            AppExecutors.runDbThread(() -> {
                Object nextArg = func.run();
                runNextMessage(nextWhat, nextArg);
            });
        }
    }

    /**
     * A ParamFunc is the only kind that both reads the incoming value and replaces it with its
     * result for the next step.
     */
    private void execParamFunc(Message msg, ParamFunc func) {
        int nextWhat = msg.arg2;
        Object arg1 = msg.obj;
        if (msg.arg1 == THREAD_UI) {
            Object retObj = func.run(arg1);
            runNextMessage(nextWhat, retObj);
        } else if (msg.arg1 == THREAD_MULTI) {
            AppExecutors.runOnMulti(() -> {
                Object retArg = func.run(arg1);
                runNextMessage(nextWhat, retArg);
            });
        } else if (msg.arg1 == THREAD_DB) {
            AppExecutors.runDbThread(() -> {
                Object retArg = func.run(arg1);
                runNextMessage(nextWhat, retArg);
            });
        }
    }

    /**
     * Called on whichever thread finished the step; sendMessage queues onto this handler's looper,
     * so the next step is dispatched from handleMessage there again. With nextWhat 0 (last step)
     * or after onDestory cleared the map, remove returns null and the chain ends.
     */
    void runNextMessage(int nextWhat, Object nextArg1) {
        Message msg1 = messageHashMap.remove(nextWhat);
        if (null != msg1) {
            // Overwrites the WeakReference the continue methods stored in obj, so the next step
            // sees only the previous step's value.
            msg1.obj = nextArg1;
            sendMessage(msg1);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        state = State.CREATED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        state = State.RESUMED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        state = State.PAUSED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        state = State.STOPED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory() {
        state = State.DESTORYED;
        SafeHandler.this.removeCallbacksAndMessages(null);
        runnableMap.clear();
        messageHashMap.clear();
    }

    @FunctionalInterface
    public interface Func {
        Object run();
    }

    @FunctionalInterface
    public interface Action {
        void run(Object arg);
    }

    @FunctionalInterface
    public interface ParamFunc {
        Object run(Object arg);
    }

    /**
     * Inner class, so it draws ids from currentWhat and messages from this handler. Example:
     * beginOnDb(f) takes what 1, continueOnUI(a) takes what 2 and sets message 1's arg2 to 2;
     * start sends message 1, f runs on the db thread, and its result reaches a on the handler
     * thread.
     */
    public class ChainRunBuilder {
        /**
         * firstMessage is sent by start; lastMessage is the tail whose arg2 the next continue call
         * fills in.
         */
        Message firstMessage;
        Message lastMessage;
        /**
         * Steps are staged here and only published to the handler's shared maps in start, so an
         * unfinished chain is never dispatched.
         */
        Map<Integer, Message> messageMap = new HashMap<>();
        Map<Integer, Object> runnables = new HashMap<>();

        public ChainRunBuilder beginOnMulti(Func runnable) {
            int currentId = currentWhat.getAndIncrement();
            // arg2 stays 0 until a continue call links a following step; the first message is not
            // put in messageMap because start sends it directly.
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_MULTI, 0, null);
            runnables.put(currentId, runnable);
            firstMessage = msg;
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder beginOnDb(Func runnable) {
            int currentId = currentWhat.getAndIncrement();
            // For a Func the obj is never read.
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_DB, 0, runnable);
            runnables.put(currentId, runnable);
            firstMessage = msg;
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder beginOnMulti(Runnable runnable) {
            int currentId = currentWhat.getAndIncrement();
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_MULTI, 0, null);
            runnables.put(currentId, runnable);
            firstMessage = msg;
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder beginOnDb(Runnable runnable) {
            int currentId = currentWhat.getAndIncrement();
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_DB, 0, null);
            runnables.put(currentId, runnable);
            firstMessage = msg;
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnMulti(Runnable runnable) {
            int currentId = currentWhat.getAndIncrement();
            // Links the previous step to this one; a begin method must come first, since
            // lastMessage is null until then.
            lastMessage.arg2 = currentId;
            // The WeakReference in obj is only a placeholder; runNextMessage replaces it before
            // this message is sent.
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_MULTI, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnDb(Runnable runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_DB, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnUI(Runnable runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_UI, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnMulti(Action runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_MULTI, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnDb(Action runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_DB, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnUI(Action runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_UI, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnMulti(Func runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_MULTI, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnDb(Func runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_DB, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnUI(Func runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_UI, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }


        public ChainRunBuilder continueOnMulti(ParamFunc runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_MULTI, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnDb(ParamFunc runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_DB, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        public ChainRunBuilder continueOnUI(ParamFunc runnable) {
            int currentId = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentId;
            Message msg = SafeHandler.this.obtainMessage(currentId, THREAD_UI, 0, new WeakReference<>(runnable));
            messageMap.put(currentId, msg);
            runnables.put(currentId, runnable);
            lastMessage = msg;
            return this;
        }

        /**
         * Both maps must be filled before the first message is sent, or handleMessage could run
         * before its step is registered and pass the message to processUIMessage instead.
         */
        public void start() {
            messageHashMap.putAll(messageMap);
            runnableMap.putAll(runnables);
            // Clearing the staging maps keeps this builder from publishing the same steps again.
            messageMap.clear();
            runnables.clear();
            SafeHandler.this.sendMessage(firstMessage);
        }
    }

    public ChainRunBuilder newChainRunBuilder() {
        return new ChainRunBuilder();
    }
}
