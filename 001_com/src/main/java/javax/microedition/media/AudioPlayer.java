/*
 * Plays one temporary audio file through a MediaPlayer that realize creates on first use. The loop
 * and volume settings are kept in fields and applied on each start, and setLevel also pushes the
 * volume to a live player. close releases the player and marks the instance closed, so realize and
 * start then return at once. It also deletes the file that Manager.createPlayer wrote.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;

import javax.microedition.media.control.VolumeControl;

/**
 * Player over android.media.MediaPlayer. start, stop and close may be called in any state;
 * after close, start does nothing.
 */
final class AudioPlayer implements Player, VolumeControl {
	private final File file;
	private MediaPlayer player;
	private boolean looping;
	private float volume = 1;
	private boolean started;
	private boolean closed;

	AudioPlayer(final File file) {
		this.file = file;
	}

	@Override
	public void realize() throws MediaException {
		if (player != null || closed) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(file.getPath());
			player.prepare();
		} catch (final Exception e) {
			// A failure while creating, loading or preparing the player becomes a MediaException
			// carrying the original exception's text.
			throw new MediaException(e.toString());
		}
	}

	/**
	 * -1 loops forever; any other count plays once.
	 */
	@Override
	public void setLoopCount(final int count) {
		looping = count < 0;
	}

	@Override
	public Control getControl(final String controlType) {
		return controlType.endsWith("VolumeControl") ? this : null;
	}

	@Override
	public void start() throws MediaException {
		if (started || closed) {
			return;
		}
		realize();
		player.setLooping(looping);
		player.setVolume(volume, volume);
		player.start();
		started = true;
	}

	@Override
	public void stop() throws MediaException {
		if (started) {
			// Pauses rather than stops, so a later start resumes without preparing again.
			player.pause();
			started = false;
		}
	}

	@Override
	public void close() {
		if (player != null) {
			player.release();
			player = null;
		}
		started = false;
		closed = true;
		file.delete();
	}

	@Override
	public int setLevel(final int level) {
		// Level 50 gives volume 0.5 on both channels; the level is returned unchanged.
		volume = level / 100f;
		if (player != null) {
			player.setVolume(volume, volume);
		}
		return level;
	}
}
