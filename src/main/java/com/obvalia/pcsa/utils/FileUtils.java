/*
 * Stores and reads a single long per named file under a fixed folder on external storage. Writing
 * and reading go through the same path builder, and reading turns a missing, empty or non-numeric
 * file into 0.
 */
package com.obvalia.pcsa.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.BufferedReader;
import java.io.IOException;

/**
 * Pass files on external storage: one file per name in the application's folder there, holding a
 * time in milliseconds.
 */
public class FileUtils {

    private static final String LOG_TAG = FileUtils.class.getSimpleName();
    private static final String PASS_FOLDER = "com.obvalia.pcsa";

    private static File getPassFile(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), PASS_FOLDER), name);
    }

    /**
     * With replace false an existing file keeps its first time.
     */
    public static void savePassFileToExternalStorage(String name, long time, boolean replace) {
        File file = getPassFile(name);
        if (file.exists() && !replace) {
            return;
        }
        // mkdirs creates the folder on the first save; its result is ignored, so a failure shows
        // up as an IOException from FileWriter, which is logged and swallowed.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(String.valueOf(time));
        } catch (IOException e) {
            LogCell.LogException(LOG_TAG, e);
        }
    }

    /**
     * 0 when there is no such file or it can't be read.
     */
    public static long getTimeFromPassFileInExternalStorage(String name) {
        File file = getPassFile(name);
        if (!file.exists()) {
            return 0;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // readLine returns null on an empty file; the resulting NullPointerException is caught
            // together with parse errors and gives 0.
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            LogCell.LogException(LOG_TAG, e);
            return 0;
        }
    }

    public static boolean isPassFileExistOnExternalStorage(String name) {
        return getPassFile(name).exists();
    }
}
