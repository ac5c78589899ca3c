/*
 * Tests MsgOperation's ring buffer of log slots, kept in SharedPreferences, under Robolectric.
 * Lines collect in an open slot and are joined with CRLF. A slot is sealed once it holds the
 * maximum line count, which is static and reset to 4 after each test, or when getMsgInfo reads a
 * partly filled slot. The tests cover deleting out of order, a new instance reloading unsent
 * slots, overwriting the oldest slot once all 256 are full, ignoring setMaxLine values outside 1
 * to 4, and refusing blank lines.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgOperationTest {

    /**
     * Every instance in a test shares this file, so a second instance sees what the first stored,
     * as newInstanceLoadsUnsentSlots relies on.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("msg_test", Context.MODE_PRIVATE);
    }

    private static MsgOperation loaded() {
        MsgOperation operation = new MsgOperation(preferences());
        // loadData comes before any other call, and the helper requires it to return true.
        assertTrue(operation.loadData());
        return operation;
    }

    private static void log(MsgOperation operation, String prefix, int count) {
        for (int i = 0; i < count; i++) {
            assertTrue(operation.logMsg(prefix + i));
        }
    }

    @After
    public void restoreMaxLine() {
        MsgOperation.setMaxLine(4);
    }

    @Test
    public void slotsAreSealedAfterMaxLinesAndJoinedWithCrlf() {
        MsgOperation operation = loaded();
        log(operation, "m", 3);
        // An open slot holding three lines still counts as empty.
        assertTrue(operation.isEmpty());

        log(operation, "n", 1);
        assertFalse(operation.isEmpty());
        // The fourth line seals slot 0, whose text is the four lines joined by CRLF.
        MsgInfo info = operation.getMsgInfo();
        assertEquals(0, info.getMsgKey());
        assertEquals("m0\r\nm1\r\nm2\r\nn0", info.getMsgVal());
    }

    @Test
    public void getMsgInfoSealsPartlyFilledSlot() {
        MsgOperation operation = loaded();
        assertNull(operation.getMsgInfo());
        log(operation, "p", 2);

        // Reading seals the two-line slot, so q0 starts a new slot and slot 0 stays the oldest.
        MsgInfo info = operation.getMsgInfo();
        assertEquals("p0\r\np1", info.getMsgVal());
        assertFalse(operation.isEmpty());
        log(operation, "q", 1);
        assertEquals(0, operation.getMsgInfo().getMsgKey());
    }

    @Test
    public void deletingOldestSkipsSlotsDeletedOutOfOrder() {
        MsgOperation operation = loaded();
        // At four lines a slot, twelve lines fill slots 0, 1 and 2. Deleting slot 1 first leaves 0
        // as the oldest; once 0 is deleted the oldest is 2, skipping the already deleted 1.
        log(operation, "d", 12);

        operation.deleteSendedMsg(new MsgInfo(1, "d4"));
        assertEquals(0, operation.getMsgInfo().getMsgKey());
        operation.deleteSendedMsg(operation.getMsgInfo());
        assertEquals(2, operation.getMsgInfo().getMsgKey());
        operation.deleteSendedMsg(operation.getMsgInfo());
        assertTrue(operation.isEmpty());
        assertNull(operation.getMsgInfo());
    }

    @Test
    public void newInstanceLoadsUnsentSlots() {
        // The first instance seals u0..u3 in one slot and leaves u4 open. The reloaded one returns
        // u4 as its own slot once the first slot is deleted.
        log(loaded(), "u", 5);

        MsgOperation reloaded = loaded();
        MsgInfo first = reloaded.getMsgInfo();
        assertEquals("u0\r\nu1\r\nu2\r\nu3", first.getMsgVal());
        reloaded.deleteSendedMsg(first);
        MsgInfo second = reloaded.getMsgInfo();
        assertEquals("u4", second.getMsgVal());
        reloaded.deleteSendedMsg(second);
        assertNull(reloaded.getMsgInfo());
    }

    @Test
    public void fullBufferOverwritesOldestSlot() {
        // At one line a slot, 256 lines fill every slot. The 257th line overwrites the oldest, f0,
        // so f1 becomes the oldest.
        MsgOperation.setMaxLine(1);
        MsgOperation operation = loaded();
        log(operation, "f", 256);
        assertTrue(operation.isListFull());
        assertEquals("f0", operation.getMsgInfo().getMsgVal());

        log(operation, "g", 1);
        assertTrue(operation.isListFull());
        assertEquals("f1", operation.getMsgInfo().getMsgVal());
    }

    @Test
    public void setMaxLineIgnoresValuesOutsideOneToFour() {
        // 0 and 5 are out of range and ignored, so the limit stays 2 and two lines seal a slot.
        MsgOperation.setMaxLine(2);
        MsgOperation.setMaxLine(0);
        MsgOperation.setMaxLine(5);
        MsgOperation operation = loaded();

        log(operation, "s", 2);
        assertFalse(operation.isEmpty());
    }

    @Test
    public void blankMessagesAreRefused() {
        MsgOperation operation = loaded();

        // A null line and a whitespace-only line are both refused and store nothing.
        assertFalse(operation.logMsg(null));
        assertFalse(operation.logMsg(" \t"));
        assertNull(operation.getMsgInfo());
    }
}
