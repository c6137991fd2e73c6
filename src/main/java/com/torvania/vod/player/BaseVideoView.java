/*
 * Defines the playback contract for a video view: choosing a video (optionally with a second
 * path), looping and track selection, transport controls, position and duration queries, and
 * listener setters typed as Object so each implementation decides the callback type.
 */
package com.torvania.vod.player;

public interface BaseVideoView {

	public void setVideoPath(String videoPath, boolean loop);
	/**
	 * Overload taking two path strings alongside the loop flag.
	 */
	public void setVideoPath(String videoPath, String audioPath, boolean loop);
	public void start() ;
	public void setLoop(boolean loop) ;
	public void setTrack(int track);
	public boolean isOk();
	public void pause();
	public long getDuration() ;
	public long getCurrentPosition() ;
	public void replay() ;
	public void setOnPlayLoadingListener(Object listener);
	public void setOnPlayProgressListener(Object listener);
	public void setOnPreparedListener(Object listener);
	public void setOnInfoListener(Object listener);
	public void setOnCompletionListener(Object listener);
	public void setOnErrorListener(Object listener);
	boolean isPlaying();
	void stop();
}
