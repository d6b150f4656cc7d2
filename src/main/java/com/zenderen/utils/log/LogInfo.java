/*
 * Plain row holder for one log_infos record, filled field by field by LogUtil's read methods.
 */
package com.zenderen.utils.log;

public class LogInfo
{
    public int _id;
    public String severity;
    public String time;
    public String tag;
    public String description;

	@Override
	public String toString() {
		return "LogInfo [_id=" + _id + ", description=" + description
				+ ", severity=" + severity + ", tag=" + tag + ", time=" + time
				+ "]";
	}
}
