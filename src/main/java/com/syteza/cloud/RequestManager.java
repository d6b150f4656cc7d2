package com.syteza.cloud;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The one request queue of the cloud client, made on first use (no response cache); requests
 * are tagged with their owner so that cancelAll(owner) drops them together.
 */
public final class RequestManager {
    private static RequestQueue sQueue;

    private RequestManager() {
    }

    private static synchronized RequestQueue queue() {
        if (sQueue == null) {
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
        return sQueue;
    }

    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        queue().add(request);
    }

    public static void cancelAll(Object tag) {
        queue().cancelAll(tag);
    }
}
