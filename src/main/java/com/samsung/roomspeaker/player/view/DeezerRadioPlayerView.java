/*
 * Plays Deezer radio on top of the TuneIn player controller, overriding only what differs. The
 * like option is hidden and the queue button disabled, and next is the only control handled: it
 * calls onShow to disable the button, then sends playNext. A 20005 response is dropped and a 20005
 * event re-enables next with an error toast; other types go to the parent handlers.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker3.tablet.R;

class DeezerRadioPlayerView extends TuneInPlayerViewController {

	public DeezerRadioPlayerView(final Context ctx, final View root_view) {
		super(ctx, root_view);
        hideLikeOption();

	}

	@Override
	protected void initViews() {
		super.initViews();
        setQueueButtonEnabled(false);
		if (!isEqPanelVisible()) {
			showNextLayout();
		}
		else {
			applyNextLayout();
		}
   }
	
	@Override
	protected int getPlayerMode() {
		// Mode 1 while the EQ panel is shown and 0 otherwise.
		return isEqPanelVisible() ? 1 
				                  : 0;
	}
	private void hideLikeOption() {
        if (likeOption != null) {
            likeOption.setOnClickListener(null);
            likeOption.setVisibility(View.GONE);
        }
    }
	
	@Override
	protected void onControlClicked(final View view, final int command) {
		// Any other command is ignored and the parent handler is not called; next stays disabled
		// until a later onHide.
		if (command == R.id.player_next) {
			onShow();
			messageSender.playNext();
		}
	}
	
	@Override
	protected String getTagString() {
		return getClass().getSimpleName();
	}

	@Override
	protected String getServiceAction() {
		return "com.samsung.rsmainserver.broadcast_player_service_connected_deezer_radio";
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.DEEZER_RADIO;
	}

	@Override
	protected int getPlayerId() {
		return R.drawable.setting_list_icon_deezer;
	}

	@Override
	protected String getPlayerName() {
		return context.getResources().getString(R.string.deezer);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	public boolean isSeekSupported() {
		return true;
	}
	
	@Override
	public void onShow() {
		super.onShow();
		disableView(getNextButton());
	}
	
	@Override
	public void onHide() {
		super.onHide();
		enableView(getNextButton());
	}

    @Override
    protected void onPlayerResponse(final int type, final Bundle bundlePlayer) {
        switch(type) {
        // 20005 responses end here without reaching the parent handler.
        case 20005:
            break;
        default:
            super.onPlayerResponse(type, bundlePlayer);
            break;
        }
    }
	
	@Override
	protected void onPlayerEvent(final int type, final Bundle bundlePlayer) {
		final String errMsg = bundlePlayer.getString("error_message");
		final String errCode = bundlePlayer.getString("error_code");
		final String errText = CommonUtils.getErrorMessage(context, errMsg, errCode);
		switch(type) {
			case 20005:
				// onHide re-enables the next button that onShow disabled before the failed
				// playNext.
				onHide();
				showToast(errText);
				break;
			default:
				super.onPlayerEvent(type, bundlePlayer);
				break;
		}
	}
	
	@Override
	protected void showTrackInfo(final UicSongItem item) {
		setSongName(item.title);
		setArtistName(item.artist);
		// The album goes to the extra text line under title and artist.
		updateExtraText(item.album);
	}
	
}
