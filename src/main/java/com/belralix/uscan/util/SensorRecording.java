package com.belralix.uscan.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recorded data stream: its name and its frames of sensor values, saved as a serialized file.
 */
public class SensorRecording implements Serializable {

	private static final long serialVersionUID = 1L;

	private String recordingName;
	private ArrayList<RecordingFrame> recordingFrames = new ArrayList<RecordingFrame>();

	public String getRecordingName() {
		return recordingName;
	}

	public void setRecordingName(String recordingName) {
		this.recordingName = recordingName;
	}

	public ArrayList<RecordingFrame> getRecordingFrames() {
		return recordingFrames;
	}

	public RecordingFrame getRecordingFrameAt(int index) {
		return recordingFrames.get(index);
	}

	public void addRecordingFrame(RecordingFrame frame) {
		recordingFrames.add(frame);
	}
}
