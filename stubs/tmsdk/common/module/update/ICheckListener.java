package tmsdk.common.module.update;

/** Stand-in for the virus-engine SDK's update-check callbacks. */
public interface ICheckListener {
    void onCheckEvent(int event);

    void onCheckStarted();

    void onCheckCanceled();

    void onCheckFinished(CheckResult result);
}
