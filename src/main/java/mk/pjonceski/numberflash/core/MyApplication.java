/*
 * Holds the app's two interstitial ads, the settings ad and the end-game ad, creating each on
 * first request and keeping it for the life of the application object. Each load call builds an ad
 * request with three registered test devices and hands it to the lazily created ad. Ad events are
 * relayed to at most one listener per ad, read when the event fires, so a listener can be set
 * before or after the ad exists. A failed load schedules another load sixty seconds later, and the
 * end-game ad also starts its next load as soon as it opens.
 */
package mk.pjonceski.numberflash.core;

import android.app.Application;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mk.pjonceski.numberflash.R;

public class MyApplication extends Application {

	private InterstitialAd settingsAd = null;
	private InterstitialAd endGameAd = null;

	/**
	 * One listener per ad; setting a new one replaces the old, and null stops the relaying while
	 * loads and retries carry on.
	 */
	private SettingsAdLoadedListener settingsAdListener = null;
	private EndGameAdListener endGameAdListener = null;

	/**
	 * Creates the settings ad on the first call only, with its unit id from string resources;
	 * later calls return the same instance, so the listener below is attached once.
	 */
	public InterstitialAd getSettingsAd() {
		if (settingsAd == null) {
			settingsAd = new InterstitialAd(this);
			settingsAd
					.setAdUnitId(getResources().getString(R.string.settings_ad_unit_id));

			settingsAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (settingsAdListener != null) {
						settingsAdListener.onSettingsAdLoaded();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// Every error callback, whatever the code, issues a fresh load request a
					// minute later, so an offline device does not request in a tight loop.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadSettingsAd();
						}
					}, 60000);
				}

				// The remaining settings-ad events are not relayed; only a successful load reaches
				// the listener.
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

			});
		}
		return settingsAd;
	}

	public void setEndGameAdListener(EndGameAdListener listener) {
		endGameAdListener = listener;
	}

	public void setSettingsAdListener(SettingsAdLoadedListener listener) {
		settingsAdListener = listener;
	}

	/**
	 * Goes through getSettingsAd, so calling this first is enough to create the ad; the retry in
	 * onAdFailedToLoad calls it again.
	 */
	public void loadSettingsAd() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("4E3E43A4B3753EE22157A8D038728C07")
				.addTestDevice("988B2584C682502AB29E686FE9F889DA").addTestDevice("BA647795FF889AA1D1DE6912F941D02B").build();
		getSettingsAd().loadAd(adRequest);
	}

	public InterstitialAd getEndGameAd() {
		if (endGameAd == null) {
			endGameAd = new InterstitialAd(this);
			endGameAd
					.setAdUnitId(getResources().getString(R.string.endGameInInterstitial_ad_unit_id));

			endGameAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (endGameAdListener != null) {
						endGameAdListener.onAdLoaded();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					if (endGameAdListener != null) {
						endGameAdListener.onAdFailedToLoad();
					}
					// Loads again a minute later, like the settings ad.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadEndGameAd();
						}
					}, 60000);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					if (endGameAdListener != null) {
						endGameAdListener.onAdLeftApplication();
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					if (endGameAdListener != null) {
						endGameAdListener.onAdOpened();
					}
					// Starts the next end-game load while this ad is open, rather than waiting for
					// onAdClosed.
					loadEndGameAd();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if (endGameAdListener != null) {
						endGameAdListener.onAdClosed();
					}
				}

			});
		}
		return endGameAd;
	}

	public void loadEndGameAd() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("4E3E43A4B3753EE22157A8D038728C07")
				.addTestDevice("988B2584C682502AB29E686FE9F889DA").addTestDevice("BA647795FF889AA1D1DE6912F941D02B").build();
		getEndGameAd().loadAd(adRequest);
	}

	public interface SettingsAdLoadedListener {
		public void onSettingsAdLoaded();
	}

	public interface EndGameAdListener {
		public void onAdLoaded();

		public void onAdOpened();

		public void onAdClosed();

		public void onAdFailedToLoad();

		public void onAdLeftApplication();
	}

}
