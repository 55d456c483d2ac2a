/*
 * Plays short sounds through a SoundPool and system sound effects through AudioManager, at a
 * volume read from shared preferences. initSounds must be called first because it sets up the
 * context, the pool, the index map and the audio manager. addSound then registers resources under
 * caller-chosen indices, and playSound looks those indices up.
 */
package com.belderel.megame.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;

public class SoundManager {
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager  mAudioManager;
	private Context mContext;
	private float mSoundVolume;
	
	
	public void initSounds(Context theContext) { 
		 mContext = theContext;
		 // Allows up to four sounds to play at once on the music stream.
		 mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		 mSoundPoolMap = new HashMap<Integer, Integer>(); 
		 mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		 mAudioManager.loadSoundEffects();
		 updateVolume();
	} 

	 public void addSound(int Index,int SoundID)
	 {
		 // Maps the caller's index to the id that SoundPool returns, so playSound can find the
		 // sound by that index.
		 mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	 }
	 
	 public void playSound(int index) {
		 updateVolume();
		 // The index must first be registered with addSound, since unboxing a missing map entry
		 // throws.
		 mSoundPool.play(mSoundPoolMap.get(index), mSoundVolume, mSoundVolume, 1, 0, 1f);
	 }
	 
	 public void updateVolume(){
         SharedPreferences settings = mContext.getSharedPreferences("mekbPrefs", Context.MODE_PRIVATE);
         // With the default of 40 the cubic formula gives 64000 / 1000000 = 0.064.
         int temp_soundVolume = settings.getInt("ME_soundVolume", 40);
         // cubic volume curve: 100 maps to 1.0
         mSoundVolume = (float) (temp_soundVolume*temp_soundVolume*temp_soundVolume)/1000000;
	 }
	 
	 
	 public void playSoundEffectUpdatedVolume(int effectType){
		 updateVolume();
		 mAudioManager.playSoundEffect(effectType, mSoundVolume);
	 }
	 public void playSoundEffect(int effectType){
		 // Uses the volume from the last updateVolume call without reading the preferences again.
		 mAudioManager.playSoundEffect(effectType, mSoundVolume);
	 }
	 
 	void toastit(String typed){
 		Toast toast = Toast.makeText(mContext, typed, Toast.LENGTH_SHORT);
 		// Shows the message near the top of the screen, offset 150 pixels down.
 		toast.setGravity(Gravity.TOP, 0, 150);
 		toast.show();
 	}
}
