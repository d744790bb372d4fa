/*
 * Tests AdlibPlugin's static calls under Robolectric, with UnityPlayer and the ad classes taken
 * from the stubs folder. Each test starts from a fresh activity and a cleared plugin instance,
 * then makes calls the way a game's script would. It advances the main looper through sent(), so
 * posted and delayed work runs, and then checks two things: the views added to the content frame
 * and the lines UnityPlayer logs under the tag Unity. Expected pixel sizes are dp values times
 * 1.5.
 */
package com.rentanix.adlib.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Runs at hdpi (robolectric.properties): 1 dp is 1.5 px.
@RunWith(RobolectricTestRunner.class)
public class AdlibPluginTest {

	/**
	 * The non-empty ADLIB value makes AdlibConfig.hasKey true; every test that needs working ads
	 * uses this string.
	 */
	private static final String KEYS = "{\"ADLIB\":\"key\",\"ADMOB\":\"admob-1\",\"MILLENNIAL_MEDIA\":\"mm-1\"}";

	private Activity activity;
	private ViewGroup content;

	@Before
	public void setUp() {
		// The plugin instance is static, so it is cleared here to stop one test's manager and ids
		// from reaching the next.
		AdlibPlugin.instance = null;
		activity = Robolectric.setupActivity(Activity.class);
		content = activity.findViewById(android.R.id.content);
		// The receiver name is set before Initialize, so every message reads "Game.Method(arg)".
		AdlibPlugin.setCallbackHandlerName("Game");
	}

	/**
	 * The list holds every Unity line logged since the test began, not only the new ones, so an
	 * index such as get(1) counts from the test's start.
	 */
	private List<String> sent(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
		return messages;
	}

	private View lastView() {
		return content.getChildAt(content.getChildCount() - 1);
	}

