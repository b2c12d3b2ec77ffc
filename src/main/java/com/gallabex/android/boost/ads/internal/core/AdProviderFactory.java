/*
 * Picks the loader for an ad source from two numeric codes: the format selects one of four
 * helpers, and the platform code inside that helper selects the loader, which is given the source.
 * Any unmatched pair yields null, so callers must handle a missing loader. Several platform codes
 * share one loader, and one platform can map to different loaders depending on the format.
 */
package com.gallabex.android.boost.ads.internal.core;

import com.google.android.gms.ads.AdSize;
import com.gallabex.android.boost.ads.internal.loader2.AdMobBannerLoader;
import com.gallabex.android.boost.ads.internal.loader2.AdMobInterstitialLoader;
import com.gallabex.android.boost.ads.internal.loader2.AdMobNativeExpressLoader;
import com.gallabex.android.boost.ads.internal.loader2.FacebookBannerLoader;
import com.gallabex.android.boost.ads.internal.loader2.FacebookInterstitialLoader;
import com.gallabex.android.boost.ads.internal.loader2.FacebookNativeLoader;
import com.gallabex.android.boost.ads.internal.core.loader.HouseNativeLoader;
import com.gallabex.android.boost.ads.internal.loader2.MoPubInterstitialLoader;
import com.gallabex.android.boost.ads.internal.loader2.MoPubNativeLoader;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdSource;

public class AdProviderFactory {

	public static AdRequest2 create(AdSource source) {

		// Only formats 1 to 4 have a helper; any other value falls through to null.
		switch (source.getFormat()) {
		case 1:
			return createType1(source);
		case 2:
			return createType2(source);
		case 3:
			return createType3(source);
		case 4:
			return createType4(source);
		}

		return null;
	}

	/**
	 * Platforms 11 and 13 have no case here, although other formats accept them, so for format 3
	 * they yield null.
	 */
	private static AdRequest2 createType3(AdSource source) {
		switch (source.getPlatform()) {
        case 2:
		case 8:
		case 12:
			return new FacebookNativeLoader(source);
		case 3:
		case 9:
			return new AdMobNativeExpressLoader(source);
		case 1:
			return new HouseNativeLoader(source);
		case 14:
			return new MoPubNativeLoader(source);
		}

		return null;
	}

	/**
	 * Platform 1 gets the same HouseNativeLoader as in createType3, so that loader serves both
	 * format 3 and format 4.
	 */
	private static AdRequest2 createType4(AdSource source) {
		switch (source.getPlatform()) {
		case 3:
		case 9:
		case 11:
			return new AdMobInterstitialLoader(source);
		case 2:
		case 8:
		case 12:
			return new FacebookInterstitialLoader(source);
		case 1:
			return new HouseNativeLoader(source);
		case 14:
			return new MoPubInterstitialLoader(source);
		}
		
		return null;
	}

	/**
	 * Accepts only platforms 11 and 13, and passes AdSize.BANNER to the two-argument constructor,
	 * unlike createType1.
	 */
	private static AdRequest2 createType2(AdSource source) {
		switch (source.getPlatform()) {
		case 11:
		case 13:
			return new AdMobBannerLoader(source, AdSize.BANNER);
		default:
			return null;
		}
	}

	/**
	 * Platforms 11 and 13 reach the one-argument AdMobBannerLoader constructor here, so the same
	 * source is built differently for format 1 and format 2.
	 */
	private static AdRequest2 createType1(AdSource source) {
		switch (source.getPlatform()) {
		case 3:
		case 9:
		case 11:
		case 13:
			return new AdMobBannerLoader(source);
        case 2:
		case 8:
		case 12:
			return new FacebookBannerLoader(source);
		default:
			return null;
		}
	}
}
