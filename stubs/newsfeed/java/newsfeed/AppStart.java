package newsfeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.miratia.yiwen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the app in its host, Robolectric, as a person would. It brings the news site
 * replacement up, starts the launcher activity that the manifest names, lets the splash's 4 s
 * pass, and prints what the main timeline then shows. It fails when the app does not get there.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		NewsfeedServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null || !splash.isFinishing()) {
			throw new AssertionError("the splash did not open the timeline");
		}
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ListView list = (ListView) main.findViewById(R.id.news_timeline);
		long end = System.currentTimeMillis() + 20000;
		// The list holds a placeholder row and the footer until the two pages have arrived.
		while (list.getAdapter().getCount() < 12 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		ListAdapter rows = list.getAdapter();
		if (rows.getCount() < 12) {
			throw new AssertionError("the timeline did not arrive");
		}
		System.out.println("Timeline " + ((TextView) main.findViewById(R.id.navigationDate)).getText());
		for (int i = 1; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.news_title);
			TextView company = (TextView) row.findViewById(R.id.news_company);
			if (title != null) {
				System.out.println(title.getText() + (company.getVisibility() == View.VISIBLE ? "  —  " + company.getText() : ""));
			}
		}
	}
}
