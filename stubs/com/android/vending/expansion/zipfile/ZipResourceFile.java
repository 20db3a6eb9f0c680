// Replacement for the expansion-file zip reader of Google Play's APK expansion library, which
// Maven Central does not serve: opens one OBB zip with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile mZip;

    public ZipResourceFile(String zipFileName) throws IOException {
        mZip = new ZipFile(zipFileName);
    }

    /** Returns null when the zip holds no entry of that path. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = mZip.getEntry(assetPath);
        return entry == null ? null : mZip.getInputStream(entry);
    }
}
