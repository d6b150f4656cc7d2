package tmsdk.common.module.update;

import java.io.File;

/** Stand-in for the virus-engine SDK's update item: a signature list file offered at a version. */
public class UpdateInfo {
    final File source;
    final long version;

    UpdateInfo(File source, long version) {
        this.source = source;
        this.version = version;
    }

    @Override
    public String toString() {
        return "UpdateInfo{source=" + source + ", version=" + version + "}";
    }
}
