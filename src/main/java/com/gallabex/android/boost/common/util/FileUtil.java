/*
 * Copies a file into a ".recycle" folder under the app's external files directory, or under
 * internal storage when there is none. isRecyclable rejects anything already inside such a folder,
 * so the bin is never copied into itself.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Recycle bin for large junk files: a copy is kept in the app's ".recycle" folder before the
 * file is deleted.
 */
public class FileUtil {
    private static final String RECYCLE = ".recycle";

    public static boolean isRecyclable(String path) {
        File file = new File(path);
        return file.isFile() && file.canRead() && !path.contains("/" + RECYCLE + "/");
    }

    public static boolean copyToRecycleBin(Context context, String path) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File bin = new File(base, RECYCLE);
        File source = new File(path);
        // The current millisecond time is used as a prefix so two files with the same name do not
        // overwrite each other in the bin.
        File target = new File(bin, System.currentTimeMillis() + "_" + source.getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!bin.isDirectory() && !bin.mkdirs()) {
                return false;
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            // Removes a partial copy, so a false result never leaves a truncated file in the bin.
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }
}
