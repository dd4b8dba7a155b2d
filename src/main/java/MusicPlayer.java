import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放: one song or the menu music, read from the resources and played through the phone's
 * media player. A player that fails or has closed simply stays silent.
 */
public class MusicPlayer {
	public Player player;

	/**
	 * @param loops how often it plays: -1 loops for ever, 1 plays once
	 */
	public MusicPlayer(String path, String mime, int loops, int unused) {
		// On any failure the player stays null or unprepared. Every later call catches its
		// exception, so the song is silent.
		try {
			InputStream in = getClass().getResourceAsStream(path);
			player = Manager.createPlayer(in, mime);
			player.realize();
			player.setLoopCount(loops);
			// Prefetching here means start does not first have to load the media.
			player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		try {
			// When construction failed, player is null and the exception is swallowed, so this
			// does nothing.
			player.start();
		} catch (Exception e) {
		}
	}

	public void play(int volume) {
		// The level is set before start, so the song begins at that volume.
		setVolume(volume);
		play();
	}

	public void start(int volume) {
		play(volume);
	}

	public void stop() {
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public void pause() {
		stop();
	}

	public void rewind() {
		try {
			player.setMediaTime(0);
		} catch (Exception e) {
		}
	}

	public void close() {
		// close is the only call without a try, so it must check for null itself.
		if (player != null) {
			player.close();
		}
	}

	/** volume 0..100; at 0 the song still runs, silently */
	public void setVolume(int volume) {
		try {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
		} catch (Exception e) {
		}
	}

	/** true only while the media plays */
	public boolean isPlaying() {
		// A null player counts as not playing.
		return player != null && player.getState() == Player.STARTED;
	}
}
