/*
 * Starts sh -c with the given string, so pipes and redirects work. It closes the process's stdin
 * so a command waiting for input sees end of file, then blocks until the command exits.
 */
package com.gallabex.android.boost.common.util;

/**
 * Runs one command line through sh and waits for it.
 */
public class ShellUtil {

    /**
     * The exit code, or -1 when the shell could not run.
     */
    public static int exec(String command) {
        try {
            java.lang.Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
            process.getOutputStream().close();
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}
