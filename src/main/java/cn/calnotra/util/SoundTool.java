/*
 * Plays short sounds from a SoundPool that a background thread fills: tones keyed by ids 0 to 9,
 * 11 and 12 and, when the contact cache holds fewer than 500 entries, piano samples keyed by the
 * numbers in their resource names. Until initInThread's worker publishes the pool through the
 * volatile field, play and playAlice return without sound. While that mode is on, playAlice steps
 * through the fixed Alice sequence, one entry per call, instead of playing the requested tone.
 */
package cn.calnotra.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.application.SimbaApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundTool {
    /**
     * Tone id to SoundPool sound ID; filled on the loader thread.
     */
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    /**
     * Set only after every load call has been queued; volatile so callers on other threads see the
     * finished pool.
     */
    private volatile SoundPool spool;
    /**
     * Playback order for playAlice; every value here has a sample loaded in initPianoSound.
     */
    private static final Integer [] Alice=new Integer[]{
        56,55,56,55,56,51,54,52,49,
        25,32,37,40,44,
        49,51,
        20,32,36,44,48,
        51,52,
        25,32,37,44};
    private static SoundTool instance = new SoundTool();
    /**
     * Re-decided on each initInThread call from the current contact count.
     */
    private boolean isAlice = true;

    /**
     * Entries still to play, consumed from the front.
     */
    private List<Integer> listAlice = new ArrayList<Integer>(Arrays.asList((Alice)));
    /**
     * Piano number to SoundPool sound ID.
     */
    private SparseIntArray hashKeySound = new SparseIntArray();
    private SoundTool() {
    }

    public synchronized static SoundTool getInstance() {
        return instance;
    }

    public void play(int id, float current) {
        // Reading the field once keeps the null check and the play calls on the same pool.
        SoundPool pool = spool;
        // Left and right volume both take current; priority 0, no loop, normal rate.
        if (pool != null && map.get(id) != null)
            pool.play(map.get(id), current, current, 0, 0, 1f);
    }

    public void playAlice(int id, float current) {
        SoundPool pool = spool;
        if (pool == null)
            return;
        // Uses the piano sequence when the mode is on, or when the id has no tone.
        if (map.get(id) == null || isAlice) {

            if (!listAlice.isEmpty()) {
                pool.play(hashKeySound.get(listAlice.get(0)), current, current, 0, 0, 1f);
                listAlice.remove(0);
            }else{
                // After 27 calls the list is empty; the next call refills it without sound, so one
                // cycle takes 28 calls.
                listAlice.addAll(Arrays.asList(Alice));
            }

        } else {
            pool.play(map.get(id), current, current, 0, 0, 1f);
        }

    }

    public void initInThread() {
        
        // Reads the contact cache at call time, so its size then decides whether piano samples
        // load.
        isAlice = LocalAllContactsCache.allContactSplits.size() < 500;
        
        new Thread() {
            public void run() {
                // At most 3 streams play at once.
                SoundPool pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
                initSound(SimbaApplication.mContext, pool, map);
                if(isAlice)
                    initPianoSound(SimbaApplication.mContext, pool);
                spool = pool;
            }
        }.start();
    }

    private void initSound(Context ctx, SoundPool spool,
            Map<Integer, Integer> map) {
        try {

            // SoundPool.load returns a sound ID at once and decodes in the background, so an early
            // play may stay silent.
            map.put(0, spool.load(ctx, R.raw.tone0, 1));
            map.put(1, spool.load(ctx, R.raw.tone1, 1));
            map.put(2, spool.load(ctx, R.raw.tone2, 1));
            map.put(3, spool.load(ctx, R.raw.tone3, 1));
            map.put(4, spool.load(ctx, R.raw.tone4, 1));
            map.put(5, spool.load(ctx, R.raw.tone5, 1));
            map.put(6, spool.load(ctx, R.raw.tone6, 1));
            map.put(7, spool.load(ctx, R.raw.tone7, 1));
            map.put(8, spool.load(ctx, R.raw.tone8, 1));
            map.put(9, spool.load(ctx, R.raw.tone9, 1));
            // Id 10 has no tone; 11 and 12 use the star and pound samples.
            map.put(11, spool.load(ctx, R.raw.tonestar, 1));
            map.put(12, spool.load(ctx, R.raw.tonepound, 1));

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    
    private void initPianoSound(Context ctx,SoundPool spool){
        try{
            hashKeySound.put(20, spool.load(ctx, R.raw.p_20, 1));
            hashKeySound.put(25, spool.load(ctx, R.raw.p_25, 1));
            hashKeySound.put(32, spool.load(ctx, R.raw.p_32, 1));
            hashKeySound.put(36, spool.load(ctx, R.raw.p_36, 1));
            hashKeySound.put(37, spool.load(ctx, R.raw.p_37, 1));
            hashKeySound.put(40, spool.load(ctx, R.raw.p_40, 1));
            hashKeySound.put(44, spool.load(ctx, R.raw.p_44, 1));
            hashKeySound.put(48, spool.load(ctx, R.raw.p_48, 1));
            hashKeySound.put(49, spool.load(ctx, R.raw.p_49, 1));
            hashKeySound.put(51, spool.load(ctx, R.raw.p_51, 1));
            hashKeySound.put(52, spool.load(ctx, R.raw.p_52, 1));
            hashKeySound.put(54, spool.load(ctx, R.raw.p_54, 1));
            hashKeySound.put(55, spool.load(ctx, R.raw.p_55, 1));
            hashKeySound.put(56, spool.load(ctx, R.raw.p_56, 1));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } 
    }
}
