/*
 * Maps a chosen Options.Language to the app's raw audio clips and queues them in a caller-supplied
 * SoundPool, handing back the pool's sound ids either as one return value or by filling the
 * caller's array. Each loader follows one path: a switch on the language picks raw resource ids,
 * then each id goes to SoundPool.load with priority 1. The two array loaders check the array
 * length against Options constants before doing anything else, so a wrong-size array throws and
 * nothing is queued. The number loader fills eleven slots for zero to ten; the menu loader fills
 * twelve slots shifted down by one, with two level clips at the end.
 */
package com.obdavo.littledot.util;

import android.content.Context;
import android.media.SoundPool;

import com.obdavo.littledot.R;

public class SoundHelper {
    
    /**
     * Returns the SoundPool id of the clip that names the given language. A null language throws
     * NullPointerException at the switch, as Java does when switching on a null enum.
     */
    public static int loadLanguage(Context context, Options.Language language, SoundPool soundPool) {
        // Only a language with no case below leaves -1 here. In that case the method returns 0 and
        // never touches the pool.
        int soundId = -1;
        
        switch(language) {
            case ENGLISH:
                soundId = R.raw.english_language;
                break;
            case SPANISH:
                soundId = R.raw.spanish_language;
                break;
            case CANTONESE:
                soundId = R.raw.cantonese_language;
                break;
            case MANDARIN:
                soundId = R.raw.mandarin_language;
                break;
            case JAPANESE:
                soundId = R.raw.japanese_language;
                break;
            case KOREAN:
                soundId = R.raw.korean_language;
                break;
        }
        
        if(soundId == -1) {
            return 0;
        }
        // SoundPool.load queues the clip and returns at once; the returned id is the handle the
        // caller later passes to play.
        return soundPool.load(context, soundId, 1);
    }
    
