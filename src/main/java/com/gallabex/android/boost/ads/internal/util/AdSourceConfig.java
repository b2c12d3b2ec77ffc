/*
 * Builds the ordered list of ad sources for a position. GgclBean rows come from the database by
 * priority, or from GgclBeanFactory when none are stored, and each becomes an AdSource carrying
 * platform, format and unit id. An exception while loading beans makes loadSources return null
 * rather than an empty list.
 */
package com.gallabex.android.boost.ads.internal.util;

import com.gallabex.android.boost.ads.external.config.AdUnitIdResolver;
import com.gallabex.android.boost.ads.external.config.GgclBeanFactory;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.db.GgclBean;
import com.gallabex.android.boost.ads.internal.db.OrmDBHelper;
import com.gallabex.android.boost.common.util.StringUtil;

import java.util.ArrayList;

public class AdSourceConfig {

	private static AdSource toAdSource(GgclBean bean){
		AdSource source = new AdSource();
		source.setPlatform(bean.partner);
		source.setFormat(bean.style);
		// A tag stored in the database for this position, style and partner wins; AdUnitIdResolver
		// supplies the unit id only when that tag is empty.
		String tag = OrmDBHelper.getHelper().getGgclDao().getTag(bean.position,bean.style,bean.partner);
		if(StringUtil.isEmpty(tag)){
			tag = AdUnitIdResolver.getAdUnitId(bean);
		}
		source.setUnitId(tag);
		
		return source;
	}
	
	public static ArrayList<GgclBean> loadGgclBeans(int position) {

		ArrayList<GgclBean> ret = null;
		try {
			ret = OrmDBHelper.getHelper().getGgclDao()
					.getGgclListByPriority(position);

			// An empty database result also falls back to the factory's beans, just as a null
			// result does.
			if (ret == null || ret.size() <= 0) {
				ret = GgclBeanFactory.getBeansForPosition(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		
		return ret;
	}
	
	public static ArrayList<AdSource> loadSources(int position){
		
		ArrayList<GgclBean> list = loadGgclBeans(position);
		
		if(list == null){
			return null;
		}
		
		ArrayList<AdSource> sources = new ArrayList<AdSource>();

		for (GgclBean ggclBean : list) {
			AdSource source = toAdSource(ggclBean);
            sources.add(source);
        }
		
		return sources;
	}
	
}
