/*
 * Checked exception carrying a final status code with its message. The Throwable constructor keeps
 * only the cause's message.
 */
package com.lenovo.safepay.appstore.download;

public class DownloadException extends Exception {

    private final int finalStatus;

    public DownloadException(int finalStatus, String message) {
        super(message);
        this.finalStatus = finalStatus;
    }

    public DownloadException(int finalStatus, Throwable cause) {
        this(finalStatus, cause.getMessage());
    }

    public int getFinalStatus() {
        return finalStatus;
    }
}
