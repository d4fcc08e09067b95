/*
 * Stand-in for the minified promise library's done callback: a jdeferred-core DoneCallback whose
 * value is handed to a(Object).
 */
package org.a;

import org.jdeferred.DoneCallback;

@SuppressWarnings("rawtypes")
public interface e extends DoneCallback {
    void a(Object o);

    @Override
    default void onDone(Object result) {
        a(result);
    }
}
