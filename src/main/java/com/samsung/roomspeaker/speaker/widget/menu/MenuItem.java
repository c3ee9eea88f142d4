package com.samsung.roomspeaker.speaker.widget.menu;

/**
 * An action of a player's option menu, as the player's onMenuAction(MenuItem) hook hears it. The
 * callers use no member of it.
 */
public class MenuItem {
}
