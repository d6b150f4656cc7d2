/*
 * Writes operation records through OpRecordUtil, waits for its insert queue by making a blocking
 * call on it, then reads them back. It checks that listing marks records read and that a repeated
 * main-module welcome is stored once and sorted after other records. It also checks that delete
 * removes records by their text across modules.
 */
package com.zenderen.utils.OpRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The modules record what they did (virus found, space cleaned ...) in oprecord.db; the main screen lists it. */
@RunWith(RobolectricTestRunner.class)
public class OpRecordUtilTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** saveOpRecord only queues the insert; a blocking call on the same queue waits for it. */
    private void waitForQueue() {
        OpRecordUtil.deleteLogsFromDBIfNeeded(mContext);
    }

    /**
     * Keys each record as module id plus text in a set, so comparisons ignore row order and
     * database ids.
     */
    private static Set<String> descriptions(List<OpRecordInfo> list) {
        Set<String> set = new HashSet<>();
        for (OpRecordInfo info : list) {
            set.add(info.getModuleId() + ":" + info.getDescription());
        }
        return set;
    }

    @Test
    public void recordsOperationsAndReadsThemBack() {
        OpRecordUtil.saveOpRecord(mContext, OpRecordUtil.MODULEID_VIRUS, "1 virus found");
        OpRecordUtil.saveOpRecord(mContext, OpRecordUtil.MODULEID_SPACECLEAN, "5 MB cleaned");
        waitForQueue();

        List<OpRecordInfo> all = OpRecordUtil.getAllLogFromDB(mContext);
        // The expected keys require MODULEID_VIRUS to be 3 and MODULEID_SPACECLEAN to be 2.
        assertEquals(descriptions(all), Set.of("3:1 virus found", "2:5 MB cleaned"));
        for (OpRecordInfo info : all) {
            assertEquals(0, info.getRead());
        }
        // listing them marked them read
        assertEquals(2, OpRecordUtil.getReadedLogFromDB(mContext).size());
        assertTrue(OpRecordUtil.getUnReadLogFromDB(mContext).isEmpty());
    }

    @Test
    public void welcomeRecordIsStoredOnceAndSortsLast() {
        OpRecordUtil.saveOpRecord(mContext, OpRecordUtil.MODULEID_MAIN, "Welcome");
        // Waiting here stores the first welcome before the second is saved, so the second one is
        // the repeat that must be dropped.
        waitForQueue();
        OpRecordUtil.saveOpRecord(mContext, OpRecordUtil.MODULEID_MAIN, "Welcome");
        OpRecordUtil.saveOpRecord(mContext, OpRecordUtil.MODULEID_ACCELERATE, "Memory freed");
        waitForQueue();

        List<OpRecordInfo> all = OpRecordUtil.getAllLogFromDB(mContext);
        // Two rows: one welcome and the memory record; the welcome comes last even though it was
        // saved first.
        assertEquals(2, all.size());
        assertEquals("Memory freed", all.get(0).getDescription());
        assertEquals(OpRecordUtil.MODULEID_MAIN, all.get(1).getModuleId());
    }

    @Test
    public void deleteRemovesEveryRecordWithThatText() {
        OpRecordUtil.saveOpRecord(mContext, OpRecordUtil.MODULEID_VIRUS, "same text");
        OpRecordUtil.saveOpRecord(mContext, OpRecordUtil.MODULEID_AUTORUN, "same text");
        OpRecordUtil.saveOpRecord(mContext, OpRecordUtil.MODULEID_AUTORUN, "other text");
        OpRecordUtil.deleteOpRecord(mContext, OpRecordUtil.MODULEID_VIRUS, "same text");
        waitForQueue();

        // The delete was queued after the saves, so it runs after them. It removes both "same
        // text" records though only the virus module was named, leaving the record whose key
        // requires MODULEID_AUTORUN to be 1.
        assertEquals(descriptions(OpRecordUtil.getAllLogFromDB(mContext)), Set.of("1:other text"));
    }
}
