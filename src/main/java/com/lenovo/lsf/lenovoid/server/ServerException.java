/*
 * Checked exception ServerApi throws when a request yields no response.
 */
package com.lenovo.lsf.lenovoid.server;

public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
