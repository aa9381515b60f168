/*
 * Checks where Main goes on launch: on first run to the language list, and after a language is
 * picked, to the tab screen with four tabs and four pager pages. launch builds Main, asserts the
 * class of the activity it starts and returns that intent.
 */
package com.obsatra.android.birthdaycalendar.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static Intent launch(Class<?> activity) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(activity.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void firstRunShowsLanguagesThenTabs() {
		Intent next = launch(LanguageList.class);
		LanguageList languages = Robolectric.buildActivity(LanguageList.class, next).setup().get();
		android.widget.ListView list = languages.findViewById(R.id.event_list);
		// Picking the first language starts Main again, and the next launch of Main then goes to
		// TabView.
		shadowOf(list).performItemClick(0);
		assertEquals(Main.class.getName(), shadowOf(languages).getNextStartedActivity().getComponent().getClassName());

		TabView tabs = Robolectric.buildActivity(TabView.class, launch(TabView.class)).setup().get();
		TabLayout tabLayout = tabs.findViewById(R.id.tabLayout);
		// The tab strip and the pager must both hold four entries so that each tab has a page.
		assertEquals(4, tabLayout.getTabCount());
		assertEquals(4, ((ViewPager2) tabs.findViewById(R.id.viewPager)).getAdapter().getItemCount());
	}
}
