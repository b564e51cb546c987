// Stand-in for youth Banner 1.4 (com.youth.banner.Transformer): the page animations Banner.setBannerAnimation takes.
package com.youth.banner;

import androidx.viewpager.widget.ViewPager.PageTransformer;

import com.youth.banner.transformer.DefaultTransformer;

public class Transformer {
    public static final Class<? extends PageTransformer> Default = DefaultTransformer.class;
}
