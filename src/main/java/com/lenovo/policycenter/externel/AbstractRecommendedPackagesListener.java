package com.lenovo.policycenter.externel;

import java.util.ArrayList;

/**
 * Extends ReportResult so a listener can report the outcome for the returned packages.
 */
public abstract class AbstractRecommendedPackagesListener extends ReportResult {

    /**
     * Called when the recommended packages are returned.
     * @param data
     *      See {@link com.lenovo.policycenter.externel.EngineKillItem}
     */
    public abstract void onRecommendedPackagesReturned(ArrayList<EngineKillItem> data);
}
