/*
 * Napster variant of the Rhapsody controller, changing only the source type, displayed name, icon,
 * title and the broadcast action that signals its player service connected.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.view.View;

import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker3.tablet.R;

class NapsterOptionView extends RhapsodyPlayerController
{
    public NapsterOptionView(Context context, View root)
    {
        super(context, root);
    }

    @Override
    public PlayerType getSourceType()
    {
        return PlayerType.NAPSTER;
    }

    @Override
    protected String getPlayerName()
    {
        return context.getResources().getString(R.string.napster);
    }

    @Override
    protected int getPlayerId()
    {
        return R.drawable.napster;

    }

    @Override
    protected void refreshTitle()
    {
        setSourceTitle(getPlayerName());
    }

    @Override
    protected String getServiceAction()
    {
        // This action identifies the Napster player service's connection broadcast.
        return "com.samsung.rsmainserver.broadcast_player_service_connected_napster";
    }
}
