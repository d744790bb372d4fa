// Stand-in for the ad mediation SDK's manager: no network and no ad networks. It answers from the key
// and the platforms bound in AdlibConfig with plain placeholder views, each naming the platform that
// serves it: a banner that turns to the next platform every few seconds, a full-screen interstitial
// that closes itself, and a pop with a close button. The pop animation types are kept, not played.
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AdlibManager {

	private static final long ROTATE_MS = 5000;
	private static final long CLOSE_MS = 5000;
	private static final int[] POP_GRAVITY = { Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
			Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.CENTER_VERTICAL };

	private final Handler main = new Handler(Looper.getMainLooper());
	private AdlibAdViewContainer container;
	private int turn;
	private int popFrameColor = Color.GRAY;
	private int popCloseButtonStyle = 21;
	private int popInAnimation = 11;
	private int popOutAnimation = 11;
	private View pop;
	private Handler popHandler;

	private final Runnable rotate = new Runnable() {
		@Override
		public void run() {
			container.removeAllViews();
			container.addView(placeholder(container.getContext(), nextPlatform(), Color.rgb(30, 60, 150), Color.WHITE));
			main.postDelayed(this, ROTATE_MS);
		}
	};

	public void onCreate(Activity activity) {
	}

	public void bindAdsContainer(AdlibAdViewContainer container) {
		this.container = container;
		startRotation();
	}

	public void destroyAdsContainer() {
		main.removeCallbacks(rotate);
		container = null;
	}

	public void onPause() {
		main.removeCallbacks(rotate);
	}

	public void onResume(Activity activity) {
		startRotation();
	}

	public void loadFullInterstitialAd(Activity activity, final Handler handler) {
		if (!AdlibConfig.getInstance().hasKey()) {
			handler.sendEmptyMessage(8526);
			return;
		}
		String platform = nextPlatform();
		final View ad = placeholder(activity, "INTERSTITIAL " + platform, Color.DKGRAY, Color.WHITE);
		activity.addContentView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		handler.obtainMessage(1, platform).sendToTarget();
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				remove(ad);
				handler.sendEmptyMessage(8527);
			}
		}, CLOSE_MS);
	}

	public void setAdlibPopFrameColor(int color) {
		popFrameColor = color;
	}

	public void setAdlibPopCloseButtonStyle(int style) {
		popCloseButtonStyle = style;
	}

	public void setAdlibPopAnimationType(int in, int out) {
		popInAnimation = in;
		popOutAnimation = out;
	}

	/** align: 1 top, 2 bottom, 3 right, 4 left; the pop sits on that edge at padding px, its close button on that side. */
	public void showAdlibPop(Activity activity, int align, int padding, Handler handler) {
		if (!AdlibConfig.getInstance().hasKey()) {
			handler.sendEmptyMessage(-1);
			return;
		}
		hideAdlibPop();
		float density = activity.getResources().getDisplayMetrics().density;
		LinearLayout frame = new LinearLayout(activity);
		frame.setOrientation(align <= 2 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		frame.setBackgroundColor(popFrameColor);
		frame.setPadding(6, 6, 6, 6);
		frame.addView(placeholder(activity, "POP " + nextPlatform(), Color.rgb(240, 160, 0), Color.BLACK),
				new LinearLayout.LayoutParams((int) (200 * density), (int) (160 * density)));
		Button close = new Button(activity);
		close.setText("CLOSE");
		close.setTextColor(popCloseButtonStyle == 22 ? Color.WHITE : Color.BLACK);
		close.setBackgroundColor(popCloseButtonStyle == 22 ? Color.BLACK : Color.WHITE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAdlibPop();
			}
		});
		frame.addView(close, align == 1 || align == 4 ? 0 : 1);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, POP_GRAVITY[align - 1]);
		params.setMargins(align == 4 ? padding : 0, align == 1 ? padding : 0, align == 3 ? padding : 0, align == 2 ? padding : 0);
		activity.addContentView(frame, params);
		pop = frame;
		popHandler = handler;
		handler.sendEmptyMessage(1);
	}

	public void hideAdlibPop() {
		if (pop != null) {
			remove(pop);
			pop = null;
			popHandler.sendEmptyMessage(8626);
		}
	}

	private void startRotation() {
		main.removeCallbacks(rotate);
		if (container != null && AdlibConfig.getInstance().hasKey()) {
			rotate.run();
		}
	}

	private String nextPlatform() {
		List<String> names = AdlibConfig.getInstance().platformNames();
		return names.isEmpty() ? "ADLIB" : names.get(turn++ % names.size());
	}

	private static TextView placeholder(Context context, String word, int background, int text) {
		TextView view = new TextView(context);
		view.setText(word);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(background);
		view.setTextColor(text);
		return view;
	}

	private static void remove(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
