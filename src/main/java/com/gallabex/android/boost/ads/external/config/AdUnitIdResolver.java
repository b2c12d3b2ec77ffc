package com.gallabex.android.boost.ads.external.config;

import com.gallabex.android.boost.ads.internal.db.GgclBean;

/**
 * 广告代码仓库。
 * 根据位置、广告平台和模板大小等信息返回相应的广告代码。
 */
public class AdUnitIdResolver {
    /**
     * Partner ids follow AdStats.getNetworkName, and positions are scene ids from getSceneName.
     * Partners 0, 12 and 13 fall to default and return null. Every resolver except MoPub also
     * returns null for positions it does not list.
     */
    public static String getAdUnitId(GgclBean g) {
        String adUnitId = null;

        switch (g.partner) {
        case 1:
            adUnitId = getZiyouUnitId(g);
            break;
        case 2:
        	adUnitId = getFbUnitId(g);
        	break;
        case 3:
            adUnitId = getAdmobUnitId(g);
            break;
        case 8:
        	adUnitId = getFb2UnitId(g);
        	break;
        case 9:
        	adUnitId = getAdmob2UnitId(g);
        	break;
        case 11:
            adUnitId = getAdxUnitId(g);
            break;
        case 14:
            adUnitId = getMopubUnitId(g);
            break;
        default:
            break;
        }
        return adUnitId;
    }

	/**
	 * Covers every named position. Positions in one case group share an id, and 11 and 14 get the
	 * same id as the group above them.
	 */
	private static String getAdxUnitId(GgclBean g) {
        String adUnitId = null;

        switch (g.position) {
        case 1:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_1";
            break;
            
        case 3:
        case 20:
        case 21:
        case 22:
        case 23:
        case 40:
        case 42:
        case 44:
        case 46:
        case 2004:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_2";
            break;
        case 4:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_3";
            break;
        case 6:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_4";
            break;
        case 7:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_5";
            break;
        case 8:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_6";
            break;
        case 9:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_7";
            break;
        case 10:
        case 24:
        case 41:
        case 43:
        case 45:
        case 47:
        case 2003:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_8";
            break;
        case 11:
        case 14:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_8";
            break;
        case 12:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_9";
            break;
        case 13:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_10";
            break;
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
            adUnitId = "YOUR_ADX_AD_UNIT_ID_11";
            break;
        default:
            break;
        }
        return adUnitId;
    }

    /**
     * Never returns null. It chooses only by style and ignores position. Style 4 is the "int"
     * format in getFormatName.
     */
    private static String getMopubUnitId(GgclBean g) {
        String adUnitId = "";
        if (g.style == 4) {
            adUnitId = "YOUR_MOPUB_FULLPAGE_AD_UNIT_ID";
        } else {
            adUnitId = "YOUR_MOPUB_AD_UNIT_ID";
        }
        return adUnitId;
    }

    /**
     * Covers every named position, and both case groups assign the same value.
     */
    private static String getZiyouUnitId(GgclBean g) {
        String adUnitId = null;

        switch (g.position) {
        case 1:
        case 3:
        case 4:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 2003:
        case 2004:
            adUnitId = "";
            break;
        case 6:
        case 7:
        case 8:
        case 9:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
            adUnitId = "";
            break;
        default:
            break;
        }
        return adUnitId;
    }

    /**
     * Positions 40 to 47 have no case and return null.
     */
    private static String getAdmobUnitId(GgclBean g) {
        String adUnitId = null;

        switch (g.position) {
        case 1:
        	adUnitId = "";
        	break;
        case 3:
        case 20:
        case 21:
        case 22:
        case 23:
        case 2004:
        	adUnitId = "";
        	break;
        case 4:
        	adUnitId = "";
        	break;
        case 6:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        	adUnitId = "";
        	break;
        case 7:
        	adUnitId = "";
        	break;
        case 8:
        	adUnitId = "";
        	break;
        case 9:
        	adUnitId = "";
        	break;
        case 10:
        case 11:
        case 12:
        case 14:
        case 24:
        case 2003:
        	adUnitId = "";
        	break;
        case 13:
        	adUnitId = "";
        	break;
        default:
            break;
        }

        return adUnitId;
    }

    /**
     * Returns null for positions 22, 28 to 33, and 40 to 47.
     */
    private static String getAdmob2UnitId(GgclBean g) {
        String adUnitId = null;

        switch (g.position) {
        case 1:
        case 13:
            adUnitId = "";
            break;
        case 3:
        case 20:
        case 21:
        case 23:
        case 2004:
            adUnitId = "";
            break;
        case 4:
            adUnitId = "";
            break;
        case 6:
            adUnitId = "";
            break;
        case 7:
            adUnitId = "";
            break;
        case 8:
            adUnitId = "";
            break;
        case 9:
            adUnitId = "";
            break;
        case 10:
        case 11:
        case 12:
        case 14:
        case 24:
        case 2003:
            adUnitId = "";
            break;
        default:
            break;
        }
        return adUnitId;
    }

    /**
     * Positions 40 to 47 have no case and return null.
     */
    private static String getFbUnitId(GgclBean g) {
        String adUnitId = null;

        switch (g.position) {
        case 1:
            adUnitId = "";
            break;
        case 3:
        case 20:
        case 21:
        case 22:
        case 23:
        case 2004:
            adUnitId = "";
            break;
        case 4:
            adUnitId = "";
            break;
        case 6:
            adUnitId = "";
            break;
        case 7:
            adUnitId = "";
            break;
        case 8:
            adUnitId = "";
            break;
        case 9:
            adUnitId = "";
            break;
        case 10:
        case 24:
        case 2003:
            adUnitId = "";
            break;
        case 11:
            adUnitId = "";
            break;
        case 12:
            adUnitId = "";
            break;
        case 13:
            adUnitId = "";
            break;
        case 14:
            adUnitId = "";
            break;
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
            adUnitId = "";
            break;
        default:
            break;
        }
        return adUnitId;
    }

    /**
     * Returns null for positions 22, 2004, 11 to 14, 28 to 33, and 40 to 47.
     */
    private static String getFb2UnitId(GgclBean g) {
        String adUnitId = null;

        switch (g.position) {
        case 1:
            adUnitId = "";
            break;
        case 3:
        case 20:
        case 21:
        case 23:
            adUnitId = "";
            break;
        case 4:
            adUnitId = "";
            break;
        case 6:
            adUnitId = "";
            break;
        case 7:
            adUnitId = "";
            break;
        case 8:
            adUnitId = "";
            break;
        case 9:
            adUnitId = "";
            break;
        case 10:
        case 24:
        case 2003:
            adUnitId = "";
            break;
        default:
            break;
        }
        return adUnitId;
    }

}
