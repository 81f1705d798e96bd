/*
 * Reads a zip file entry by entry on a background thread and writes each entry under the target
 * folder at its own relative path. Folder entries only create directories, and file entries first
 * create their parent folders and then copy their bytes. An I/O error ends the whole run and is
 * only logged. The result is always null, so the caller gets no report of success or failure.
 */
package DownloadManager;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded zip archive into a folder, keeping the folders inside it, off the main
 * thread.
 */
public class Decompress extends AsyncTask<Void, Void, Void> {

    private final String zipFile;
    private final String location;

    public Decompress(Activity activity, String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File target = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries can come before any entry for their own folder, so the parent folders
                // are made here as well.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // zip.read returns -1 at the end of the current entry, not the whole archive,
                    // so this loop copies only this entry.
                    for (int read = zip.read(buffer); read > 0; read = zip.read(buffer)) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            // The remaining entries are skipped, and files already written stay on disk.
            Log.e("Decompress", "unzip " + zipFile + ": " + e);
        }
        return null;
    }
}
