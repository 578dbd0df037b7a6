package com.ixravel.thecleaner.util;

import android.util.Log;

import com.batch.android.Batch;
import com.batch.android.BatchCodeListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;
import com.batch.android.Offer;
import com.ixravel.thecleaner.activity.BaseActivity;

/**
 * Grants a free theme through a redeemed Batch code
 */
public class FreeThemeUtils {

	private FreeThemeUtils() {
		// empty private constructor so no one will instantiate this class
	}

	/**
	 * Redeems the given code and, if the user is not premium and has no theme yet,
	 * grants the theme named by the offer's first feature.
	 */
	public static void giveFreeTheme(final BaseActivity baseActivity, String promoCode)
	{
		Log.i("TAG", "free theme called");
		Batch.Unlock.redeemCode(promoCode, new BatchCodeListener() {
			@Override
			public void onRedeemCodeSuccess(String promoCode, Offer offer) {
				Log.i("TAG", "free theme SUCCESS" + baseActivity.isPremium());

				if (!baseActivity.isPremium())
				{
					Log.i("TAG", "Passed is premuiem");
					// A free theme is granted only to non-premium users who own none of the five
					// themes.
					if (!baseActivity.hasATheme() && !baseActivity.hasCTheme() && !baseActivity.hasDTheme() && !baseActivity.hasFTheme() && !baseActivity.hasETheme()) {

						Log.i("TAG", "Passed has themes");
						// The offer reference must match exactly; other offers are redeemed but
						// grant nothing.
						if (offer.getOfferReference().equals("WILD_OFFER"))
						{
							Log.i("TAG", "Passed offer check: " + offer.getOfferReference());

							// Only the first feature of the offer is read; an unrecognised
							// reference grants no theme.
							String string = offer.getFeatures().get(0).getReference();
							switch(string) {
								case "ATHEME":
									Log.i("TAG", "AUTO CYBER GIVEN");
									baseActivity.setHasATheme(true);
									break;
								case "CTHEME":
									baseActivity.setHasCTheme(true);
									Log.i("TAG", "AUTO CTHeme GIVEN");
									break;
								case "DTHEME":
									baseActivity.setHasDTheme(true);
									Log.i("TAG", "AUTO Dtheme GIVEN");
									break;
								case "ETHEME":
									baseActivity.setHasETheme(true);
									Log.i("TAG", "AUTO Etheme GIVEN");
									break;
								case "FTHEME":
									baseActivity.setHasFTheme(true);
									Log.i("TAG", "AUTO ftheme GIVEN");
									break;
							}
						}
					} else
					{
						Log.i("TAG", "USER ALREADY HAS A THEME, NO FREE THEME");
					}
				}
			}

			@Override
			public void onRedeemCodeFailed(String promoCode, FailReason reason, CodeErrorInfo errorInfo) {
				Log.i("TAG", "free theme FAILURE: " + reason.toString());
			}

		});
	}

}
