// Stand-in for the ad mediation SDK's reward link icon: a plain square with the link's id on it.
package com.rentanix.adlib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdlibRewardIconView extends TextView {

	private final int size;

	public AdlibRewardIconView(Context context, String rlinkId) {
		super(context);
		size = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
		setText(rlinkId);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 120, 60));
	}

	public int getWidthSize() {
		return size;
	}

	public int getHeightSize() {
		return size;
	}
}
