/*
 * Decides whether a package is playing audio from a list that DumpMusicActive supplies, fetched at
 * most once per prepare cycle. The work is deferred: the formula calls the dumpAudio function,
 * which does the fetch on its first call of the cycle. It then runs delayUpdate, which pushes
 * isPlayingAudio into every Expression that DumpItem collected and caches the value on the record.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.utils.dump.DumpMusicActive;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

/**
 * App whether using Audio function, <br>
 * please add variable <i>isPlayingAudio</i> to formula<br>
 */
public final class AudioItem extends DumpItem {
    private ArrayList<DumpMusicActive.MusicActiveItem> pkgList = null;
    private boolean isPlayingAudio = false;

    public AudioItem(PackageManager pm, Context context) {
        super(pm, context);
    }

    /**
     * Called from the formula as dumpAudio(x, mode) and returns x unchanged. Only a mode of 0.0 on
     * the first call of a cycle performs the dump; any other mode keeps pkgList as it was.
     */
    private Function dumpAudio = new Function("dumpAudio", 2) {
        @Override
        public double apply(double... args) {
            if (!updateOnce) {
                if (args[1] == 0.0) {
                    pkgList = DumpMusicActive.dump(context);
                }
                else if (pkgList != null) {
                    pkgList.isEmpty();
                }
                updateOnce = true;
            }

            delayUpdate();
            return args[0];
        }
    };

    @Override
    public void prepare(boolean isUserChanged) {
        super.prepare(isUserChanged);
        // A true isUserChanged keeps the previous pkgList into the new cycle, while false drops
        // it.
        if (isUserChanged == false)
            pkgList = null;
    }

    @Override
    public Function getFunction() {
        return dumpAudio;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder eb) {
        eb.variables("isPlayingAudio");
    }

    @Override
    public void delayUpdate() {
        if (!updateOnce)
            return ;

        isPlayingAudio = false;

        // With no list, for example when no dump was made this cycle, the package counts as
        // playing audio.
        if (pkgList == null) {
            isPlayingAudio = true;
        }

        if (pkgList != null) {
            // The last entry matches even when it is inactive, while the other entries also need
            // mActive; with a list of A inactive then B inactive, B gives true and A gives false.
            if (pkgList.size() > 0 && pkgName.equals(pkgList.get(pkgList.size() - 1).mPkgName)) {
                isPlayingAudio = true;
                updateVariables("isPlayingAudio", (isPlayingAudio ? 1.0 : 0.0));
                record.cacheKillValue("audio", String.valueOf(isPlayingAudio));
                return;
            }

            for (int i = 0; i < pkgList.size(); i++) {
                if (pkgName.equals(pkgList.get(i).mPkgName) && pkgList.get(i).mActive) {
                    isPlayingAudio = true;
                    break;
                }
            }
        }

        updateVariables("isPlayingAudio", (isPlayingAudio ? 1.0 : 0.0));
        record.cacheKillValue("audio", String.valueOf(isPlayingAudio));
    }
}