	/**
	 * idle() first runs work already posted. The chain is the banner layout added last, then its
	 * first child (the banner container), then the TextView placeholder that names the serving
	 * platform.
	 */
	private String bannerWord() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ((ViewGroup) ((ViewGroup) lastView()).getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void initializeReadsKeysBindsPlatformsAndSetsKey() {
		AdlibPlugin.Initialize(activity, KEYS);
		AdlibPlugin plugin = AdlibPlugin.instance();
		assertEquals("admob-1", plugin.admobId);
		assertEquals("mm-1", plugin.mmediaId);
		assertEquals("", plugin.caulyId);
		AdlibPlugin.ShowBanner("BANNER", true, 0);
		// Binding the container runs the first rotation at once, so the first platform in binding
		// order is shown without any wait.
		assertEquals("ADAM", bannerWord());
	}

	@Test
	public void withoutAdlibKeyEveryCallDoesNothing() {
		AdlibPlugin.Initialize(activity, "{\"ADMOB\":\"admob-1\"}");
		AdlibPlugin.ShowBanner("BANNER", true, 0);
		AdlibPlugin.LoadInterstitialAd();
		AdlibPlugin.ShowPopBanner("#000000", "WHITE", false, false, "TOP", 0);
		// Without an ADLIB key no manager is made and no ids are read; ten seconds is past every
		// timer, and still nothing is sent.
		assertNull(AdlibPlugin.instance().manager);
		assertEquals("", AdlibPlugin.instance().admobId);
		assertEquals(0, content.getChildCount());
		assertEquals(0, sent(10).size());
	}

	@Test
	public void bannerSitsAtItsEdgeAndIgnoresASecondShowUntilHidden() {
		AdlibPlugin.Initialize(activity, KEYS);
		AdlibPlugin.ShowBanner("BANNER", false, 10);
		LinearLayout layout = (LinearLayout) lastView();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());
		// A margin of 10 dp becomes 15 px at a density of 1.5.
		assertEquals(15, layout.getPaddingBottom());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getChildAt(0).getLayoutParams().width);
		// 75 px is 50 dp; a BANNER fills the width.
		assertEquals(75, layout.getChildAt(0).getLayoutParams().height);
		AdlibPlugin.ShowBanner("BANNER", true, 0);
		// A second ShowBanner while one is shown adds nothing.
		assertEquals(1, content.getChildCount());
		AdlibPlugin.HideBanner();
		assertEquals(0, content.getChildCount());
		AdlibPlugin.ShowBanner("IAB", true, 4);
		layout = (LinearLayout) lastView();
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, layout.getGravity());
		assertEquals(6, layout.getPaddingTop());
		// An IAB banner has a fixed width: 480 px is 320 dp.
		assertEquals(480, layout.getChildAt(0).getLayoutParams().width);
		assertEquals(75, layout.getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void pauseStopsTheRotationAndResumeGoesOn() {
		AdlibPlugin.Initialize(activity, KEYS);
		AdlibPlugin.ShowBanner("BANNER", true, 0);
		assertEquals("ADAM", bannerWord());
		sent(6);
		assertEquals("ADMOB", bannerWord());
		// Pause removes the pending rotation, so the twenty seconds below leave the banner
		// unchanged.
		AdlibPlugin.Pause();
		sent(20);
		assertEquals("ADMOB", bannerWord());
		AdlibPlugin.Resume();
		sent(6);
		assertEquals("TAD", bannerWord());
	}

	@Test
	public void interstitialIsReceivedWithItsPlatformAndClosed() {
		AdlibPlugin.Initialize(activity, KEYS);
		AdlibPlugin.LoadInterstitialAd();
		// Handler messages are queued rather than delivered at once, so sent(0) has to idle before
		// the receive line appears.
		assertEquals("[Game.OnReceivedInterstitialAd(ADAM)]", sent(0).toString());
		assertEquals(1, content.getChildCount());
		// Six seconds passes the 5 s close timer, which removes the view and sends the close
		// message; index 1 skips the receive line.
		assertEquals("Game.OnClosedInterstitialAd()", sent(6).get(1));
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void emptyKeyFailsInterstitialAndPopToTheNamedReceiver() {
		AdlibPlugin.setCallbackHandlerName("Other");
		// An empty ADLIB key makes hasKey false, so AdlibManager answers the interstitial with
		// 8526 and the pop with -1. Both failures go to "Other".
		AdlibPlugin.Initialize(activity, "{\"ADLIB\":\"\"}");
		AdlibPlugin.LoadInterstitialAd();
		AdlibPlugin.ShowPopBanner("#000000", "WHITE", false, false, "TOP", 0);
		assertEquals("[Other.OnFailedToReceiveInterstitialAd(), Other.OnFailedToReceivePopBanner()]", sent(0).toString());
	}

	@Test
	public void popBannerIsReceivedWithItsSettingsAndClosed() {
		AdlibPlugin.Initialize(activity, KEYS);
		// "LEFT" is align 4, so the close button is inserted at index 0, ahead of the ad. "BLACK"
		// is expected to give the black-background close style.
		AdlibPlugin.ShowPopBanner("#FF0000", "BLACK", true, false, "LEFT", 5);
		assertEquals("[Game.OnReceivedPopBanner()]", sent(0).toString());
		ViewGroup pop = (ViewGroup) lastView();
		assertEquals(0xFFFF0000, ((ColorDrawable) pop.getBackground()).getColor());
		assertTrue(pop.getChildAt(0) instanceof Button);
		assertEquals(0xFF000000, ((ColorDrawable) pop.getChildAt(0).getBackground()).getColor());
		AdlibPlugin.HidePopBanner();
		// HidePopBanner removes the pop and sends 8626; index 1 skips the receive line.
		assertEquals("Game.OnClosedPopBanner()", sent(0).get(1));
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void rewardLinkIsPlacedByAlignAndRemoved() {
		AdlibPlugin.Initialize(activity, KEYS);
		// x and y are dp margins from the aligned edges: 10 and 20 give 15 and 30 px. The CENTER
		// call below is expected at top-left with 6 and 9 px.
		AdlibPlugin.ShowRewardLink("r1", "RIGHT_BOTTOM", 10, 20);
		AdlibPlugin.ShowRewardLink("r2", "CENTER", 4, 6);
		// The icon arrives in a queued message, so the looper must run before any icon is added.
		sent(0);
		RelativeLayout back = AdlibPlugin.instance().iconBack;
		assertEquals(2, back.getChildCount());
		RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) back.getChildAt(0).getLayoutParams();
		int[] rules = first.getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(15, first.rightMargin);
		assertEquals(30, first.bottomMargin);
		RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) back.getChildAt(1).getLayoutParams();
		rules = second.getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(6, second.leftMargin);
		assertEquals(9, second.topMargin);
		// Hiding empties iconBack but keeps it, and the next link reuses the same layout.
		AdlibPlugin.HideRewardLink();
		assertEquals(0, back.getChildCount());
		AdlibPlugin.ShowRewardLink("r3", "RIGHT_TOP", 0, 0);
		sent(0);
		assertEquals(1, back.getChildCount());
	}
}
