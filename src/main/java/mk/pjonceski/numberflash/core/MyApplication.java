package mk.pjonceski.numberflash.core;

import android.app.Application;
import android.os.Handler;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import mk.pjonceski.numberflash.R;

/**
 * Holds the two ad objects at application scope so they outlive any single activity. Each is
 * created on first use and reused afterwards.
 */
public class MyApplication extends Application {

	private h settingsAd = null;
	private h endGameAd = null;

	private SettingsAdLoadedListener settingsAdListener = null;
	private EndGameAdListener endGameAdListener = null;

	/**
	 * Builds the settings ad only once, so the callback below is registered once. Later calls
	 * return the same instance.
	 */
	public h getSettingsAd() {
		if (settingsAd == null) {
			settingsAd = new h(this);
			settingsAd
					.a(getResources().getString(R.string.settings_ad_unit_id));

			settingsAd.a(new com.google.android.gms.ads.a_2() {

				@Override
				public void a() {
					super.a();
					// Only one settings listener is held at a time. Setting a new one replaces the
					// old, and null silences notifications.
					if (settingsAdListener != null) {
						settingsAdListener.onSettingsAdLoaded();
					}
				}

				@Override
				public void a(int errorCode) {
					super.a(errorCode);
					// Every error callback, whatever the code, issues a fresh load request a
					// minute later, so an offline device does not request in a tight loop.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadSettingsAd();
						}
					}, 60000);
				}

				@Override
				public void b() {
					super.b();
				}

				@Override
				public void c() {
					super.c();
				}

				@Override
				public void d() {
					super.d();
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

	public void loadSettingsAd() {
		// Both request builders pass the same three strings, so keep the two lists in step.
		c_2 adRequest = new c_2.a_2().b("4E954703822E848FF5C1AAD9731F31C7")
				.b("9869EF3FBBBE9EED20330EEE9595CA41").b("BAC03D3ADDD747C0DE644AF5F4BB9802").a();
		getSettingsAd().a(adRequest);
	}

	public h getEndGameAd() {
		if (endGameAd == null) {
			endGameAd = new h(this);
			endGameAd
					.a(getResources().getString(R.string.endGameInInterstitial_ad_unit_id));

			endGameAd.a(new com.google.android.gms.ads.a_2() {

				@Override
				public void a() {
					super.a();
					if (endGameAdListener != null) {
						endGameAdListener.onAdLoaded();
					}
				}

				@Override
				public void a(int errorCode) {
					super.a(errorCode);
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
				public void b() {
					super.b();
					if (endGameAdListener != null) {
						endGameAdListener.onAdLeftApplication();
					}
				}

				@Override
				public void c() {
					super.c();
					if (endGameAdListener != null) {
						endGameAdListener.onAdOpened();
					}
					// The listener hears about the open first. Then a new request goes out on the
					// same instance.
					loadEndGameAd();
				}

				@Override
				public void d() {
					super.d();
					if (endGameAdListener != null) {
						endGameAdListener.onAdClosed();
					}
				}

			});
		}
		return endGameAd;
	}

	public void loadEndGameAd() {
		c_2 adRequest = new c_2.a_2().b("4E954703822E848FF5C1AAD9731F31C7")
				.b("9869EF3FBBBE9EED20330EEE9595CA41").b("BAC03D3ADDD747C0DE644AF5F4BB9802").a();
		getEndGameAd().a(adRequest);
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
