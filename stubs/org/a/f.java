/*
 * Stand-in for the minified promise library's fail callback: a jdeferred-core FailCallback whose
 * value is handed to a(Object).
 */
package org.a;

import org.jdeferred.FailCallback;

@SuppressWarnings("rawtypes")
public interface f extends FailCallback {
    void a(Object o);

    @Override
    default void onFail(Object result) {
        a(result);
    }
}
