/*
 * Hosts the news timeline fragment, with a menu fragment in a sliding drawer behind it. On a fresh
 * start both fragments are created and placed into their containers; after recreation the fragment
 * manager has restored them, and they are looked up by container id. toggle forwards each open or
 * close of the drawer to the menu fragment.
 */
package com.miratia.yiwen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class MainTimelineActivity extends SlidingFragmentActivity {

	Fragment contentFrag;
	MenuFragment menuFrag;
	View actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setupActionBar();
		setBehindContentView(R.layout.menu_frame);
		
		// A null bundle means a fresh start; otherwise new fragments would be added on top of the
		// restored ones.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menuFrag = new MenuFragment();
			contentFrag = new NewsTimelineFragment(this);
			t.replace(R.id.menu_frame, menuFrag);
			t.replace(R.id.content_frame, contentFrag);
			t.commit();
		} else {
			menuFrag = (MenuFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
			contentFrag = this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}

		getSupportActionBar().setIcon( android.R.color.transparent );
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu ();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Lets the menu be dragged open from anywhere on the content, not just the edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
	}
	
	private void setupActionBar(){
		getSupportActionBar().hide();
	}
	
	@Override
	public void toggle(){
		super.toggle();
		// Called after every toggle; menuFrag must already be set by onCreate.
		menuFrag.onMenuOpen();
	}
	
}
