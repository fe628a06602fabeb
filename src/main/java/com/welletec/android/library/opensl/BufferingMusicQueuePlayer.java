/*
 * Plays a list of files as one queue through the OpenSL queue stream that the engine provides, and
 * tracks in Java which track is current. prepare unloads any previous queue, loads every file,
 * then gives the stream a StageChooser, which the stream's chooseNext callback asks for the next
 * index. Each chooser holds a generation ticket, and only the newest one advances currentIndex.
 * play, pause and setVolume forward to the stream, and the synchronized methods share the state,
 * the indexes and the loaded ids.
 */
package com.welletec.android.library.opensl;

import android.support.annotation.Keep;

import com.welletec.android.library.MusicInterface;
import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicStream;

public class BufferingMusicQueuePlayer {

	protected int[] loadedIds;
	protected float volume;

	// 0 = idle, 1 = playing, 2 = paused
	int state;

	int currentIndex;
	int lastIndex;

	/**
	 * Every new StageChooser increments this value, and only the chooser whose ticket equals it
	 * counts as current.
	 */
	private int generation;

	private MusicStream queuePlayer;
	private StageChooser stageCallback;

	public BufferingMusicQueuePlayer() {
		if (MusicInterface.engine instanceof OpenSLMusicPool) {
			queuePlayer = ((OpenSLMusicPool) MusicInterface.engine).createQueueInterface();
		} else {
			queuePlayer = null;
		}
	}

	class StageChooser implements MusicStream.PositionSource {

		int ticket;

		public StageChooser() {
			ticket = ++generation;
		}

		@Override
		public int getPosition() {
			int chosenIndex = 0;
			if (ticket == generation) {
				// generation matches, so we are still the "current" chooser
				if (currentIndex + 1 <= lastIndex) {
					currentIndex++;
				}
				chosenIndex = currentIndex;
			} else {
				// obsolete chooser, so just return stage 0
				chosenIndex = 0;
			}
			return chosenIndex;
		}
	}

	private void unloadAll() {

		// A fresh chooser makes callbacks still pending for the previous queue obsolete.
		stageCallback = new StageChooser();
		queuePlayer.stop();

		if (loadedIds != null) {
			for (int id : loadedIds) {
				queuePlayer.unload(id);
			}
		}
		loadedIds = null;
		state = 0;
	}

	@Keep
	public synchronized void release() {
		unloadAll();
	}

	@Keep
	public synchronized void prepare(String[] files, float volume, int startIndex) {

		unloadAll();

		this.volume = volume;
		// Both indexes at -1 mark an empty queue; with no files nothing is loaded and the stream
		// is not prepared.
		lastIndex = -1;
		currentIndex = -1;
		if (files.length > 0) {
			lastIndex = files.length - 1;
			currentIndex = startIndex;
			// An out-of-range start falls back to the last track, e.g. startIndex 7 with 3 files
			// gives 2.
			if (currentIndex > lastIndex || currentIndex < 0) {
				currentIndex = lastIndex;
			}
			loadedIds = new int[files.length];
			for (int i = 0; i < files.length; i++) {
				loadedIds[i] = queuePlayer.load(new MusicDataProxy(files[i]));
			}

			// Runs after every load, so the stream starts at currentIndex and asks the chooser
			// that unloadAll just created for the indexes that follow.
			queuePlayer.prepare(currentIndex, stageCallback);
			queuePlayer.setVolume(volume);
		}
	}

	@Keep
	public void setStageCap(int newCap) {

	}

	@Keep
	public void selectStage(int newStage) {

	}

	@Keep
	public synchronized void play() {
		// The state guard turns a repeated play into a no-op; prepare leaves state at 0, so the
		// first play reaches the stream.
		if (state != 1) {
			queuePlayer.play();
			state = 1;
		}
	}

	@Keep
	public synchronized void pause() {
		if (state != 2) {
			queuePlayer.pause();
			state = 2;
		}
	}

	@Keep
	public synchronized void setVolume(float level) {
		volume = level;
		queuePlayer.setVolume(volume);
	}
}
