package device.info.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * One shell (su in root mode) kept open for successive commands. A command that exits with a
 * non-zero code gives null. A shell that cannot start, or that ends, marks the session failed.
 */
public class ShellSession {
    public static final String MARKER = "__shell_session_end__";

    public volatile boolean closed = false;
    public volatile boolean failed = false;

    public Process process;
    public Writer input;
    public BufferedReader output;

    public ShellSession() {
        try {
            process = new ProcessBuilder(ShellExecutor.useRoot ? "su" : "sh").start();
            input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            output = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            input.write("exec 2>/dev/null\n");
        } catch (Exception e) {
            failed = true;
        }
    }

    public synchronized String run(String command) {
        if (closed || failed) {
            return null;
        }
        try {
            // The marker line follows the command's output and carries its exit code.
            input.write(command + "\necho \"" + MARKER + " $?\"\n");
            input.flush();
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = output.readLine()) != null) {
                int end = line.indexOf(MARKER);
                if (end >= 0) {
                    result.append(line, 0, end);
                    String code = line.substring(end + MARKER.length()).trim();
                    return code.equals("0") ? result.toString().trim() : null;
                }
                result.append(line).append("\n");
            }
            failed = true;
        } catch (Exception e) {
            failed = true;
        }
        return null;
    }

    public void close() {
        closed = true;
        if (process != null) {
            process.destroy();
        }
    }
}
