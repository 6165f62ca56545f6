/*
 * Voice filters for audio. New values belong at the end, because moving one changes the engine
 * type it selects and breaks stored ordinals and the MusicFilterActivity titles.
 */
package com.rd.vecore.models;

/**
 * Audio (voice) filters. The ordinal is the engine's filter type and is parcelled, and
 * MusicFilterActivity's title array follows this order.
 */
public enum MusicFilterType {
    MUSIC_FILTER_NORMAL,
    MUSIC_FILTER_BOY,
    MUSIC_FILTER_GIRL,
    MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_REVERB,
    MUSIC_FILTER_ECHO,
    MUSIC_FILTER_ROOM,
    MUSIC_FILTER_DANCE,
    MUSIC_FILTER_KTV,
    MUSIC_FILTER_FACTORY,
    MUSIC_FILTER_ARENA,
    MUSIC_FILTER_ELECTRI
}
