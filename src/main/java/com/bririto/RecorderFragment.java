/*
 * Shows a timer and a toggle button; pressing the unchecked button builds a MediaRecorder writing
 * an AAC-in-MPEG-4 file named from the current time, pressing it again stops recording, puts the
 * path into the activity's own intent and finishes the activity. The button's checked state and
 * the non-null recorder field both mark a running recording. releaseRecorder is the one place that
 * stops the timer, unchecks the button and drops the recorder, and the prepare-failure, stop and
 * home paths all go through it. onHomePressed and onDestroy release whatever recorder is left.
 */
package com.bririto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Records audio into the folder given to newInstance (the app's cache folder when null). The
 * button starts a recording and stops it; the stopped recording is returned as RESULT_OK with its
 * path under "files". Home drops a running recording.
 */
public class RecorderFragment extends Fragment {

    private MediaRecorder recorder;
    private File file;
    private Chronometer timer;
    private CheckableImageView recordButton;

    /**
     * The folder travels in the arguments bundle, so it survives the fragment being recreated.
     */
    public static RecorderFragment newInstance(String folder) {
        RecorderFragment fragment = new RecorderFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recorder_fragment, container, false);
        timer = view.findViewById(R.id.recorder_timer);
        recordButton = view.findViewById(R.id.recorder_button);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means a recording is running, so the same button both starts and stops.
                if (recordButton.isChecked()) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        // Answered in RecorderActivity.onRequestPermissionsResult (request code 1, both granted).
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asks for both permissions in one request whenever either one is missing.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        return view;
    }

    private void startRecording() {
        String folder = getArguments().getString("folder");
        // A null folder argument falls back to the activity's cache directory.
        File dir = folder != null ? new File(folder) : getActivity().getCacheDir();
        dir.mkdirs();
        // The name is "record_" plus yyyyMMdd_HHmmss, so recordings started within the same second
        // share a name.
        file = new File(dir, "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then encoder and
        // output file, then prepare before start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            // On a failed prepare the recorder is released and the button stays unchecked, so the
            // next press tries a new recording.
            releaseRecorder();
            Toast.makeText(getActivity(), R.string.recorder_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        recorder.start();
        // Setting the base to now makes the chronometer count from zero for this recording.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        recordButton.setChecked(true);
    }

    private void stopRecording() {
        // stop finalises the file before release; releasing first would leave no readable
        // recording.
        recorder.stop();
        releaseRecorder();
        ArrayList<String> files = new ArrayList<>();
        files.add(file.getAbsolutePath());
        // The result reuses the activity's starting intent with a one-item "files" list added.
        Intent data = getActivity().getIntent();
        data.putStringArrayListExtra("files", files);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void releaseRecorder() {
        timer.stop();
        recordButton.setChecked(false);
        recorder.release();
        // Clearing the field is what tells onHomePressed and onDestroy that nothing is recording.
        recorder = null;
    }

    public void onHomePressed() {
        if (recorder != null) {
            releaseRecorder();
            // Released without stop, so the partial file is deleted and no result is set.
            file.delete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers a fragment destroyed mid-recording; the file is left in place here.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
