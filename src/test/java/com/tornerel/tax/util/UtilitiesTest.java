/*
 * Checks small helpers: file writing and reading, stream reading, shared preferences, precondition
 * checks, macro replacement, main and work thread posting, the log switch, the user agent and
 * CharsetHolder's failing static initializer. The tests share the application context with its
 * files and preferences, and LogSwitch is left enabled at the end of its test.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tornerel.tax.core.event.MacroValues;
import com.tornerel.tax.log.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filesAreCreatedWrittenAppendedAndRead() {
        File dir = context.getFilesDir();
        // The last argument chooses append: false replaces earlier contents and true adds to them,
        // giving "onetwo".
        FileUtils.writeFile("one", dir, "f.txt", false);
        FileUtils.writeFile("two", dir, "f.txt", true);
        assertEquals("onetwo", FileUtils.readFileText(new File(dir, "f.txt")));
        // A missing file reads as null, not as an empty string.
        assertNull(FileUtils.readFileText(new File(dir, "missing.txt")));
        // A null name gives null; with the create flag the file is made on disk, without it only
        // the File path is returned.
        assertNull(FileUtils.resolveFile(dir, null, true));
        assertTrue(FileUtils.resolveFile(dir, "new.txt", true).exists());
        assertFalse(new File(dir, "later.txt").exists());
        assertEquals(new File(dir, "later.txt"), FileUtils.resolveFile(dir, "later.txt", false));
    }

    @Test
    public void bothStreamUtilsKeepLineBreaks() {
        // The trailing newline is dropped while the break between the lines stays.
        assertEquals("a\nb", StreamUtils.readToString(new ByteArrayInputStream("a\nb\n".getBytes()), StandardCharsets.UTF_8));
        assertEquals("c\nd", com.tornerel.tax.core.device.StreamUtils.readText(
                new ByteArrayInputStream("c\nd".getBytes()), StandardCharsets.UTF_8));
    }

    @Test
    public void sharedPrefsKeepStringsAndLongs() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        // putDefaultString writes to a default file and putString to the named one, so the same
        // key "k" holds two separate values.
        prefs.putDefaultString(context, "k", "v");
        prefs.putString(context, "other", "k", "w");
        prefs.putLong(context, "n", 42L);
        assertEquals("v", prefs.getDefaultString(context, "k"));
        assertEquals("w", prefs.getString(context, "other", "k"));
        assertEquals(42L, prefs.getLong(context, "n"));
        // Absent keys read as an empty string and as 0.
        assertEquals("", prefs.getString(context, "other", "absent"));
        assertEquals(0L, prefs.getLong(context, "absent"));
    }

    @Test
    public void preconditionsThrowOrAnswerFalse() {
        // A non-null value passes without throwing.
        Preconditions.requireNonNull("x");
        try {
            Preconditions.requireNonNull(null, "missing %s");
            fail();
        } catch (NullPointerException e) {
            // With no arguments given, the %s placeholder is left out of the message.
            assertEquals("missing ", e.getMessage());
        }
        try {
            Preconditions.checkNotNull(null, true, "bad %d", "x");
            fail();
        } catch (NullPointerException e) {
            // Here the template comes back unchanged, "bad %d", without the argument.
            assertEquals("bad %d", e.getMessage());
        }
        // LenientCheck answers false for null instead of throwing.
        assertFalse(Preconditions.LenientCheck.checkNotNullQuietly(null));
        assertTrue(Preconditions.LenientCheck.checkNotNullQuietly(1));
    }

    @Test
    public void macrosAreReplacedAndEmptyInputGivesNull() {
        MacroValues values = new MacroValues();
        values.macroAValue = "A1";
        values.macroBValue = "B2";
        values.macroCValue = values.macroDValue = values.macroEValue = values.macroFValue = values.macroGValue = "";
        // Each macro token in the URL is replaced by its value from MacroValues; the other macro
        // values are set to empty.
        ArrayList<String> out = MacroReplacer.replaceMacros(
                new ArrayList<>(Arrays.asList("http://h/?a=" + MacroReplacer.macroA + "&b=" + MacroReplacer.macroB)), values);
        assertEquals(Arrays.asList("http://h/?a=A1&b=B2"), out);
        // An empty list, a null list and null values each give null rather than an empty list.
        assertNull(MacroReplacer.replaceMacros(new ArrayList<>(), values));
        assertNull(MacroReplacer.replaceMacros(null, values));
        assertNull(MacroReplacer.replaceMacros(new ArrayList<>(Arrays.asList("x")), null));
    }

    @Test
    public void threadsRunOnMainAndWorkLoopers() throws Exception {
        List<String> ran = new ArrayList<>();
        // postToMain runs at the next idle; the delayed post waits until the simulated clock has
        // moved 1 000 ms.
        Threads.postToMain(() -> ran.add("main"));
        Threads.postToMainDelayed(() -> ran.add("later"), 1000);
        java.util.concurrent.CountDownLatch work = new java.util.concurrent.CountDownLatch(1);
        // The work task is awaited with a latch for up to 5 s of real time instead of by idling
        // the main looper.
        Threads.postToWorkDelayed(work::countDown, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("main"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(Arrays.asList("main", "later"), ran);
        assertTrue(work.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void logSwitchSilencesLogging() {
        ShadowLog.clear();
        // While disabled, LogUtil.d writes nothing, so only the message logged after re-enabling
        // reaches ShadowLog.
        LogSwitch.setEnabled(false);
        LogUtil.d("tag", "hidden");
        LogSwitch.setEnabled(true);
        LogUtil.d("tag", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("tag").size());
        assertEquals("shown", ShadowLog.getLogsForTag("tag").get(0).msg);
    }

    @Test
    public void userAgentIsTheWebViewDefaultAndKept() {
        // The second call must return the same string.
        String agent = UserAgents.getUserAgent(context);
        assertFalse(agent.isEmpty());
        assertEquals(agent, UserAgents.getUserAgent(context));
    }

    @Test
    public void charsetHolderStopsAtItsHiddenCharsetName() {
        try {
            // Touching the field runs the class's static initializer, which fails with
            // UnsupportedCharsetException, wrapped by the JVM in ExceptionInInitializerError. That
            // wrapper comes only on the first failed attempt; later access to the class in the
            // same class loader throws NoClassDefFoundError.
            CharsetHolder.charset.name();
            fail();
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof UnsupportedCharsetException);
        }
    }
}
