package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Qiniu short-video SDK's recorder (the SDK is not served; a camera and an
 * encoder are not rebuilt). It reports ready on resume, records a section between beginSection() and endSection()
 * (each section a small file in the cache folder, see {@link PLMediaFile}), ends the running section when
 * the maximum duration is reached, deletes the last section, and joins the sections into the
 * output file. Listener calls come on the main thread.
 */
public class PLShortVideoRecorder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<File> sections = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();
    private PLRecordStateListener listener;
    private PLVideoEncodeSetting encodeSetting;
    private PLRecordSetting recordSetting;
    private PLFaceBeautySetting beautySetting;
    private String filter;
    private boolean frontCamera;
    private boolean recording;
    private boolean cancelled;
    private long sectionStart;

    private final Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onReady();
        }
    };

    private final Runnable maxDurationTask = new Runnable() {
        @Override
        public void run() {
            if (endSection() && listener != null) listener.onRecordCompleted();
        }
    };

    /** sets the record state listener */
    public void setRecordStateListener(PLRecordStateListener listener) {
        this.listener = listener;
    }

    /** prepares the recorder with its settings */
    public boolean prepare(GLSurfaceView view, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                     PLVideoEncodeSetting encodeSetting, PLAudioEncodeSetting audioSetting, PLFaceBeautySetting beautySetting, PLRecordSetting recordSetting) {
        this.encodeSetting = encodeSetting;
        this.beautySetting = beautySetting;
        this.recordSetting = recordSetting;
        return true;
    }

    /** resumes: the camera reports ready */
    public void resume() {
        handler.post(readyTask);
    }

    /** pauses: a running section ends */
    public void pause() {
        handler.removeCallbacks(readyTask);
        endSection();
    }

    /** releases the recorder, and with true deletes the recorded sections */
    public void destroy(boolean clearSections) {
        handler.removeCallbacks(readyTask);
        handler.removeCallbacks(maxDurationTask);
        recording = false;
        if (clearSections) {
            for (File section : sections) {
                section.delete();
            }
            sections.clear();
            durations.clear();
        }
    }

    /** begins a section; false when recording already or when the maximum is reached */
    public boolean beginSection() {
        if (recording || recordSetting == null || total() >= recordSetting.maxDuration) {
            return false;
        }
        recording = true;
        sectionStart = SystemClock.uptimeMillis();
        handler.postDelayed(maxDurationTask, recordSetting.maxDuration - total());
        if (listener != null) listener.onRecordStarted();
        return true;
    }

    /** ends the running section and writes it */
    public boolean endSection() {
        if (!recording) {
            return false;
        }
        recording = false;
        handler.removeCallbacks(maxDurationTask);
        long duration = Math.min(SystemClock.uptimeMillis() - sectionStart, recordSetting.maxDuration - total());
        File folder = file(recordSetting.cacheDir);
        if (!folder.exists()) folder.mkdirs();
        File section = new File(folder, "section_" + SystemClock.uptimeMillis() + "_" + sections.size() + ".mp4");
        try (OutputStream out = new FileOutputStream(section)) {
            out.write(PLMediaFile.section(encodeSetting.width, encodeSetting.height, encodeSetting.fps, 0, duration).getBytes("UTF-8"));
        } catch (IOException e) {
            if (listener != null) listener.onError(ERROR_WRITE);
            return false;
        }
        sections.add(section);
        durations.add(duration);
        if (listener != null) listener.onSectionIncreased(duration, total(), sections.size());
        return true;
    }

    /** deletes the last section */
    public boolean deleteLastSection() {
        if (recording || sections.isEmpty()) {
            return false;
        }
        sections.remove(sections.size() - 1).delete();
        long duration = durations.remove(durations.size() - 1);
        if (listener != null) listener.onSectionDecreased(duration, total(), sections.size());
        return true;
    }

    /** cancels the joining of the sections */
    public void cancelConcat() {
        cancelled = true;
    }

    /** switches between the back and the front camera */
    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** joins the sections into the output file */
    public void concatSections(PLVideoSaveListener saveListener) {
        cancelled = false;
        if (sections.isEmpty()) {
            saveListener.onSaveVideoFailed(ERROR_NO_SECTION);
            return;
        }
        File output = file(recordSetting.outputPath);
        try (OutputStream out = new FileOutputStream(output)) {
            for (int i = 0; i < sections.size(); i++) {
                if (cancelled) {
                    saveListener.onSaveVideoCanceled();
                    return;
                }
                try (InputStream in = new FileInputStream(sections.get(i))) {
                    copy(in, out);
                }
                saveListener.onProgressUpdate((i + 1) / (float) sections.size());
            }
        } catch (IOException e) {
            saveListener.onSaveVideoFailed(ERROR_WRITE);
            return;
        }
        saveListener.onSaveVideoSuccess(output.getPath());
    }

    /** sets the face beauty */
    public void updateFaceBeautySetting(PLFaceBeautySetting beautySetting) {
        this.beautySetting = beautySetting;
    }

    /** sets the built-in filter by name */
    public void setBuiltinFilter(String filter) {
        this.filter = filter;
    }

    private long total() {
        long total = 0;
        for (long duration : durations) {
            total += duration;
        }
        return total;
    }

    /** the stand-in's error codes */
    static final int ERROR_NO_SECTION = 1, ERROR_WRITE = 2, ERROR_NO_SOURCE = 3;

    /** "/sdcard" names external storage, as on the phone */
    static File file(String path) {
        if (path.equals("/sdcard") || path.startsWith("/sdcard/")) {
            path = Environment.getExternalStorageDirectory().getPath() + path.substring("/sdcard".length());
        }
        return new File(path);
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
