package tmsdk.fg.creator;

import tmsdk.common.creator.ManagerCreatorC;

/** Stand-in for the SDK's foreground manager factory: a new manager per call, after TMSDKContext.init. */
public final class ManagerCreatorF {
    private ManagerCreatorF() {
    }

    public static <T> T getManager(Class<T> managerClass) {
        return ManagerCreatorC.getManager(managerClass);
    }
}
