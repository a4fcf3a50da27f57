// Stand-in for the SlidingMenu library, written from its caller MainTimelineActivity; not the library's code.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A fragment activity whose content view is a SlidingMenu: setContentView fills the content
 * above, setBehindContentView the menu behind.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean attached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(inflate(layoutResID));
		attach();
	}

	/**
	 * Nothing here requires both views; the library throws IllegalStateException after onCreate
	 * when setBehindContentView was not called.
	 */
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(inflate(layoutResID));
		attach();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	private View inflate(int layoutResID) {
		return getLayoutInflater().inflate(layoutResID, slidingMenu, false);
	}

	/** Makes the SlidingMenu the activity's content view, once. */
	private void attach() {
		if (!attached) {
			attached = true;
			super.setContentView(slidingMenu);
		}
	}
}