    /**
     * Fills ids so that ids[n] is the pool id of the spoken number n, for n from 0 to 10. The
     * caller owns the array, and its previous contents are overwritten.
     */
    public static void loadNumbers(Context context, Options.Language language, SoundPool soundPool, int [] ids) {
        // LEVEL_ONE_TEN is 11, matching the eleven clips zero through ten. Checking first means a
        // null or wrong-size array throws before any clip is queued.
        if (ids == null || ids.length != Options.LEVEL_ONE_TEN) {
            throw new IllegalArgumentException("Sound ids array must be a size of " + Options.LEVEL_ONE_TEN);
        }
        
        // Holds raw resource ids, which the loop below turns into pool ids in the caller's array.
        int [] soundIds = new int[Options.LEVEL_ONE_TEN];
        
        switch(language) {
            // Every case uses the same layout: index n holds the resource for the number n.
            case ENGLISH:
                soundIds[0] = R.raw.english_0;
                soundIds[1] = R.raw.english_1;
                soundIds[2] = R.raw.english_2;
                soundIds[3] = R.raw.english_3;
                soundIds[4] = R.raw.english_4;
                soundIds[5] = R.raw.english_5;
                soundIds[6] = R.raw.english_6;
                soundIds[7] = R.raw.english_7;
                soundIds[8] = R.raw.english_8;
                soundIds[9] = R.raw.english_9;
                soundIds[10] = R.raw.english_10;
                break;
            case SPANISH:
                soundIds[0] = R.raw.spanish_0;
                soundIds[1] = R.raw.spanish_1;
                soundIds[2] = R.raw.spanish_2;
                soundIds[3] = R.raw.spanish_3;
                soundIds[4] = R.raw.spanish_4;
                soundIds[5] = R.raw.spanish_5;
                soundIds[6] = R.raw.spanish_6;
                soundIds[7] = R.raw.spanish_7;
                soundIds[8] = R.raw.spanish_8;
                soundIds[9] = R.raw.spanish_9;
                soundIds[10] = R.raw.spanish_10;
                break;
            case CANTONESE:
                soundIds[0] = R.raw.cantonese_0;
                soundIds[1] = R.raw.cantonese_1;
                soundIds[2] = R.raw.cantonese_2;
                soundIds[3] = R.raw.cantonese_3;
                soundIds[4] = R.raw.cantonese_4;
                soundIds[5] = R.raw.cantonese_5;
                soundIds[6] = R.raw.cantonese_6;
                soundIds[7] = R.raw.cantonese_7;
                soundIds[8] = R.raw.cantonese_8;
                soundIds[9] = R.raw.cantonese_9;
                soundIds[10] = R.raw.cantonese_10;
                break;
            case MANDARIN:
                soundIds[0] = R.raw.mandarin_0;
                soundIds[1] = R.raw.mandarin_1;
                soundIds[2] = R.raw.mandarin_2;
                soundIds[3] = R.raw.mandarin_3;
                soundIds[4] = R.raw.mandarin_4;
                soundIds[5] = R.raw.mandarin_5;
                soundIds[6] = R.raw.mandarin_6;
                soundIds[7] = R.raw.mandarin_7;
                soundIds[8] = R.raw.mandarin_8;
                soundIds[9] = R.raw.mandarin_9;
                soundIds[10] = R.raw.mandarin_10;
                break;
            case JAPANESE:
                soundIds[0] = R.raw.japanese_0;
                soundIds[1] = R.raw.japanese_1;
                soundIds[2] = R.raw.japanese_2;
                soundIds[3] = R.raw.japanese_3;
                soundIds[4] = R.raw.japanese_4;
                soundIds[5] = R.raw.japanese_5;
                soundIds[6] = R.raw.japanese_6;
                soundIds[7] = R.raw.japanese_7;
                soundIds[8] = R.raw.japanese_8;
                soundIds[9] = R.raw.japanese_9;
                soundIds[10] = R.raw.japanese_10;
                break;
            case KOREAN:
                soundIds[0] = R.raw.korean_0;
                soundIds[1] = R.raw.korean_1;
                soundIds[2] = R.raw.korean_2;
                soundIds[3] = R.raw.korean_3;
                soundIds[4] = R.raw.korean_4;
                soundIds[5] = R.raw.korean_5;
                soundIds[6] = R.raw.korean_6;
                soundIds[7] = R.raw.korean_7;
                soundIds[8] = R.raw.korean_8;
                soundIds[9] = R.raw.korean_9;
                soundIds[10] = R.raw.korean_10;
                break;
        }

        // Loads in index order, one load per slot, so the pool ids land in ids in the same 0 to 10
        // order.
        for(int i = 0; i < soundIds.length; i++) {
            ids[i] = soundPool.load(context, soundIds[i], 1);
        }
    }
    
