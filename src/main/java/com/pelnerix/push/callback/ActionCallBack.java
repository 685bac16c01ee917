package com.pelnerix.push.callback;

/**
 * Answer of an SDK action: the result, or the exception when the action failed.
 */
public abstract class ActionCallBack<T> {
    public abstract void result(T result, Exception e);
}
