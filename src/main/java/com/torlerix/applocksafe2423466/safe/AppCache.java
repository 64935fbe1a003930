package com.torlerix.applocksafe2423466.safe;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to store data necessary for the application list including label
 * and icon while providing a way to save that data to file and retrieve it
 * later.
 */
final class AppCache {

    /**
     * Map of package name mapped to an {@link AppEntry} containing the
     * textual label and icon of that application.
     */
    Map<String, AppEntry> entries;

    /**
     * The owner ManageApplications object whose information is cached.
     */
    ManageApplications owner;

    /**
     * Constructor initializing the owner and {@link Map} of entries.
     */
    AppCache(final ManageApplications owner) {
        this.owner = owner;
        this.entries = new HashMap<String, AppEntry>();
    }

    /**
     * Get the entry of a package name.
     * 
     * @return the entry or null if there is none
     */
    AppEntry getEntry(final String packageName) {
        return this.entries.get(packageName);
    }

    /**
     * Save this {@link AppCache} to the cache file. This stores only the
     * package name and application label of each entry, in the four fields
     * that loadFromFile reads: package, -1, an empty field and the label.
     * 
     * @return true if the write to file succeeds and false otherwise
     */
    final boolean saveToFile() {

        // This is the same file name that loadFromFile reads.
        final File configFile = new File(this.owner.getFilesDir(),
                "ManageAppsInfo.txt");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(configFile);
            final Set<String> keys = this.entries.keySet();
            // Each record is a 2-byte big-endian length followed by the entry bytes, so 300 bytes
            // are written as 0x01, 0x2C.
            final byte[] bytes = new byte[2];
            for (String key : keys) {
                final AppEntry entry = this.entries.get(key);
                final StringBuilder sb = new StringBuilder(entry.packageName).append(",-1,,")
                        .append(entry.label);
                try {
                    // getBytes() uses the platform default charset, so size counts bytes, not
                    // characters.
                    final byte[] entryBytes = sb.toString().getBytes();
                    int size = entryBytes.length;
                    // Longer entries are cut to 1024 bytes, the size of the reader's buffer.
                    if (size >= 1024) {
                        size = 1024;
                    }
                    bytes[1] = (byte)(size & 0x00FF);
                    bytes[0] = (byte)((size & 0xFF00) >> 8);
                    outStream.write(bytes, 0, 2);
                    outStream.write(entryBytes, 0, size);
                } catch (IOException ioe) {
                    Log.w("ManageApplications", "Failed to write to file : "
                            + configFile + " with exception : " + ioe);
                    // The finally block still closes the stream after this return.
                    return false;
                }
            }
        } catch (FileNotFoundException fnfe) {
            Log.w("ManageApplications", "Error opening file for write operation : "
                    + configFile + " with exception : " + fnfe);
            return false;
        } finally {
            if (outStream != null) {
                // close the file
                try {
                    outStream.close();
                } catch (IOException ioe) {
                    Log.w("ManageApplications", "Failed closing file : " + configFile
                            + " with exception : " + ioe);
                    // A failed close makes the whole save report failure, even after every write
                    // succeeded.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return true if this {@link AppCache} has no entries
     */
    boolean isEmpty() {
        return this.entries.size() == 0;
    }

    /**
     * @return the package names of all entries
     */
    Set<String> getPackageNames() {
        // This is the live key view of entries, so removing from it removes entries.
        return this.entries.keySet();
    }

    /**
     * Load the entries from the cache file unless the cache is disabled. On
     * any failure the entries are cleared.
     */
    void loadFromFile() {
        final SharedPreferences prefs = this.owner.getSharedPreferences(
                "ManageAppsInfo.prefs", Context.MODE_PRIVATE);
        // The flag defaults to true, so nothing is read until a save or load has cleared it.
        final boolean disabled = prefs.getBoolean("disableCache", true);
        if (disabled) {
            Log.w("ManageApplications", "Cache has been disabled");
        }
        // keep the cache disabled while it is being read
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("disableCache", true);
        editor.commit();
        if (disabled) {
            return;
        }
        final File configFile = new File(this.owner.getFilesDir(),
                "ManageAppsInfo.txt");
        if (configFile.exists()) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(configFile);
            } catch (FileNotFoundException fnfe) {
                Log.w("ManageApplications", "Error opening file for read operation : "
                        + configFile + " with exception " + fnfe);
            }
            if (inStream != null) {
                boolean failed = false;
                try {
                    final byte[] buffer = new byte[1024];
                    final byte[] sizeBytes = new byte[2];
                    // Old entries are dropped before any record is parsed.
                    this.entries.clear();
                    while (inStream.available() > 0) {
                        // each entry is prefixed with its size in two bytes
                        inStream.read(sizeBytes, 0, 2);
                        // The high byte comes first, so 0x01, 0x2C gives 300.
                        final int size = (sizeBytes[0] & 0xFF) << 8 | (sizeBytes[1] & 0xFF);
                        // A zero size, or one above 1024, fails the whole file.
                        if (size <= 0 || size > buffer.length) {
                            failed = true;
                            break;
                        }
                        inStream.read(buffer, 0, size);
                        final String[] fields = new String(buffer, 0, size).split(",", 4);
                        // A record needs four comma-separated fields. The label is taken from the
                        // fourth, commas and all.
                        if (fields.length < 4) {
                            failed = true;
                            break;
                        }
                        // the second field has to be a number
                        try {
                            Long.parseLong(fields[1]);
                        } catch (NumberFormatException nfe) {
                            failed = true;
                            break;
                        }
                        final AppEntry entry = new AppEntry(fields[0], -1, fields[3]);
                        this.entries.put(entry.packageName, entry);
                    }
                } catch (IOException ioe) {
                    Log.w("ManageApplications", "Failed reading from file : "
                            + configFile + " with exception : " + ioe);
                    failed = true;
                } finally {
                    try {
                        inStream.close();
                    } catch (IOException ioe) {
                        Log.w("ManageApplications", "Failed to close file "
                                + configFile + " with exception : " + ioe);
                        failed = true;
                    }
                    // Any failure discards everything read, so a partial cache is never kept.
                    if (failed) {
                        Log.i("ManageApplications",
                                "Failed to load cache. Not using cache for now.");
                        this.entries.clear();
                    }
                }
            }
        }
        // This is also reached when the file does not exist, and re-enables the cache.
        editor.putBoolean("disableCache", false);
        editor.commit();
    }

    /**
     * Save the entries to the cache file and clear them. The cache stays
     * disabled if the file could not be written.
     */
    void saveAndClear() {
        final SharedPreferences.Editor editor = this.owner.getSharedPreferences(
                "ManageAppsInfo.prefs", Context.MODE_PRIVATE).edit();
        // The cache stays disabled while writing, so a failed or interrupted save leaves the file
        // unused on the next load.
        editor.putBoolean("disableCache", true);
        editor.commit();
        final boolean saved = saveToFile();
        // Entries are cleared whether or not the save succeeded.
        this.entries.clear();
        if (saved) {
            editor.putBoolean("disableCache", false);
            editor.commit();
        }
    }

    /**
     * Add an entry to this {@link AppCache}.
     * 
     * @param entry
     *            {@link AppEntry} to add
     */
    public final void addEntry(AppEntry entry) {
        // Null entries and null package names are ignored. An entry with the same package replaces
        // the old one.
        if (entry != null && entry.packageName != null) {
            this.entries.put(entry.packageName, entry);
        }
    }

    /**
     * Remove an entry for a given package name from this {@link AppCache}.
     * 
     * @param packageName
     *            package name of the entry to removed
     */
    public final void removeEntry(String packageName) {
        if (packageName != null) {
            this.entries.remove(packageName);
        }
    }
}
