/*
 * Bridges static calls from a Unity script to an Android ad SDK by keeping one lazily created
 * plugin object that holds the activity, the SDK manager and the views it adds. Initialize must
 * run first: it stores the activity and then, on the UI thread, reads network IDs from a JSON
 * string, creates the manager and registers platforms with the key. Every later call posts its
 * work to the activity's UI thread and lays out banners, pop banners or reward-link icons over the
 * content view. SDK results come back through Handlers and are forwarded by name to the Unity
 * object set with setCallbackHandlerName.
 */
package com.rentanix.adlib.unity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;
import com.rentanix.adlib.AdlibRewardIconView;
import com.rentanix.adlib.AdlibRewardLink;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * One shared instance carries all state between the static entry points, so a view created in one
 * call is found and removed by another.
 */
public class AdlibPlugin {

	static AdlibPlugin instance;

	/**
	 * Created on first use; every entry point goes through here, so all of them read and write the
	 * same fields.
	 */
	public static AdlibPlugin instance() {
		if (instance == null) {
			instance = new AdlibPlugin();
		}

		return instance;
	}
	

	/**
	 * Set by Initialize; while it is null every entry point returns without doing anything, and
	 * dpToPx dereferences it without a check.
	 */
	Activity activity;
	/**
	 * Full-screen holder for reward-link icons, added to the content view on the first received
	 * icon and then kept and reused.
	 */
	RelativeLayout iconBack;
	AdlibRewardIconView iconView;
	/**
	 * Stays null until Initialize's UI-thread task has parsed the JSON, so most entry points do
	 * nothing before that task runs.
	 */
	AdlibManager manager = null;
	/**
	 * Non-null while a banner is shown; ShowBanner checks it so a second banner is not stacked on
	 * the first.
	 */
	private AdlibAdViewContainer avc = null;
	private LinearLayout layout = null;
	
	/**
	 * Name of the Unity object that receives every UnitySendMessage call made by the SDK Handlers.
	 */
	String callbackName = null;

	/**
	 * Each network ID keeps this empty default when its key is absent from the Initialize JSON.
	 */
	public String adamId = "";
	public String adamInterstitialId = "";
	public String adhubId = "";
	public String adhubInterstitialId = "";
	public String admobId = "";
	public String admobMedId = "";
	public String amazonId = "";
	public String caulyId = "";
	public String caulyInterstitialId = "";
	public String inmobiId = "";
	public String mezzoId = "";
	public String mmediaId = "";
	public String adpostId = "";
	public String tadId = "";
	public String uplusId = "";
	public String uplusInterstitialId = "";

