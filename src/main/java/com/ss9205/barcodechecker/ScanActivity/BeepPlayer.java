/*
 * Plays a short sound from one SoundPool that the whole process shares through static fields.
 * initBeepPlayer builds the pool and starts loading the sample, but only when no pool exists. play
 * does nothing until the load-complete callback sets the loaded flag. release frees the pool, so a
 * later init builds a new one.
 */
package com.ss9205.barcodechecker.ScanActivity;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.ss9205.barcodechecker.R;

public class BeepPlayer {
    private static final int SUCCESS = R.raw.zxing_beep;
    private static boolean isLoaded;
    private static SoundPool soundPool;
    private static int sampleId;

    /**
     * A call made while a pool already exists does nothing, so calling this from each onCreate
     * does not load the sample again.
     */
    public static void initBeepPlayer(Context context) {
        //만들어져있지 않은경우에만 만들어준다.
        if(soundPool == null){


            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(2)
                    .build();

            sampleId = soundPool.load(context,SUCCESS,1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    isLoaded = true;
                }
            });
            isLoaded = false;
        }
    }

    public static void play(){
        if(BeepPlayer.isLoaded){
            // Plays at volume 0.3 on the left and right channels, with priority 1, loop 0 so it
            // plays once, and rate 1.0 for normal speed.
            BeepPlayer.soundPool.play(
                    BeepPlayer.sampleId,
                    0.3f,0.3f,1,0,1.0f
            );
        }
    }

    public static void release(){
        if(soundPool!=null){
            soundPool.release();
            soundPool = null;
        }
    }
}
