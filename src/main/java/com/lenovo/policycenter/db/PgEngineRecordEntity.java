package com.lenovo.policycenter.db;

/**
 * One row of the engine log: a package the engine killed or protected, under which policy.
 */
public class PgEngineRecordEntity {
	private String pkg;
	private String dt;
	private String policy;
	private String type;
	private int count;

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
