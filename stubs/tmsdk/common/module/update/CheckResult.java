package tmsdk.common.module.update;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the virus-engine SDK's check result: the updates found. */
public class CheckResult {
    public List<UpdateInfo> mUpdateInfoList = new ArrayList<>();
}
