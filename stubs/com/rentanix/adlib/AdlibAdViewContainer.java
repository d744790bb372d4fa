// Stand-in for the ad mediation SDK's banner container: a plain layout that AdlibManager fills.
package com.rentanix.adlib;

import android.content.Context;
import android.widget.FrameLayout;

public class AdlibAdViewContainer extends FrameLayout {

	public AdlibAdViewContainer(Context context) {
		super(context);
	}
}
