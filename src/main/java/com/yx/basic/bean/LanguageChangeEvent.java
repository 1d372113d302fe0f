package com.yx.basic.bean;

/**
 * Posted on the RxBus when the user picks another language (1 simplified, 2 traditional, 3 English).
 */
public class LanguageChangeEvent {

    private final int languageType;

    public LanguageChangeEvent(int languageType) {
        this.languageType = languageType;
    }

    public int getLanguageType() {
        return languageType;
    }
}
