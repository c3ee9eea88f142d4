package com.samsung.roomspeaker.modes.controllers.services.common.playlist;

/**
 * Editing a playlist of a music service. The Deezer player keeps a field of this type but opens no
 * such dialog, so the class has no members.
 */
public class PlaylistEditDialog {
}
