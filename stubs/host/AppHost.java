package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.FirmwareManager;
import com.belralix.uscan.control.manager.NotificationPowerManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.ServiceLogManager;
import com.belralix.uscan.control.manager.SharingManager;
import com.belralix.uscan.control.manager.ToastManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.WebClientManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.DataStreamManager;
import com.belralix.uscan.control.manager.connection.DeviceManager;
import com.belralix.uscan.control.storage.ServiceOperationInfoCache;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;
import com.belralix.uscan.view.plot.RealTimeBranding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import vci.Car;
import vci.Scanner;
import webservice.WebService;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the Android device that runs the app: under Robolectric it does the host's part and no more. It
 * launches the manifest's launcher activity, starts each activity the app starts, delivers results and finishes,
 * and plays a script of user actions, one a line:
 * click TEXT|@id/NAME, longclick TEXT|@id/NAME, swipe TEXT|@id/NAME left|right, type @id/NAME TEXT, back, wait MS,
 * screen, shot FILE.png, alarm;
 * and the stand-ins' settings: pair NAME ADDRESS (bond a scanner, stubs/vci), vehicle FILE (the car behind it),
 * scanner off|on (the scanner goes out of reach or comes back). It starts the web-service stand-in first.
 * After each action it lets the main looper and background work settle, with a bound.
 * Run by stubs/run-app [SCRIPT]; it is not named like a test, so surefire runs it only when asked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost
{
	private static final long SETTLE_QUIET_MS = 200;
	private static final long SETTLE_BOUND_MS = 5000;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The request code each activity of the stack was started with, -1 when no result was asked for. */
	private final List<Integer> requests = new ArrayList<>();
	private final Set<Object> reported = new HashSet<>();
	private final StringBuilder printed = new StringBuilder();
	private boolean echo;
	private WebService webService;
	private Scanner scanner;
	private Car car;
	/** What the display draws the windows into. */
	private Bitmap display;

	@Test
	public void run() throws Exception
	{
		echo = true;
		String script = System.getProperty("apphost.script", "");
		start();
		try
		{
			play(script.isEmpty() ? "screen" : String.join("\n", Files.readAllLines(Paths.get(script))));
		}
		finally
		{
			stop();
		}
	}

	/** Stops the web-service stand-in. */
	public void stop()
	{
		webService.stop();
	}

	/**
	 * Starts the app in a new process: the web-service stand-in, then the manifest's launcher activity, as the home
	 * screen does.
	 */
	public AppHost start() throws Exception
	{
		newProcess();
		Application app = RuntimeEnvironment.getApplication();
		webService = WebService.startFor(app);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, launchers.get(0).activityInfo.name);
		launch(main, -1);
		settle();
		return this;
	}

	/**
	 * Robolectric keeps the app's classes, and so its singletons, from one test's application to the next; a new
	 * process starts without them, as on a device.
	 */
	private static void newProcess() throws Exception
	{
		StoreReset.reset();
		for (Class<?> owner : new Class<?>[] { ActivityLogManager.class, ConnectionManager.class, DataStreamManager.class,
				DeviceManager.class, DiagnosticsNavigationEvent.class, DomainDataManager.class, FirmwareManager.class,
				LeoInterface.class, NotificationPowerManager.class, ProductManager.class, RealTimeBranding.class,
				ServiceLogManager.class, ServiceOperationInfoCache.class, ServiceOperationManagerBase.class, SharingManager.class,
				ToastManager.class, VehicleIdentificationManager.class, WebClientManager.class })
			for (Field field : owner.getDeclaredFields())
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive())
				{
					field.setAccessible(true);
					field.set(null, null);
				}
	}

	/** Plays the script's lines and returns what they printed. */
	public String play(String script) throws Exception
	{
		int from = printed.length();
		for (String line : script.split("\n"))
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			print("> " + line);
			String[] words = line.split(" ", 2);
			String arg = words.length > 1 ? words[1] : "";
			switch (words[0])
			{
			case "click": click(arg, false); break;
			case "longclick": click(arg, true); break;
			case "swipe": swipe(arg); break;
			case "type": type(arg); break;
			case "back": back(); break;
			case "wait": advance(Long.parseLong(arg)); break;
			case "screen": screen(); break;
			case "shot": shot(arg); break;
			case "alarm": alarm(); break;
			case "pair": scanner = Scanner.pair(arg.split(" ")[0], arg.split(" ")[1]); scanner.car = car; break;
			case "vehicle": car = Car.fromFile(arg); if (scanner != null) scanner.car = car; break;
			case "scanner": scanner.poweredOn = arg.equals("on"); break;
			default: print("?? unknown action: " + words[0]);
			}
			settle();
		}
		return printed.substring(from);
	}

	public Activity top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void print(String line)
	{
		printed.append(line).append('\n');
		if (echo)
			System.out.println(line);
	}

	// ---- the host's part: activities, results, finishes ----

	private void launch(Intent intent, int requestCode)
	{
		Class<? extends Activity> type;
		try
		{
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException("no activity " + intent.getComponent(), e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
			for (int i = stack.size() - 1; i >= 0; i--)
				if (stack.get(i).get().getClass() == type)
				{
					while (stack.size() > i)
						finish(stack.get(stack.size() - 1));
					break;
				}
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		stack.add(controller);
		requests.add(requestCode);
		controller.setup();
	}

	private void finish(ActivityController<? extends Activity> controller)
	{
		int i = stack.indexOf(controller);
		stack.remove(i);
		requests.remove(i);
		if (!controller.get().isDestroyed())
			controller.pause().stop().destroy();
	}

	/** Starts what the app asked for, and pops what it finished, until neither changes. */
	private boolean hostStep()
	{
		boolean changed = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
		{
			int requestCode = -1;
			Activity top = top();
			if (top != null)
			{
				ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
				if (forResult != null && forResult.intent == next)
				{
					shadowOf(top).getNextStartedActivityForResult();
					requestCode = forResult.requestCode;
				}
			}
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName()))
				launch(next, requestCode);
			else
				print("-- started outside the app: " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			ActivityController<? extends Activity> controller = stack.get(i);
			if (!controller.get().isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			int requestCode = requests.get(i);
			ShadowActivity finished = shadowOf(controller.get());
			finish(controller);
			if (wasTop && !stack.isEmpty())
			{
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				// As on a device: the activity below restarts, gets the result, then resumes.
				below.restart();
				if (requestCode >= 0)
					shadowOf(below.get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
				below.resume();
			}
			changed = true;
		}
		return changed;
	}

	/** Lets the main looper, the host and background tasks settle, advancing the clock with real time. */
	private void settle()
	{
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long start = System.currentTimeMillis(), quietSince = start, last = start;
		while (true)
		{
			main.idle();
			draw();
			boolean changed = hostStep();
			long now = System.currentTimeMillis();
			if (changed || !main.isIdle() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0)
				quietSince = now;
			if (now - quietSince >= SETTLE_QUIET_MS || now - start >= SETTLE_BOUND_MS)
				break;
			sleep(20);
			long tick = System.currentTimeMillis();
			main.idleFor(Duration.ofMillis(tick - last));
			last = tick;
		}
	}

	/** Draws each shown window that asked to be redrawn, as the display does at its next frame. */
	private void draw()
	{
		for (View root : windows())
			if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0)
			{
				if (display == null || display.getWidth() < root.getWidth() || display.getHeight() < root.getHeight())
					display = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(display));
			}
	}

	private void advance(long ms)
	{
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + ms, last = System.currentTimeMillis();
		while (System.currentTimeMillis() < end)
		{
			sleep(20);
			long tick = System.currentTimeMillis();
			main.idleFor(Duration.ofMillis(tick - last));
			last = tick;
			draw();
			hostStep();
		}
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	// ---- user actions ----

	/** A dialog is on screen while it shows over an activity of this run (the threads of earlier runs live on). */
	private boolean onScreen(Dialog dialog)
	{
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		for (ActivityController<? extends Activity> controller : stack)
			if (controller.get() == context)
				return dialog.isShowing();
		return false;
	}

	private List<View> windows()
	{
		List<View> roots = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (onScreen(dialog))
				roots.add(0, dialog.getWindow().getDecorView());
		if (top() != null)
			roots.add(top().getWindow().getDecorView());
		return roots;
	}

	private View find(String target)
	{
		for (View root : windows())
		{
			View found = find(root, target);
			if (found != null)
				return found;
		}
		throw new IllegalArgumentException("nothing shown matches " + target);
	}

	private View find(View view, String target)
	{
		if (!view.isShown())
			return null;
		if (target.startsWith("@id/") ? target.substring(4).equals(idName(view))
				: view instanceof TextView && target.equals(((TextView) view).getText().toString().trim()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), target);
				if (found != null)
					return found;
			}
		return null;
	}

	private void click(String target, boolean longClick)
	{
		View view = find(target);
		// The touch goes to the innermost view that takes it; a list row that takes none is the list's item.
		for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent())
		{
			if (longClick ? v.isLongClickable() : v.isClickable())
			{
				if (longClick)
					v.performLongClick();
				else
					v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView)
			{
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				if (longClick)
					list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
				else
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		if (longClick)
			view.performLongClick();
		else
			view.performClick();
	}

	/** Drags the pages that hold the view by most of a page: left brings the next page, right the previous. */
	private void swipe(String arg)
	{
		String direction = arg.substring(arg.lastIndexOf(' ') + 1);
		View view = find(arg.substring(0, arg.lastIndexOf(' ')));
		while (!(view instanceof ViewPager))
			view = (View) view.getParent();
		ViewPager pager = (ViewPager) view;
		pager.beginFakeDrag();
		for (int i = 0; i < 7; i++)
			pager.fakeDragBy((direction.equals("left") ? -1 : 1) * pager.getWidth() / 10f);
		pager.endFakeDrag();
	}

	private void type(String arg)
	{
		String[] words = arg.split(" ", 2);
		View view = find(words[0]);
		((EditText) editText(view)).setText(words.length > 1 ? words[1] : "");
	}

	/** The view itself, or the EditText a search box holds inside. */
	private static View editText(View view)
	{
		if (view instanceof ViewGroup && !(view instanceof EditText))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View inner = editText(((ViewGroup) view).getChildAt(i));
				if (inner instanceof EditText)
					return inner;
			}
		return view;
	}

	private void back()
	{
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (onScreen(dialog))
			{
				dialog.onBackPressed();
				return;
			}
		top().onBackPressed();
	}

	private void alarm() throws Exception
	{
		AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(manager).getNextScheduledAlarm();
		if (next == null)
		{
			print("-- no alarm is set");
			return;
		}
		print("-- alarm fires");
		next.operation.send();
	}

	private void shot(String file) throws Exception
	{
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		for (View dialog : windows())
			if (dialog != root)
				dialog.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print("-- saved " + file);
	}

	// ---- what the user sees ----

	private void screen()
	{
		Activity top = top();
		print("== " + (top == null ? "(no activity: the app has closed)" : top.getClass().getSimpleName()));
		if (top != null)
			describe(top.getWindow().getDecorView(), "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (onScreen(dialog))
			{
				print("-- dialog");
				describe(dialog.getWindow().getDecorView(), "  ");
			}
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			if (reported.add(toast))
				print("-- toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications())
			print("-- notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private void describe(View view, String indent)
	{
		if (!view.isShown())
			return;
		String id = idName(view);
		String line = null;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line = "\"" + ((TextView) view).getText().toString().replace("\n", "\\n") + "\"";
		else if (view instanceof EditText)
			line = "[empty: " + ((EditText) view).getHint() + "]";
		if (view instanceof CompoundButton)
			line = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + (line == null ? "" : line);
		if (line == null && id != null && (view.isClickable() || !(view instanceof ViewGroup)))
			line = "(" + view.getClass().getSimpleName() + (view.isEnabled() ? "" : ", disabled") + ")";
		if (line != null)
			print(indent + (id == null ? "" : "@id/" + id + " ") + line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), indent);
	}

	private static String idName(View view)
	{
		if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f)
			return null;
		try
		{
			return view.getResources().getResourceEntryName(view.getId());
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
}
