package com.samsung.roomspeaker.common.player.model;

/**
 * Something a player can play and report as its current track.
 */
public interface PlayableItem {
}
