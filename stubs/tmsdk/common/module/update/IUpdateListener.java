package tmsdk.common.module.update;

/** Stand-in for the virus-engine SDK's update callbacks. */
public interface IUpdateListener {
    void onUpdateStarted();

    void onUpdateFinished();

    void onUpdateCanceled();

    void onUpdateEvent(UpdateInfo info, int errorCode);

    void onProgressChanged(UpdateInfo info, int percent);
}
