/*
 * Mutable holder for one value that may be absent, where null means empty.
 */
package fr.garrerio.sdk.util;

public class Optional<T> {

    protected T mObject;

    public Optional() {

    }

    public Optional(T object) {

        mObject = object;
    }

    /**
     * Throws NullPointerException while empty, so callers should check notEmpty first.
     */
    public T get() {

        if(isEmpty()) {
            throw new NullPointerException();
        }

        return mObject;
    }

    public void set(T object) {

        mObject = object;
    }

    public boolean isEmpty() {

        return mObject == null;
    }

    public boolean notEmpty() {

        return isEmpty() == false;
    }
}
