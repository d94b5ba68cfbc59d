package com.obdavo.littledot.util;

public class Options {
    /**
     * The level whose target goes from one to ten, one more each scene. The number-sound arrays
     * use the same value as their size: eleven clips, zero through ten.
     */
    public static final int LEVEL_ONE_TEN = 11;
    public static final int LEVEL_RANDOM = 12;

    public enum Language {
        ENGLISH, SPANISH, CANTONESE, MANDARIN, JAPANESE, KOREAN
    }

}
