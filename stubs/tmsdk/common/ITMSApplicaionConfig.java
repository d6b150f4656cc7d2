package tmsdk.common;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the virus-engine SDK's configuration callback (name spelt as the callers spell it). */
public interface ITMSApplicaionConfig {
    HashMap<String, String> config(Map<String, String> defaults);
}
