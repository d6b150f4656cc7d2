/*
 * Receives the result string produced by an account check.
 */
package com.lenovo.privacyspace.utils;

public interface LenovoIdCallback {
    void onCheckResult(String result);
}