	public String bannerSize = "";
	
	
	/**
	 * Expects a JSON object whose "ADLIB" entry is required and whose other entries are optional
	 * network IDs.
	 */
	public static void Initialize(Activity currActivity, String keysJson) {

		final AdlibPlugin plugin = AdlibPlugin.instance();
		// Assigned at once on the caller's thread, so later calls pass their activity check even
		// before the posted task below has created the manager.
		plugin.activity = currActivity;
		currActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject json;
				String adlibKey = null;
				
				// Without a readable "ADLIB" string the task returns here, leaving manager null
				// and all manager-gated calls inert.
				try {
					json= new JSONObject(keysJson);
					adlibKey = json.getString("ADLIB");
				} catch (Exception e) {
					return;
				}

				// Each optional key has its own try, so a missing one (getString throws) leaves
				// that field unchanged and the rest are still read.
				try {
					plugin.adamId = json.getString("ADAM"); 
				} catch (Exception e) {  }	
				try {
					plugin.adamInterstitialId = json.getString("ADAM_INTERSTITIAL"); 
				} catch (Exception e) {  }	
				try {
					plugin.admobId = json.getString("ADMOB"); 
				} catch (Exception e) {  }	
				try {
					plugin.caulyId = json.getString("CAULY"); 
				} catch (Exception e) {  }	
				try {
					plugin.caulyInterstitialId = json.getString("CAULY_INTERSTITIAL"); 
				} catch (Exception e) {  }	
				try {
					plugin.adpostId = json.getString("ADPOST"); 
				} catch (Exception e) {  }	
				try {
					plugin.inmobiId = json.getString("INMOBI"); 
				} catch (Exception e) {  }	
				try {
					plugin.admobMedId = json.getString("ADMOB_MEDIATION"); 
				} catch (Exception e) {  }	
				try {
					plugin.uplusId = json.getString("UPLUS"); 
				} catch (Exception e) {  }	
				try {
					plugin.uplusInterstitialId = json.getString("UPLUS_INTERSTITIAL"); 
				} catch (Exception e) {  }	
				try {
					plugin.tadId = json.getString("TAD"); 
				} catch (Exception e) {  }	
				try {
					plugin.adhubId = json.getString("ADHUB"); 
				} catch (Exception e) {  }	
				try {
					plugin.adhubInterstitialId = json.getString("ADHUB_INTERSTITIAL"); 
				} catch (Exception e) {  }	
				try {
					plugin.amazonId = json.getString("AMAZON"); 
				} catch (Exception e) {  }	
				try {
					plugin.mezzoId = json.getString("MEZZO"); 
				} catch (Exception e) {  }
				try {
					plugin.mmediaId = json.getString("MILLENNIAL_MEDIA"); 
				} catch (Exception e) {  }	
				
				// The manager is created and given the activity before initAds, which then binds
				// platforms and the key through AdlibConfig.
				plugin.manager = new AdlibManager();
				plugin.manager.onCreate(currActivity);
				AdlibPlugin.initAds(adlibKey);
			}
		});
	}
	

	/**
	 * Maps each platform name to the class the SDK is told to use for it, then hands over the key.
	 */
	private static void initAds(String adlibKey) {
		
	    AdlibConfig.getInstance().bindPlatform("ADAM", "com.rentanix.adlib.unity.ads.SubAdlibAdViewAdam");     
	    AdlibConfig.getInstance().bindPlatform("ADMOB", "com.rentanix.adlib.unity.ads.SubAdlibAdViewAdmob");   
	    AdlibConfig.getInstance().bindPlatform("CAULY", "com.rentanix.adlib.unity.ads.SubAdlibAdViewCauly");  
	    AdlibConfig.getInstance().bindPlatform("TAD", "com.rentanix.adlib.unity.ads.SubAdlibAdViewTAD");     
	    AdlibConfig.getInstance().bindPlatform("NAVER", "com.rentanix.adlib.unity.ads.SubAdlibAdViewNaverAdPost");   
	    AdlibConfig.getInstance().bindPlatform("SHALLWEAD", "com.rentanix.adlib.unity.ads.SubAdlibAdViewShallWeAd"); 
	    AdlibConfig.getInstance().bindPlatform("INMOBI", "com.rentanix.adlib.unity.ads.SubAdlibAdViewInmobi");   
	    AdlibConfig.getInstance().bindPlatform("MMEDIA", "com.rentanix.adlib.unity.ads.SubAdlibAdViewMMedia");   
	    AdlibConfig.getInstance().bindPlatform("MOBCLIX", "com.rentanix.adlib.unity.ads.SubAdlibAdViewMobclix");  
	    AdlibConfig.getInstance().bindPlatform("ADMOBECPM", "com.rentanix.adlib.unity.ads.SubAdlibAdViewAdmobECPM");
	    AdlibConfig.getInstance().bindPlatform("UPLUSAD", "com.rentanix.adlib.unity.ads.SubAdlibAdViewUPlusAD");
	    AdlibConfig.getInstance().bindPlatform("MEZZO", "com.rentanix.adlib.unity.ads.SubAdlibAdViewMezzo");
	    AdlibConfig.getInstance().bindPlatform("AMAZON", "com.rentanix.adlib.unity.ads.SubAdlibAdViewAmazon");
	    AdlibConfig.getInstance().bindPlatform("ADHUB", "com.rentanix.adlib.unity.ads.SubAdlibAdViewAdHub");

	    AdlibConfig.getInstance().setAdlibKey(adlibKey);

		
	}
	
	
	
	/**
	 * Only stores the name; SDK results that arrive before this is set are sent with a null object
	 * name.
	 */
	public static void setCallbackHandlerName(String name) {
		final AdlibPlugin plugin = AdlibPlugin.instance();
		plugin.callbackName = name;
	}
	

	public static void ShowBanner(final String size, final boolean positionAtTop, final int padding) {

		final AdlibPlugin plugin = AdlibPlugin.instance();
		if (plugin.activity != null) {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Repeated calls do nothing until HideBanner resets avc.
					if (plugin.manager != null && plugin.avc == null) {
						
						plugin.layout = new LinearLayout(plugin.activity);
						plugin.layout.setOrientation(LinearLayout.VERTICAL);
						plugin.layout.setGravity((positionAtTop?Gravity.TOP:Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL );
						// The padding is given in dp and converted; for example 10 dp at density
						// 2.0 becomes 20 px above a top banner or below a bottom one.
						if (positionAtTop) plugin.layout.setPadding(0, AdlibPlugin.dpToPx(padding), 0, 0);
						else
							plugin.layout.setPadding(0, 0, 0, AdlibPlugin.dpToPx(padding));
						// The layout fills the whole screen and relies on its gravity to place the
						// banner at the top or bottom edge.
						plugin.activity.addContentView(plugin.layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		
						plugin.avc = new AdlibAdViewContainer(plugin.activity);
						plugin.bannerSize = size;

						// "BANNER" stretches the container across the full width; any other size
						// string gives a fixed 320 by 50 dp box.
						if (size.equals("BANNER")) {
							plugin.avc.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdlibPlugin.dpToPx(50)));
						} else {
							plugin.avc.setLayoutParams(new LinearLayout.LayoutParams(AdlibPlugin.dpToPx(320), AdlibPlugin.dpToPx(50)));
						}

						
						plugin.layout.addView(plugin.avc);
						// Bound after it is placed in the layout, so the SDK fills a container
						// that is already in the view hierarchy.
						plugin.manager.bindAdsContainer(plugin.avc);
						
					}
				}
			});

		}
	}

	public static void HideBanner() {
		
		final AdlibPlugin plugin = AdlibPlugin.instance();
		if (plugin.activity != null) {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (plugin.manager != null) {
						
						// detach the banner layout from the content view it was added to
						if (plugin.layout != null && plugin.layout.getParent() instanceof ViewGroup) {
							((ViewGroup) plugin.layout.getParent()).removeView(plugin.layout);
						}
						plugin.manager.destroyAdsContainer();
						// Clearing avc lets the next ShowBanner build a fresh layout and
						// container.
						plugin.avc = null;
					}
				}
			});
		}

	}

	
	public static void LoadInterstitialAd() {

		final AdlibPlugin plugin = AdlibPlugin.instance();
		if (plugin.activity != null){
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (plugin.manager != null){
						plugin.manager.loadFullInterstitialAd(plugin.activity,new Handler(){
							
							@Override
							public void handleMessage(Message msg) {
								// Any exception here, including a cast failure on msg.obj, is
								// swallowed so the Handler never throws.
								try {
									// Code 1 forwards msg.obj as the ad payload string, 8526
									// reports failure and 8527 reports closing; any other code is
									// ignored.
									switch(msg.what)
									{
										case 1: 
												UnityPlayer.UnitySendMessage(plugin.callbackName, "OnReceivedInterstitialAd", (String)msg.obj);
												break;
										case 8526:
											UnityPlayer.UnitySendMessage(plugin.callbackName, "OnFailedToReceiveInterstitialAd", "");
											break;
										case 8527:
											UnityPlayer.UnitySendMessage(plugin.callbackName, "OnClosedInterstitialAd", "");
											break;
									}
								} catch(Exception e) {
									
								}
							}
						});
					}
				}
			});
		}

	}

	

	public static void ShowPopBanner(final String frameColor, final String btnColor, final boolean inAnim, final boolean outAnim, final String btnAlign, final int padding) {
		
		final AdlibPlugin plugin = AdlibPlugin.instance();
		if (plugin.activity != null) {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (plugin.manager != null) {

						// close button style codes of the SDK
						int bStyle = 21;
						// Any value other than "BLACK" keeps the default style code.
						if (btnColor.equals("BLACK")) bStyle = 22;
						
						// pop banner alignment codes of the SDK
						int align = 2;
						// Any value other than "TOP", "LEFT" or "RIGHT", such as "BOTTOM", keeps
						// the default alignment code.
						if (btnAlign.equals("TOP")) align = 1;
						else if (btnAlign.equals("LEFT")) align = 4;
						else if (btnAlign.equals("RIGHT")) align = 3;
						
						
						// Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a color
						// name it knows, and throws otherwise before any pop setting below is
						// applied.
						plugin.manager.setAdlibPopFrameColor(Color.parseColor(frameColor));
						plugin.manager.setAdlibPopCloseButtonStyle(bStyle);
						
						// Each flag picks code 12 when true and 11 when false, separately for the
						// in and out animation.
						plugin.manager.setAdlibPopAnimationType(inAnim ? 12 : 11, outAnim ? 12 : 11);
						// Unlike ShowBanner, padding is passed on without dp conversion.
						plugin.manager.showAdlibPop(plugin.activity,align, padding, new Handler () {
							@Override
							public void handleMessage(Message msg) {
								try {
									// Code 1 means received, -1 failed and 8626 closed; other
									// codes are ignored.
									switch(msg.what)
									{
										case 1: 
											UnityPlayer.UnitySendMessage(plugin.callbackName, "OnReceivedPopBanner", "");
											break;
										case -1:
											UnityPlayer.UnitySendMessage(plugin.callbackName, "OnFailedToReceivePopBanner", "");
											break;
										case 8626:
											UnityPlayer.UnitySendMessage(plugin.callbackName, "OnClosedPopBanner", "");
											break;	
									}		
								} catch (Exception e) {

								}
							}
						});
					}
				}
				});

		}
	}

	public static void HidePopBanner() {
		
		final AdlibPlugin plugin = AdlibPlugin.instance();
		if (plugin.activity != null) {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (plugin.manager != null) {
						plugin.manager.hideAdlibPop();
					}
				}
			});

		}
	}
	
	
	
	/**
	 * Does not check manager, so it works whenever the activity is set; the icon comes from
	 * AdlibRewardLink instead.
	 */
	public static void ShowRewardLink(final String rlinkId, final String align, final int x, final int y) {
		final AdlibPlugin plugin = AdlibPlugin.instance();
		if (plugin.activity != null) {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdlibRewardLink.getInstance().getRewardLinkInfo(plugin.activity,rlinkId,new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								// Only code 1, carrying the icon view in msg.obj, is handled;
								// other codes add nothing.
								switch(msg.what)
								{
									case 1:
										plugin.iconView = (AdlibRewardIconView)msg.obj;
										// Size comes from the icon in pixels, while x and y below
										// are dp margins from the chosen corner.
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(plugin.iconView.getWidthSize(), plugin.iconView.getHeightSize());
										// Any align value not matched below falls through to the
										// top-left corner.
										if (align.equals("RIGHT_TOP"))
										{
											params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
						                	params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
						                	params.rightMargin = dpToPx(x);
						                	params.topMargin = dpToPx(y);
										}
										else if (align.equals("LEFT_BOTTOM"))
										{
											params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
						                	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
						                	params.leftMargin = dpToPx(x);
						                	params.bottomMargin = dpToPx(y);
										}
										else if (align.equals("RIGHT_BOTTOM"))
										{
											params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
						                	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
						                	params.rightMargin = dpToPx(x);
						                	params.bottomMargin = dpToPx(y);
										}
										else
										{
											params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
						                	params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
						                	params.leftMargin = dpToPx(x);
						                	params.topMargin = dpToPx(y);
										}
										
										// Each successful call adds another icon to this holder;
										// iconView only tracks the most recent one.
										if (plugin.iconBack == null)
										{
											plugin.iconBack = new RelativeLayout(plugin.activity);
											plugin.activity.addContentView(plugin.iconBack,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
										}
										
										plugin.iconBack.addView(plugin.iconView, params);
										break;	
								}		
							} catch (Exception e) {
							}
						}
					});
				}
			});

		}

	}
	
	
	public static void HideRewardLink() {
		final AdlibPlugin plugin = AdlibPlugin.instance();
		if (plugin.activity != null) {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(plugin.iconBack != null)
					{
						// Removes every icon but leaves the holder attached, so the next
						// ShowRewardLink reuses it.
						plugin.iconBack.removeAllViews();
						plugin.iconView = null;
					}
				}
			});
			
		}
	}
	

	/**
	 * Forwards the host's pause to the manager; with no manager this does nothing.
	 */
	public static void Pause () {

		final AdlibPlugin plugin = AdlibPlugin.instance();
		if (plugin.activity != null) {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (plugin.manager != null) {
						plugin.manager.onPause();
					}
				}
			});
		}
	}


	/**
	 * Passes the stored activity so the manager resumes against the same activity it was created
	 * with.
	 */
	public static void Resume () {
		
		final AdlibPlugin plugin = AdlibPlugin.instance();
		if (plugin.activity != null) {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (plugin.manager != null) {
						plugin.manager.onResume(plugin.activity);
					}
				}
			});
		}
		
	}
	
	/**
	 * Must only run after Initialize has set the activity, because it reads the display density
	 * from it.
	 */
	public static int dpToPx(int dp) {
		
		AdlibPlugin plugin = AdlibPlugin.instance();
	    float density = plugin.activity.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to nearest; for example 50 dp at density 1.33
	    // gives 66.5 + 0.5 = 67 px.
	    return (int) (dp * density + 0.5f);
	
	}
	
	
	
}
