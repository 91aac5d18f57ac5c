package com.gmail.albanywang2000.ToeicListeningPhotoCH1;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
