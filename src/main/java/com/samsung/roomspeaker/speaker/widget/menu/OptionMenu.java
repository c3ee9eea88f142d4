package com.samsung.roomspeaker.speaker.widget.menu;

/**
 * An entry of a player's option menu, as the player's bindMenuItem(OptionMenu) hook takes it. The
 * callers use no member of it.
 */
public class OptionMenu {
}
