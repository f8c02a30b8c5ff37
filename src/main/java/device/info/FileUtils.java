/*
 * Reads text files into trimmed strings, with an optional fallback that hands the same path string
 * to ShellExecutor.execute. readFileOrProperty and readFileIfExists check fileExists first and
 * then delegate to readFileQuietly; readFileText does the same reading but logs failures. Both
 * readers return null when the file cannot be opened, but keep whatever was read so far when an
 * IOException hits mid-read.
 */
package device.info;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import device.info.shell.ShellExecutor;

public class FileUtils {

    public static String readFileOrProperty(String file, boolean readFromProperty) {
        String toReturn;
        // If the file exists but reads as null or empty, the shell fallback runs only when
        // readFromProperty is set. A missing file reaches the fallback only on API 26 and up;
        // otherwise the result is null.
        if (fileExists(file)) {
            toReturn = readFileQuietly(file);
            if ((toReturn == null || toReturn.isEmpty()) && readFromProperty) {
                toReturn = readSystemProperty(file);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && readFromProperty) {
            toReturn = readSystemProperty(file);
        } else {
            toReturn = null;
        }
        return toReturn;
    }

    public static String readFileText(String path) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder toReturn = null;
        String line;
        // Lines are re-joined with "\n" and the result trimmed, so the final newline and any edge
        // whitespace are dropped.
        try {
            fileReader = new FileReader(path);
            bufferedReader = new BufferedReader(fileReader);
            toReturn = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                toReturn.append(line).append("\n");
            }
        } catch (FileNotFoundException e) {
            // The builder is still null here, so null is returned; an IOException during reading
            // instead returns the lines gathered before it.
            Log.e("a", "File does not exist " + path);
        } catch (IOException e) {
            Log.e("a", "Failed to read " + path );
        } finally {
            // Both readers are closed in finally whether or not reading succeeded; a failure while
            // closing is only printed.
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return toReturn != null ? toReturn.toString().trim() : null;
    }

    public static String readFileQuietly(String path) {
        BufferedReader bufferedReader = null;
        StringBuilder toReturn = null;
        FileReader fileReader = null;
        String line;
        // Reads as readFileText does but silently, and also catches OutOfMemoryError, returning
        // any text gathered before it, or null if opening failed.
        try {
            fileReader = new FileReader(path);
            bufferedReader = new BufferedReader(fileReader);
            toReturn = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                toReturn.append(line).append("\n");
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } catch (OutOfMemoryError e) {

        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return toReturn != null ? toReturn.toString().trim() : null;
    }



    public static String readFileIfExists(String filePath) {
        if (fileExists(filePath)) {
            return readFileQuietly(filePath);
        } else {
            return null;
        }
    }

    public static String readSystemProperty(String key) {
        // Passes the key unchanged to ShellExecutor.execute and returns its result as is.
        return ShellExecutor.execute(key);
    }

    public static boolean fileExists(String filePath) {
        // File.exists is also true for a directory; opening a directory then fails in
        // readFileQuietly and yields null.
        return new File(filePath).exists();
    }

}