    /**
     * Fills ids with twelve pool ids for a menu: slots 0 to 9 hold the numbers one to ten, slot 10
     * the one-to-ten clip and slot 11 the random clip.
     */
    public static void loadNumbersMenu(Context context, Options.Language language, SoundPool soundPool, int [] ids) {
        // LEVEL_RANDOM is 12, so the array must hold exactly twelve entries; null or any other
        // length throws before loading.
        if (ids == null || ids.length != Options.LEVEL_RANDOM) {
            throw new IllegalArgumentException("Sound ids array must be a size of " + Options.LEVEL_RANDOM);
        }
        
        int [] soundIds = new int[Options.LEVEL_RANDOM];
        
        switch(language) {
            // There is no zero clip here, so each number sits one slot lower than in loadNumbers;
            // for example english_5 goes to index 4.
            case ENGLISH:
                soundIds[0] = R.raw.english_1;
                soundIds[1] = R.raw.english_2;
                soundIds[2] = R.raw.english_3;
                soundIds[3] = R.raw.english_4;
                soundIds[4] = R.raw.english_5;
                soundIds[5] = R.raw.english_6;
                soundIds[6] = R.raw.english_7;
                soundIds[7] = R.raw.english_8;
                soundIds[8] = R.raw.english_9;
                soundIds[9] = R.raw.english_10;
                // Slot 10 is one below LEVEL_ONE_TEN (11) and slot 11 one below LEVEL_RANDOM (12),
                // so a choice value v from 1 to 12 finds its clip at index v - 1.
                soundIds[10] = R.raw.english_1_10;
                soundIds[11] = R.raw.english_random;
                break;
            case SPANISH:
                soundIds[0] = R.raw.spanish_1;
                soundIds[1] = R.raw.spanish_2;
                soundIds[2] = R.raw.spanish_3;
                soundIds[3] = R.raw.spanish_4;
                soundIds[4] = R.raw.spanish_5;
                soundIds[5] = R.raw.spanish_6;
                soundIds[6] = R.raw.spanish_7;
                soundIds[7] = R.raw.spanish_8;
                soundIds[8] = R.raw.spanish_9;
                soundIds[9] = R.raw.spanish_10;
                soundIds[10] = R.raw.spanish_1_10;
                soundIds[11] = R.raw.spanish_random;
                break;
            case CANTONESE:
                soundIds[0] = R.raw.cantonese_1;
                soundIds[1] = R.raw.cantonese_2;
                soundIds[2] = R.raw.cantonese_3;
                soundIds[3] = R.raw.cantonese_4;
                soundIds[4] = R.raw.cantonese_5;
                soundIds[5] = R.raw.cantonese_6;
                soundIds[6] = R.raw.cantonese_7;
                soundIds[7] = R.raw.cantonese_8;
                soundIds[8] = R.raw.cantonese_9;
                soundIds[9] = R.raw.cantonese_10;
                soundIds[10] = R.raw.cantonese_1_10;
                soundIds[11] = R.raw.cantonese_random;
                break;
            case MANDARIN:
                soundIds[0] = R.raw.mandarin_1;
                soundIds[1] = R.raw.mandarin_2;
                soundIds[2] = R.raw.mandarin_3;
                soundIds[3] = R.raw.mandarin_4;
                soundIds[4] = R.raw.mandarin_5;
                soundIds[5] = R.raw.mandarin_6;
                soundIds[6] = R.raw.mandarin_7;
                soundIds[7] = R.raw.mandarin_8;
                soundIds[8] = R.raw.mandarin_9;
                soundIds[9] = R.raw.mandarin_10;
                soundIds[10] = R.raw.mandarin_1_10;
                soundIds[11] = R.raw.mandarin_random;
                break;
            case JAPANESE:
                soundIds[0] = R.raw.japanese_1;
                soundIds[1] = R.raw.japanese_2;
                soundIds[2] = R.raw.japanese_3;
                soundIds[3] = R.raw.japanese_4;
                soundIds[4] = R.raw.japanese_5;
                soundIds[5] = R.raw.japanese_6;
                soundIds[6] = R.raw.japanese_7;
                soundIds[7] = R.raw.japanese_8;
                soundIds[8] = R.raw.japanese_9;
                soundIds[9] = R.raw.japanese_10;
                soundIds[10] = R.raw.japanese_1_10;
                soundIds[11] = R.raw.japanese_random;
                break;
            case KOREAN:
                soundIds[0] = R.raw.korean_1;
                soundIds[1] = R.raw.korean_2;
                soundIds[2] = R.raw.korean_3;
                soundIds[3] = R.raw.korean_4;
                soundIds[4] = R.raw.korean_5;
                soundIds[5] = R.raw.korean_6;
                soundIds[6] = R.raw.korean_7;
                soundIds[7] = R.raw.korean_8;
                soundIds[8] = R.raw.korean_9;
                soundIds[9] = R.raw.korean_10;
                soundIds[10] = R.raw.korean_1_10;
                soundIds[11] = R.raw.korean_random;
                break;
        }

        // Each call to load adds a new sample, so clips shared with loadNumbers get a separate
        // pool id when both methods are called.
        for(int i = 0; i < soundIds.length; i++) {
            ids[i] = soundPool.load(context, soundIds[i], 1);
        }
    }

}
