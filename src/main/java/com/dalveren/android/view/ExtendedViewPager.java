/*
 * Adds nothing to ViewPager; its two constructors let it be created in code or inflated from
 * layout XML with attributes.
 */
package com.dalveren.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * XML'den kullanılabilen ViewPager.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
