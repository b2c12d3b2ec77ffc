package com.gallabex.android.boost.ads.external.config;

import com.gallabex.android.boost.ads.internal.db.GgclBean;

import java.util.ArrayList;

/**
 * Builds the ordered bean list for a position. Unknown positions get an empty list, never null.
 */
public class GgclBeanFactory {

    public static ArrayList<GgclBean> getBeansForPosition(int position) {
        ArrayList<GgclBean> beans = new ArrayList<GgclBean>();

        switch (position) {
        case 1:
        case 3:
        case 4:
        case 6:
        case 8:
        case 9:
            addDefaultBeans(beans, position);
            break;
        case 7:
            // Position 7 gets a single bean and none of the shared groups.
            beans.add(new GgclBean(position, 0, 1));
            break;
        case 10:
        case 11:
        case 12:
        case 14:
            // Falls through, so positions 10, 11, 12 and 14 collect all three groups. Example:
            // position 10 gets 5 + 3 + 4 = 12 beans, and a bean with 11 as its second argument
            // appears three times.
            addAllPartnerBeans(beans, position);
            // fall through
        case 24:
        case 41:
        case 43:
        case 45:
        case 47:
        case 2003:
            // Falls through, so these positions get these 3 beans plus the 4 below, 7 in all.
            addLatePartnerBeans(beans, position);
            // fall through
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
            // Positions 28 to 33 start here and get only these four beans.
            addBean(beans, new GgclBean(position, 2, 3));
            addBean(beans, new GgclBean(position, 11, 2));
            addBean(beans, new GgclBean(position, 14, 3));
            addBean(beans, new GgclBean(position, 1, 3));
            break;
        case 13:
        case 20:
        case 21:
        case 22:
        case 23:
        case 40:
        case 42:
        case 44:
        case 46:
        case 2004:
            addFallbackBeans(beans, position);
            break;

        default:
            break;
        }

        return beans;
    }

    private static void addDefaultBeans(ArrayList<GgclBean> beans, int position) {
        addBean(beans, new GgclBean(position, 11, 1));
        addBean(beans, new GgclBean(position, 3, 3));
        addBean(beans, new GgclBean(position, 14, 3));
        addBean(beans, new GgclBean(position, 1, 3));
        addBean(beans, new GgclBean(position, 2, 3));
    }

    private static void addBean(ArrayList<GgclBean> beans, GgclBean bean) {
        beans.add(bean);
    }

    private static void addFallbackBeans(ArrayList<GgclBean> beans, int position) {
        addBean(beans, new GgclBean(position, 11, 1));
        addBean(beans, new GgclBean(position, 14, 3));
        addBean(beans, new GgclBean(position, 1, 3));
    }

    private static void addAllPartnerBeans(ArrayList<GgclBean> beans, int position) {
        addBean(beans, new GgclBean(position, 2, 4));
        addBean(beans, new GgclBean(position, 11, 4));
        addBean(beans, new GgclBean(position, 3, 4));
        addBean(beans, new GgclBean(position, 14, 4));
        addBean(beans, new GgclBean(position, 1, 4));
    }

    private static void addLatePartnerBeans(ArrayList<GgclBean> beans, int position) {
        addBean(beans, new GgclBean(position, 11, 4));
        addBean(beans, new GgclBean(position, 14, 4));
        addBean(beans, new GgclBean(position, 1, 4));
    }

}
