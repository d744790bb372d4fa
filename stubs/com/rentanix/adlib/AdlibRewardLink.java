// Stand-in for the ad mediation SDK's reward link service: no network, an icon view for any id.
package com.rentanix.adlib;

import android.content.Context;
import android.os.Handler;

public class AdlibRewardLink {

	private static final AdlibRewardLink instance = new AdlibRewardLink();

	public static AdlibRewardLink getInstance() {
		return instance;
	}

	public void getRewardLinkInfo(Context context, String rlinkId, Handler handler) {
		if (rlinkId == null || rlinkId.length() == 0) {
			handler.sendEmptyMessage(-1);
		} else {
			handler.obtainMessage(1, new AdlibRewardIconView(context, rlinkId)).sendToTarget();
		}
	}
}
