package com.syteza.cloud.base;

/** What a cloud request reports to its caller: the JSON answer as text, or an error. */
public interface CloudListener {
    void onResponse(String json);

    void onError(int code, String msg);
}
