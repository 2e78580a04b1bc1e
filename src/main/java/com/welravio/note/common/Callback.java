/*
 * Generic varargs callback, used to relay migration progress values.
 */
package com.welravio.note.common;

public interface Callback<T> {
    public void call(T... t);
}
