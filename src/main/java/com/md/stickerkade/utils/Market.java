package com.md.stickerkade.utils;

/**
 * The app stores a build is published in; BuildConfig.MARKET names one.
 */
public enum Market {
    PLAYSTORE, MYKET, CAFEBAZAAR, GALAXYSTORE, IRANAPPS
}
