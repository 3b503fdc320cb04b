package com.qiniu.pili.droid.shortvideo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the Qiniu short-video SDK's media file reader (the SDK is not served). There is
 * no encoder here: a video written by the recorder stand-in is text, one line per recorded
 * section, "width height fps rotation durationMs". This reads the first line.
 */
public class PLMediaFile {
    private int width, height, fps, rotation;
    private long duration;

    public PLMediaFile(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(path)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(" ");
                if (parts.length < 5) {
                    continue;
                }
                if (width == 0) {
                    width = Integer.parseInt(parts[0]);
                    height = Integer.parseInt(parts[1]);
                    fps = Integer.parseInt(parts[2]);
                    rotation = Integer.parseInt(parts[3]);
                }
                duration += Long.parseLong(parts[4]);
            }
        } catch (IOException | NumberFormatException e) {
            // an unreadable file reports a size of 0
        }
    }

    /** the video width */
    public int getVideoWidth() {
        return width;
    }

    /** the video height */
    public int getVideoHeight() {
        return height;
    }

    /** the frame rate */
    public int getVideoFrameRate() {
        return fps;
    }

    int rotation() {
        return rotation;
    }

    long duration() {
        return duration;
    }

    static String section(int width, int height, int fps, int rotation, long duration) {
        return width + " " + height + " " + fps + " " + rotation + " " + duration + "\n";
    }
}
