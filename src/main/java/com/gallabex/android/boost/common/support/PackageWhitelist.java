/*
 * Supplies a fixed set of Android package name strings written out as literals. Nothing is cached:
 * every call to getWhitelist allocates a new HashSet and fills it, so each caller owns its result
 * and may change it without affecting any other call, at the cost of rebuilding the set each time.
 */
package com.gallabex.android.boost.common.support;

import java.util.HashSet;
import java.util.Set;

public class PackageWhitelist {
	
	/**
	 * Returns a new mutable set on each call; contains on the result matches whole strings exactly
	 * and case-sensitively, so a name that differs in any character is not found.
	 */
	public static Set<String> getWhitelist() {
		// A HashSet keeps no insertion order, so iterating the result yields the names in an
		// unspecified order, even though the literals below are written in ascending character
		// order.
		Set<String> result = new HashSet<String>();
		// The method reads nothing else, so adding or removing a line here is the only way to
		// change what the set contains.
		result.add("cn.ledongli.ldl");
		result.add("co.vine.android");
		result.add("com.adamrocker.android.input.simeji");
		result.add("com.alarmclock.xtreme");
		// The set holds no wildcards or prefixes, so each package must appear by its full name;
		// for example, com.android.providers.contacts is its own entry, separate from
		// com.android.contacts.
		result.add("com.android.bluetooth");
		result.add("com.android.contacts");
		result.add("com.android.incallui");
		result.add("com.android.keyguard");
		result.add("com.android.mms");
		result.add("com.android.nfc");
		result.add("com.android.providers.applications");
		result.add("com.android.providers.contacts");
		result.add("com.android.providers.telephony");
		result.add("com.android.providers.userdictionary");
		result.add("com.android.systemui");
		result.add("com.apusapps.launcher");
		result.add("com.baidu.input_mi");
		result.add("com.bel.android.dspmanager");
		result.add("com.bumptech.bumpga");
		result.add("com.campmobile.launcher");
		result.add("com.celltick.lockscreen");
		// Theme variants are listed as separate entries because only complete names match.
		result.add("com.celltick.lockscreen.theme.teXet_blue");
		result.add("com.celltick.lockscreen.theme.teXet_white");
		result.add("com.chainton.danke.reminder");
		result.add("com.clocktalent");
		result.add("com.dianxinos.clock");
		result.add("com.discovercircle10");
		result.add("com.elinasoft.alarmclock");
		result.add("com.enflick.android.TextNow");
		result.add("com.facebook.katana");
		result.add("com.facebook.orca");
		result.add("com.gau.go.launcherex");
		result.add("com.gau.go.launcherex.gowidget.weatherwidget");
		result.add("com.gau.go.toucherpro");
		result.add("com.gau.go.touchhelperex");
		result.add("com.gau.go.weatherex.theme.gowidget.blacktransparentskin");
		result.add("com.getup.activity");
		result.add("com.glidetalk.glideapp");
		result.add("com.gogii.textplus");
		result.add("com.google.android.apps.googlevoice");
		result.add("com.google.android.apps.plus");
		result.add("com.google.android.backup");
		result.add("com.google.android.gms");
		result.add("com.google.android.gsf");
		result.add("com.google.android.gsf.login");
		result.add("com.google.android.inputmethod.pinyin");
		result.add("com.google.android.location");
		result.add("com.google.android.syncadapters.bookmarks");
		result.add("com.google.android.syncadapters.contacts");
		result.add("com.google.android.talk");
		result.add("com.google.process.gapps");
		result.add("com.groupme.android");
		result.add("com.handcent.nextsms");
		result.add("com.handmark.tweetcaster");
		result.add("com.hezhilong.clock");
		result.add("com.htc.Weather");
		result.add("com.htc.contacts");
		result.add("com.htc.provider.settings");
		result.add("com.huawei.android.totemweather");
		result.add("com.huawei.android.totemweather ");
		result.add("com.ijinshan.duba");
		result.add("com.jb.gosms");
		result.add("com.jbapps.contactpro");
		result.add("com.kakao.talk");
		result.add("com.keek");
		result.add("com.lewa.providers.mmsfavorite");
		result.add("com.lge.android.atservice");
		result.add("com.lge.clock");
		result.add("com.lge.drmservice");
		result.add("com.lge.keepscreenon");
		result.add("com.lge.mlt");
		result.add("com.lge.music");
		result.add("com.lge.sizechangable.email");
		result.add("com.lge.sizechangable.favoritecontacts");
		result.add("com.lge.sizechangable.memo");
		result.add("com.lge.sizechangable.weather");
		result.add("com.lge.systemservice");
		result.add("com.lge.task");
		result.add("com.lge.voicerecorder");
		result.add("com.lhs.speakclock");
		result.add("com.linkedin.android");
		result.add("com.littleinc.MessageMe");
		result.add("com.loudtalks");
		result.add("com.magicjack");
		result.add("com.maize.digitalClock");
		result.add("com.malangstudio.alarmmon");
		result.add("com.mediafriends.chime");
		result.add("com.milink.service");
		result.add("com.miui.backup");
		result.add("com.miui.cloudbackup");
		result.add("com.miui.providers.weather");
		result.add("com.miui.sdk");
		result.add("com.miui.voip");
		result.add("com.miui.yellowpage");
		result.add("com.moji.mjweather");
		result.add("com.moji.mjweather ");
		result.add("com.mrnumber.blocker");
		result.add("com.myyearbook.m");
		result.add("com.nextdev.alarm");
		result.add("com.nixpa.kik.video");
		
		// The filled set is returned as is, not wrapped as unmodifiable, so callers may add to it
		// or remove from it.
		return result;
	}
	
}
