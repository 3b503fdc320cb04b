package com.quavifen.util;

import android.app.DownloadManager;
import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Hands a file that has been downloaded to the phone: it is added to the system's downloads, which
 * shows it with a notification from which the user opens it.
 */
public class FileDownloader {
    private Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    public void download(File file) {
        String name = file.getName();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.addCompletedDownload(name, name, true, mimeType == null ? "application/octet-stream" : mimeType,
                file.getAbsolutePath(), file.length(), true);
    }
}
