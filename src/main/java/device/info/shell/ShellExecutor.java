package device.info.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs shell commands, through su in root mode. A command that fails, or exits with a non-zero
 * code, gives null; a success gives its standard output, trimmed.
 */
public class ShellExecutor {
    /** Set by OutputOptions.setRootEnabled: commands then run through su instead of sh. */
    public static volatile boolean useRoot = false;

    /** The shell kept open for the overlay's custom commands. */
    public static volatile ShellSession session = null;

    public static ShellExecutor instance = new ShellExecutor();

    public static ShellExecutor getInstance() {
        return instance;
    }

    /** A bare path, as FileUtils.readSystemProperty hands on, is read with cat. */
    public static String execute(String command) {
        if (command.startsWith("/") && !command.contains(" ")) {
            return readFile(command);
        }
        return getInstance().run(command);
    }

    public static String readFile(String path) {
        return getInstance().run("cat " + path);
    }

    public static String runCommand(String command) {
        return execute(command);
    }

    /** Runs one command in a shell of its own. */
    public String run(String command) {
        try {
            Process process = new ProcessBuilder(useRoot ? "su" : "sh", "-c",
                    "exec 2>/dev/null; " + command).start();
            process.getOutputStream().close();
            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            reader.close();
            return process.waitFor() == 0 ? output.toString().trim() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
