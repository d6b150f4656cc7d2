/*
 * Holds the status code and raw body filled by ServerApi.doRequest; getBody decodes with the
 * platform default charset.
 */
package com.lenovo.lsf.lenovoid.server;

public class HttpResponse {
    int statusCode;
    byte[] body;

    public String getBody() {
        return new String(this.body);
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
