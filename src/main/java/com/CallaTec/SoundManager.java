/*
 * Plays the app's bundled sounds through one shared instance. init runs once, guarded by the
 * isInit flag, and creates a SoundPool plus two parallel lists indexed by the same sound number:
 * raw resource ids, and the pool ids returned when loading them. playSound saves the music volume,
 * raises it to the maximum, then plays with a new MediaPlayer and falls back to the pool if that
 * throws. When a MediaPlayer finishes, the saved volume is restored and the player released.
 */
package com.CallaTec;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;

import java.util.ArrayList;

public class SoundManager {

	private SoundPool soundPool;	
	private ArrayList<Integer> soundIds;	
	private static SoundManager instance = null;
	private ArrayList<Integer> poolSoundIds;
	private boolean isInit = false;
	private MediaPlayer mPlayer;
	public Context contextForSound;
	public int currentVolume;
	
	protected SoundManager()
	{
	}

	/**
	 * Created lazily on the first call.
	 */
	public static SoundManager getInstance()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}

	public void init(Context context)
	{
		if (!isInit)
		{
			isInit = true;
			try
			{
				soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
				soundIds = new ArrayList<Integer>();
				soundIds.add(R.raw.car_0);
				
				poolSoundIds = new ArrayList<Integer>();
				// Runs once, for index 0, the only sound listed.
				for (int i = 0; i <= 0; i++)
				{
					// load returns a pool id, stored at the same index as its resource so one
					// sound number selects both.
					poolSoundIds.add(soundPool.load(context, soundIds.get(i), i + 1));
				}
			} catch (Exception e)
			{
				
			}
		}
	}
	
	public void playSound(Context context, int soundID) {
		// Stored first because the volume helpers reach the audio service through this context.
		contextForSound = context;
		setVolumeToMax();
		try {
			playWithMediaPlayer(context, soundID);
		} catch (Exception e) {
			try {
				playWithSoundPool(soundID);
			} catch (Exception e1) {}
		}
	}
	
	private void playWithSoundPool(int soundID) {
	    float rateSpeed = 1.0f;
	    soundPool.play(poolSoundIds.get(soundID), 1.0f, 1.0f, 0, 0, rateSpeed);
	}
	
	private void playWithMediaPlayer(Context context, int soundID) {
	    // Index 0 is the only valid number; any other throws here and again in the pool fallback,
	    // and both exceptions are swallowed.
	    int resid = soundIds.get(soundID);
	    mPlayer = MediaPlayer.create(context, resid);
	    mPlayer.setOnCompletionListener(new OnCompletionListener() {
	        public void onCompletion(MediaPlayer mp) {
	        	setCurrentVolume();
	        	mp.release();
	        }
	    });
	    if(!mPlayer.isPlaying()){
            mPlayer.start();
        }
	    
	}
	
	private void setVolumeToMax() {
		// The volume is read before it is raised so the completion listener can put it back.
		currentVolume = getCurrentVolume(); 
		AudioManager audioManager = (AudioManager) contextForSound.getSystemService(Context.AUDIO_SERVICE);
		int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,streamMaxVolume,0);
	}
	
	private int getCurrentVolume() {
		AudioManager audioManager = (AudioManager) contextForSound.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	private void setCurrentVolume() {
		AudioManager audioManager = (AudioManager) contextForSound.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume,0);
	}
}
