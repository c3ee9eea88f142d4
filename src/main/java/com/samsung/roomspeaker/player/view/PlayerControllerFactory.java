/*
 * Builds the player controller for a PlayerType. Each case creates its controller class with its
 * own freshly inflated player layout, and all share the same inflateLayout helper. A type without
 * a case gets null, because the switch has no default.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.samsung.roomspeaker.common.player.callback.PlayerController;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker3.tablet.R;

public class PlayerControllerFactory {

    /**
     * It inflates with a null parent, so the new view tree is not attached to any container. Each
     * call returns a separate tree, and no layout is shared between controllers.
     */
    private static View inflateLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.myphone_player, null);
    }


    /**
     * The caller must handle null, which is returned for any PlayerType not listed below. The
     * concrete controller is returned through the PlayerController interface.
     */
    public static PlayerController createPlayerView(Context context, PlayerType type) {
        // It is typed as the shared base class so every branch can assign to it. It stays null
        // when no case matches.
        BasePlayerViewController playerController = null;

        switch (type) {
            case USB:
                playerController = new UsbPlayerViewController(context, inflateLayout(context));
                break;
            case NO_SPEAKER:
                playerController = new EmptyPlayerView(context, inflateLayout(context));
                break;
            case PHONE:
                playerController = new PhonePlayerController(context, inflateLayout(context));
                break;
            case TUNE_IN:
                playerController = new TuneInPlayerViewController(context, inflateLayout(context));
                break;
            // The Pandora controller resets its session in its constructor, so it starts in the
            // loading state right after creation here.
            case PANDORA:
                playerController = new PandoraPlayerController(context, inflateLayout(context));
                break;
            case RHAPSODY:
                playerController = new RhapsodyPlayerController(context, inflateLayout(context));
                break;
            case AMAZON:
                playerController = new AmazonPlayerViewController(context, inflateLayout(context));
                break;
            case AMAZON_PRIME:
                playerController = new AmazonPrimePlayerView(context, inflateLayout(context));
                break;
            case DEEZER:
                playerController = new DeezerPlayerView(context, inflateLayout(context));
                break;
            case DEEZER_RADIO:
                playerController = new DeezerRadioPlayerView(context, inflateLayout(context));
                break;
            case NAPSTER:
                playerController = new NapsterOptionView(context, inflateLayout(context));
                break;
            case EIGHT_TRACKS:
                playerController = new EightTracksPlayerView(context, inflateLayout(context));
                break;
            case I_HEART:
                playerController = new IHeartPlayerPanel(context, inflateLayout(context));
                break;
            case JUKE:
                playerController = new JukeView(context, inflateLayout(context));
                break;
            case BUGS:
                playerController = new BugsPlayerController(context, inflateLayout(context));
                break;
            case SEVEN_DIGITAL:
                playerController = new SevenDigitalPlayerController(context, inflateLayout(context));
                break;
            case MURFIE:
                playerController = new MurfieOptionView(context, inflateLayout(context));
                break;

            case QOBUZ:
                playerController = new QobuzPlayerView(context, inflateLayout(context));
                break;
            case SPOTIFY:
                playerController = new SpotifyPlayerView(context, inflateLayout(context));
                break;
            case MELON:
                playerController = new MelonPlayerView(context, inflateLayout(context));
                break;
            case TIDAL:
                playerController = new TidalPlayerView(context, inflateLayout(context));
                break;
            case SIRIUSXM:
                playerController = new SiriusXmPlayerView(context, inflateLayout(context));
                break;
            case ANGHAMI:
                playerController = new AnghamiPlayerPanel(context, inflateLayout(context));
                break;
        }

        return playerController;
    }
}
