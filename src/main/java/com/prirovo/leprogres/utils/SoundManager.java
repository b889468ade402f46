/*
 * Plays short sound effects through one shared SoundPool, looked up by Sounds keys. getInstance
 * builds the single instance, and initSounds loads the built-in clips once. playSound, stopSound
 * and unloadSound then work through the key-to-sound-ID map. cleanup releases the pool and clears
 * the singleton, so the next getInstance call builds a fresh manager.
 */
package com.prirovo.leprogres.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.prirovo.leprogres.R;

import java.util.HashMap;

public class SoundManager {
    private static final String TAG = "SoundManager";

    // SoundPool
    private SoundPool mSoundPool;
    /**
     * Maps each Sounds key to the ID that SoundPool.load returned; keys never loaded have no
     * entry.
     */
    private HashMap<Sounds, Integer> mSoundPoolMap;

    // AudioManager
    private AudioManager mAudioManager;
    // Context
    private Context mContext;
    private Sounds current_sound;
    private int current_stream;
    private boolean isInit;

    // SoundManager is singleton class
    private static SoundManager _instance;

    /**
     * Only the context of the first call is kept; later calls return the existing instance and
     * ignore their argument until cleanup resets it.
     */
    public static synchronized SoundManager getInstance(Context context) {
        if (_instance == null)
            _instance = new SoundManager(context);
        return _instance;
    }

    private SoundManager(Context theContext) {
        mContext = theContext;
        // The pool plays at most four streams at once on the music stream; the last argument is
        // the sample-rate quality.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<SoundManager.Sounds, Integer>();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

    }

    public void initSounds(Context theContext) {
        // The isInit flag makes repeated calls load nothing more; cleanup clears it again.
        if (!isInit){
            loadSounds();
            isInit = true;
        }
    }


    public enum Sounds {
        ARTICLE_TONE, NEWSOMETIC_LOGO, NEWSOMETIC_READTOME, NEWSOMETIC_RATE_AWESOME, NEWSOMETIC_RATE_GOOD, NEWSOMETIC_RATE_STINKS, NEWSOMETIC_PUZZLE_SHAKE, NEWSOMETIC_PUZZLE_COMPLETE
    }

    public void addSound(Sounds index, int SoundID) {
        mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
    }

    // load the sounds
    public void loadSounds() {
        mSoundPoolMap.put(Sounds.ARTICLE_TONE, mSoundPool.load(mContext, R.raw.article, 1));

        mSoundPoolMap.put(Sounds.NEWSOMETIC_LOGO, mSoundPool.load(mContext, R.raw.efx1, 1));
    }

    public void loadSound(Sounds index, int SoundID) {

        mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
    }

    // release SoundPool resources
    public void cleanup() {

        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        mSoundPoolMap.clear();
        mAudioManager.unloadSoundEffects();
        _instance = null;
        isInit=false;
    }

    public int playSound(Sounds index, float rate) {

        // With sound switched off in the preferences nothing plays, and -1 is returned instead of
        // a stream ID.
        if (!PrefrenceUtils.isSoundOn()) {
            return -1;
        } else {

            current_sound = index;
            float streamVolume = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // Volume is the music stream's current level as a fraction of its maximum; for
            // example, level 6 of 15 gives 0.4, used for both the left and right channels.
            streamVolume = streamVolume
                    / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Integer soundId = mSoundPoolMap.get(index);

            Log.v(TAG, "playing " + soundId);
            // Priority 1 and loop 0 play the sound once, and rate scales playback speed. The
            // stream ID is kept so stopSound() without an argument can stop the latest sound.
            int streamID = mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, rate);
            current_stream = streamID;

            return streamID;
        }
    }

    /**
     * @param id stream ID returned after playiSound will stop sound of correspoding stream
     */
    public void stopSound(int id) {
        if (mSoundPool != null && mSoundPoolMap != null){
            mSoundPool.stop(id);
        }
    }

    public void stopSound() {
        mSoundPool.stop(current_stream);
    }

    public void unloadSound(Sounds index) {
        try {
            if (mSoundPool == null || mSoundPoolMap == null)
                return;

            // A key that was never loaded gives a null map entry, and the exception from unboxing
            // it is caught and printed.
            mSoundPool.unload(mSoundPoolMap.get(index));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
