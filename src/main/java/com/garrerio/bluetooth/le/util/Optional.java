package com.garrerio.bluetooth.le.util;

public class Optional<T> {

    protected T mObject;

    public Optional() {

    }

    public Optional(T object) {
        mObject = object;
    }


    /**
     * throw NullpointerException if mObject not exist
     */
    public T get() {
        // Throws NullPointerException when empty; the no-arg constructor or set(null) leaves the
        // holder empty.
        if(isEmpty()) throw new NullPointerException();
        return mObject;
    }

    public void set(T object) {
        mObject = object;
    }

    /**
     * @return true if mObject is null
     */
    public boolean isEmpty() {
        return (mObject == null) ? true : false;
    }

    public boolean notEmpty() {
        return !isEmpty();
    }
}
