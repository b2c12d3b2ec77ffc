package com.gallabex.android.boost.without.unlock;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallabex.android.boost.R;

/**
 * 自定义的ViewPage的adapter
 */
public class TipPagerAdapter extends PagerAdapter {
    private Context context;
    private String[] tipTexts;
    /**
     * This counter is static, so it is shared by every adapter. It advances on every
     * instantiateItem call, not only for the middle page, and wraps at 3, e.g. 0, 1, 2, 0.
     */
    private static int rotationIndex = 0;
    private TipClickListener clickListener;
    public TipPagerAdapter(Context context, TipClickListener clickListener){
        this.context= context;
        this.clickListener = clickListener;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // Page 1 holds the tip. Pages 0 and 2 are the swipe-away pages that TipWindow treats as
        // dismissal.
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        View dummyView = LayoutInflater.from(context).inflate(R.layout.unlock_toast_slind_viewpager, null);
        View contentView = LayoutInflater.from(context).inflate(R.layout.unlock_clean_tip_view, null);
        tipTexts = context.getResources().getStringArray(R.array.unlock_clean_tip);
        TextView contentTV = (TextView) contentView.findViewById(R.id.tv_tip_content);
        if(rotationIndex==3){
            rotationIndex=0;
        }
        // The string array must hold at least 3 entries.
        contentTV.setText(tipTexts[(rotationIndex++)%3]);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onTipClicked();
            }
        });
        switch (position) {
            case 0:
            case 2:
                view = dummyView;
                container.addView(view);
                break;
            case 1://middle part
                view = contentView;
                container.addView(view);
                break;
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is the right match.
        return view==object;
    }

    public interface TipClickListener{
        void onTipClicked();
    }

}
