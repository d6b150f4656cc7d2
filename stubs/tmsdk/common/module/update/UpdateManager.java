/*
 * Validates local signature lists with SignatureList.read, offering one on check when its version
 * is newer and installing it on update by copying to a temporary file and moving it over the
 * installed list. The listener callbacks run synchronously, and check() does not use its flags or
 * timeout arguments.
 */
package tmsdk.common.module.update;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import tmsdk.common.TMSDKContext;
import tmsdk.common.module.qscanner.SignatureList;

/**
 * Stand-in for the virus-engine SDK's signature update manager. check() offers the local update file (config key
 * {@link TMSDKContext#KEY_UPDATE_SOURCE}) when its version is newer than the installed list; update() validates it
 * and installs it as the list the scanner reads.
 */
public class UpdateManager {
    public static final int ERR_BAD_SOURCE = -1;

    public void check(long flags, ICheckListener listener, long timeout) {
        listener.onCheckStarted();
        CheckResult result = new CheckResult();
        File source = TMSDKContext.getConfigFile(TMSDKContext.KEY_UPDATE_SOURCE);
        try {
            long installed = SignatureList.read(TMSDKContext.getConfigFile(TMSDKContext.KEY_SIGNATURE_DB)).version;
            long offered = SignatureList.read(source).version;
            if (offered > installed) {
                result.mUpdateInfoList.add(new UpdateInfo(source, offered));
            }
        } catch (IOException e) {
            listener.onCheckEvent(ERR_BAD_SOURCE);
        }
        listener.onCheckFinished(result);
    }

    public void update(List<UpdateInfo> updates, IUpdateListener listener) {
        listener.onUpdateStarted();
        File target = TMSDKContext.getConfigFile(TMSDKContext.KEY_SIGNATURE_DB);
        for (UpdateInfo info : updates) {
            try {
                SignatureList.read(info.source);
                target.getParentFile().mkdirs();
                File tmp = new File(target.getPath() + ".tmp");
                Files.copy(info.source.toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                listener.onProgressChanged(info, 100);
            } catch (IOException e) {
                listener.onUpdateEvent(info, ERR_BAD_SOURCE);
            }
        }
        listener.onUpdateFinished();
    }
}
