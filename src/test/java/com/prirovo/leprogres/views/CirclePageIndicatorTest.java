/*
 * Attaches CirclePageIndicator to a ViewPager with a three-page adapter and gives the indicator
 * its own page-change listener. The pager is moved to 2 directly, then to 1 through the indicator.
 * The listener must see 2 and then 1, and the pager must end on 1.
 */
package com.prirovo.leprogres.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prirovo.leprogres.HostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CirclePageIndicatorTest extends HostTest {

    @Test
    public void theIndicatorHandsOnThePagersChangesAndMovesThePager() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(activity, null);
        final List<Integer> selected = new ArrayList<>();
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        pager.setCurrentItem(2);
        indicator.setCurrentItem(1);
        // Drains the main looper so any posted selection callbacks have run before checking.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two entries, in call order: each change was forwarded once, whether it started
        // at the pager or at the indicator.
        assertEquals(List.of(2, 1), selected);
        assertEquals(1, pager.getCurrentItem());
    }
}
