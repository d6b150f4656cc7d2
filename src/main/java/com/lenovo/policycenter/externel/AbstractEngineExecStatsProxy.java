package com.lenovo.policycenter.externel;

/**
 * Receives the engine's kill statistics; an implementation acts on the fields filled in an
 * EngineExecInfo.
 */
public abstract class AbstractEngineExecStatsProxy {

    /** Key of AppKillStats.
     */
    public static final String APP_KILL_STATS_USER_CONFIRMED_KEY = "AppKillStats";
	/**
	 * Statistical information of process killed by intelligence engine
	 * @param param
	 * 		See {@link com.lenovo.policycenter.externel.EngineExecInfo}
	 */
    public abstract void processAllSmartEngineInfo(EngineExecInfo param);
}
