/*
 * Result or error callback that LorrerenRequestUtils calls on the main thread.
 */
package com.lorreren.utils.android;

public interface LorrerenRequestListener {
    void onResponse(Object o);

    void onError(String s);
}
