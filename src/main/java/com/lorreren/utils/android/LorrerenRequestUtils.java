/*
 * Lazily created shared instance whose getRequestJSON starts a new thread for each GET, reads the
 * whole body, parses it as one JSON object and posts either that object to onResponse or the
 * exception text to onError. Both callbacks go through a Handler on the main looper, so listeners
 * may touch views.
 */
package com.lorreren.utils.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * Makes HTTP requests off the main thread and answers on the main thread
 */
public class LorrerenRequestUtils {
    private static LorrerenRequestUtils instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized LorrerenRequestUtils getInstance(Context context) {
        if (instance == null)
            instance = new LorrerenRequestUtils();

        return instance;
    }

    /**
     * GETs url, with params (if not null) as its query string, and hands the JSON object it answers to the listener
     */
    public void getRequestJSON(final String url, final String params, final LorrerenRequestListener listener) {
        // Created on the calling thread but bound to the main looper, so the callbacks run on the
        // UI thread whichever thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL request = new URL(params == null ? url : url + "?" + params);
                    Scanner body = new Scanner(request.openStream(), "UTF-8");
                    final JSONObject response;
                    try {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the entire body as one token; an empty body makes next() throw, which
                        // ends in onError.
                        response = new JSONObject(body.useDelimiter("\\A").next());
                    } finally {
                        // Runs even when parsing fails, closing the connection stream.
                        body.close();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    // URL, connection, read and JSON failures all land here; onError gets
                    // e.toString(), the exception class name plus its message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
