package tmsdk.common.creator;

import tmsdk.common.TMSDKContext;

/** Stand-in for the SDK's manager factory: a new manager per call; throws before TMSDKContext.init. */
public final class ManagerCreatorC {
    private ManagerCreatorC() {
    }

    public static <T> T getManager(Class<T> managerClass) {
        TMSDKContext.getApplicationContext();
        try {
            return managerClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no manager " + managerClass.getName(), e);
        }
    }
}
