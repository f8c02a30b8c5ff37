/*
 * Checks the two shell entry points. The static and singleton command runners return output with
 * its trailing newline removed, or null when the command exits non-zero or cannot run. A session
 * keeps one shell, with its variables, across commands until that shell ends or the session is
 * closed. The commands run through the host shell, so echo, printf and false must exist there.
 */
package device.info.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ShellTest {

    @Test
    public void executorGivesOutputOrNullOnFailure() throws Exception {
        assertEquals("42", ShellExecutor.execute("echo 42"));
        assertEquals("a\nb", ShellExecutor.getInstance().run("printf 'a\\nb\\n'"));
        // The exit status decides the result: 'partial' was printed, yet the whole output is
        // dropped and null comes back.
        assertNull(ShellExecutor.execute("echo partial; exit 3"));
        assertNull(ShellExecutor.runCommand("no_such_command_here"));

        // A bare path, as FileUtils.readSystemProperty hands it on, is read, not run.
        File file = File.createTempFile("shell", ".txt");
        Files.writeString(file.toPath(), "12 34\n");
        assertEquals("12 34", ShellExecutor.execute(file.getPath()));
        assertEquals("12 34", ShellExecutor.readFile(file.getPath()));
        assertNull(ShellExecutor.readFile(file.getPath() + ".missing"));
        file.delete();
    }

    @Test
    public void sessionKeepsItsShellAcrossCommands() {
        ShellSession session = new ShellSession();
        try {
            assertEquals("1", session.run("x=1; echo $x"));
            // The shell's state carries over, and output without a newline still ends cleanly.
            assertEquals("1-2", session.run("printf \"$x-2\""));
            // A command that merely fails returns null but leaves the session usable, unlike the
            // exit further down.
            assertNull(session.run("false"));
            assertFalse(session.failed);
            assertEquals("ok", session.run("echo ok"));
            // A command that ends the shell fails the session.
            assertNull(session.run("exit 0"));
            assertTrue(session.failed);
        } finally {
            // close sits in finally so the child shell ends even when an assertion fails;
            // afterwards run returns null instead of starting a new shell.
            session.close();
        }
        assertTrue(session.closed);
        assertNull(session.run("echo late"));
    }
}
