package com.syteza.safecenter.lesafedatasdk.download;

import java.util.Random;

/** Shared state of the download records. */
final class InfoHelpers {
    /** Source of the per-download retry fuzz. */
    static final Random sRandom = new Random(System.currentTimeMillis());

    private InfoHelpers() {
    }
}
