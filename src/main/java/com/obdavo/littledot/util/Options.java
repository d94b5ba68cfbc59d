package com.obdavo.littledot.util;

public class Options {
    /**
     * The number-sound arrays use this size: eleven clips, zero through ten.
     */
    public static final int LEVEL_ONE_TEN = 11;
    public static final int LEVEL_RANDOM = 12;

    public enum Language {
        ENGLISH, SPANISH, CANTONESE, MANDARIN, JAPANESE, KOREAN
    }

}
