package com.rennenia.altimeter.enums;

/**
 * Declaration order fixes ordinal() values.
 */
public enum ScreenEnum {
    CHART,
    TRACKER_DATA,
    CHECKPOINTS,
    ANALOG
}
