package com.samsung.roomspeaker.player.radio;

import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.SpeakerStandIn;

/**
 * Each station player with a speaker that has nothing to play: the speaker answers the track
 * request ng and the player shows the speaker's message.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationPlayerErrorsTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> sources() {
		return Arrays.asList(new Object[][] {{"tunein"}, {"pandora"}, {"eight_tracks"}, {"i_heart"}, {"siriusxm"}});
	}

	private final String source;

	public StationPlayerErrorsTest(String source) {
		this.source = source;
	}

	@Test
	public void nothingToPlayShowsTheSpeakersMessage() throws Exception {
		SpeakerStandIn speaker = AppHarness.speaker("Kitchen", source, 0);
		try {
			AppHarness.start(speaker);
			Wait.until(() -> "nothing to play".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppHarness.stop();
			speaker.stop();
		}
	}
}
