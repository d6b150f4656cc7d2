package com.zenderen.utils.log;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clean engine keeps its delete and error diagnostics in the log table of powercenter.db. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void diagnosticsAreStoredByTagWithTheirLevel() {
        Context context = RuntimeEnvironment.getApplication();
        LogUtil.de(context, "detele_file", "deep clean detele!");
        LogUtil.di(context, "detele_file", "clean sumsize= 5 MB");
        LogUtil.dw(context, "cleanmgr_error_dbinfo", "db vesion is null");
        // a blocking call on the same database thread returns after the queued inserts
        LogUtil.deleteLogsFromDBIfNeeded(context);

        List<LogInfo> deletes = LogUtil.getAllLogFromDBByTag(context, "detele_file");
        assertEquals(2, deletes.size());
        assertEquals("ERR", deletes.get(0).severity);
        assertEquals("deep clean detele!", deletes.get(0).description);
        assertEquals("INF", deletes.get(1).severity);
        assertEquals(3, LogUtil.getAllLogFromDB(context).size());

        assertEquals(3, LogUtil.deleteLogsFromDB(context));
        assertEquals(0, LogUtil.getAllLogFromDB(context).size());
    }
}
