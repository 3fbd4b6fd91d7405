/*
 * Pairs each playback mode with a fixed int code that getValue returns: 0 for the default mode and
 * 1 for music detail.
 */
package com.elmetec.student.bean;

/**
 * Description: 音频播放类型
 */
public enum MusicPlayType {
    PLAYTYPE_DEFAULT(0),            //非音频播放类型
    PLAYTYPE_MUSIC_DETAIL(1);       //音频播放类型

    private int value;

    MusicPlayType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
