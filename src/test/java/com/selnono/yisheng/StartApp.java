package com.selnono.yisheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import server.StandInServer;

/**
 * Starts the app as Android would (the Application from the manifest, then its LAUNCHER
 * activity) against the stand-in server, prints the text of the screen that shows and writes a
 * screenshot to target/screen-N.png. -Dclicks=id1,id2 clicks views by id name, screen after
 * screen, after typing -Dtext=id:text,... into the fields of that screen that have those ids.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.setProperty("yisheng.server", StandInServer.start());
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String clicks = System.getProperty("clicks", "");
		// the screens in the back stack, each with the request that started it
		Deque<Activity> stack = new ArrayDeque<Activity>();
		Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult started = new ShadowActivity.IntentForResult(intent, -1, null);
		for (int n = 1; n < 30; n++) {
			if (started != null) {
				Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
				stack.push(Robolectric.buildActivity(type, started.intent).setup().get());
				requests.push(started);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			Activity activity = stack.peek();
			started = shadowOf(activity).getNextStartedActivityForResult();
			if (activity.isFinishing() && started == null) {
				// back to the screen below, with this one's result
				stack.pop();
				ShadowActivity.IntentForResult request = requests.pop();
				if (stack.isEmpty())
					break;
				if (request.requestCode >= 0)
					shadowOf(stack.peek()).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				continue;
			}
			if (!activity.isFinishing())
				show(activity, n);
			if (started != null)
				continue;
			if (clicks.length() == 0)
				break;
			String id = clicks.split(",")[0];
			clicks = clicks.substring(Math.min(clicks.length(), id.length() + 1));
			for (String field : System.getProperty("text", "").split(",")) {
				View view = field.contains(":") ? activity.findViewById(activity.getResources().getIdentifier(
						field.split(":")[0], "id", activity.getPackageName())) : null;
				if (view instanceof TextView)
					((TextView) view).setText(field.split(":", 2)[1]);
			}
			find(activity, activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
			// a reply from the server may come first
			for (int wait = 0; started == null && wait < 30; wait++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				started = shadowOf(activity).getNextStartedActivityForResult();
				if (activity.isFinishing())
					break;
				Thread.sleep(50);
			}
		}
		StandInServer.stop();
	}

	/** The view with that id; one on a later page of a pager is reached by paging, as a user swipes. */
	private static View find(Activity activity, int id) {
		View root = activity.getWindow().getDecorView();
		for (int page = 1; root.findViewById(id) == null && page < 10; page++)
			pageAll(root, page);
		return root.findViewById(id);
	}

	private static void pageAll(View view, int page) {
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null && page < ((ViewPager) view).getAdapter().getCount())
			((ViewPager) view).setCurrentItem(page, false);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				pageAll(((ViewGroup) view).getChildAt(i), page);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen " + n + ": " + activity.getClass().getName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + n + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot " + file.getAbsolutePath());
	}

	private static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
