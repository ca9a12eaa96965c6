/*
 * Plain holder for one hot-list row, filled by HotMusicTask from the song and artist keys.
 */
package task.u2ri6.lkn.task;

/**
 * One song of the hot music list.
 */
public class HotMusic {
	public String mSong;
	public String mArtist;
}
