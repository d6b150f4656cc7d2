/*
 * Chooses how ServerApi.doRequest sends parameters: query string or form body.
 */
package com.lenovo.lsf.lenovoid.server;

public enum HttpMethod {
    GET,
    POST
}
