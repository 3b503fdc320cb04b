package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Qiniu short-video SDK's transcoder (the SDK is not served; an encoder is not
 * rebuilt). It copies the source video (see {@link PLMediaFile}) to the destination with the output size
 * and rotation it is given.
 */
public class PLShortVideoTranscoder {
    private final String source;
    private final String destination;

    public PLShortVideoTranscoder(Context context, String source, String destination) {
        this.source = source;
        this.destination = destination;
    }

    /** transcodes to the given size, bitrate and rotation */
    public boolean transcode(int width, int height, int bitrate, int rotation, boolean reverse, PLVideoSaveListener listener) {
        File in = PLShortVideoRecorder.file(source);
        if (!in.exists()) {
            listener.onSaveVideoFailed(PLShortVideoRecorder.ERROR_NO_SOURCE);
            return false;
        }
        File out = PLShortVideoRecorder.file(destination);
        try (BufferedReader reader = new BufferedReader(new FileReader(in));
             OutputStream writer = new FileOutputStream(out)) {
            PLMediaFile info = new PLMediaFile(in.getPath());
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(" ");
                if (parts.length < 5) {
                    continue;
                }
                writer.write(PLMediaFile.section(width, height, info.getVideoFrameRate(), rotation, Long.parseLong(parts[4])).getBytes("UTF-8"));
            }
        } catch (IOException | NumberFormatException e) {
            listener.onSaveVideoFailed(PLShortVideoRecorder.ERROR_WRITE);
            return false;
        }
        listener.onProgressUpdate(1f);
        listener.onSaveVideoSuccess(out.getPath());
        return true;
    }
}
