/*
 * Contract with a single no-argument dispose method for implementers.
 */
package com.lenovo.policycenter.service.component;

public interface Disposable {
    public void dispose();
}
