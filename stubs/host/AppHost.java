package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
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
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.leolibrary.LeoInterface;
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
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.storage.RecordingStorageManager;
import com.belralix.uscan.control.storage.ServiceOperationInfoCache;
import com.belralix.uscan.control.storage.StoreReset;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.plot.RealTimeBranding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import vci.Car;
import vci.Scanner;
import webservice.WebService;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the Android device that runs the app: under Robolectric it does the host's part and no more. It
 * launches the manifest's launcher activity, starts each activity the app starts, delivers results and finishes,
 * and plays a script of user actions, one a line:
 * click TEXT|@id/NAME, longclick TEXT|@id/NAME, swipe TEXT|@id/NAME left|right, type @id/NAME TEXT, scroll @id/NAME (a list to its end),
 * back (also leaves a screen of the system, such as the Bluetooth settings), launch (tap the app's icon again),
 * wait MS, screen, shot FILE.png, alarm;
 * and the stand-ins' settings: pair NAME ADDRESS (bond a scanner, stubs/vci), unpair ADDRESS, vehicle FILE (the car
 * behind it), scanner off|on (the scanner goes out of reach or comes back), scanner firmware MAJOR.MINOR (the
 * firmware the scanner runs), server firmware MAJOR.MINOR (the web service offers that firmware). It starts the
 * web-service stand-in first. A screen of the system stays over the app until `back`, save the request to turn
 * Bluetooth on, which the system grants.
 * After each action it lets the main looper and background work settle, with a bound.
 * Run by stubs/run-app [SCRIPT]; it is not named like a test, so surefire runs it only when asked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost
{
	private static final long SETTLE_QUIET_MS = 200;
	private static final long SETTLE_BOUND_MS = 5000;
	private static final long START_BOUND_MS = 15000;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The request code each activity of the stack was started with, -1 when no result was asked for. */
	private final List<Integer> requests = new ArrayList<>();
	private final Set<Object> reported = new HashSet<>();
	private final StringBuilder printed = new StringBuilder();
	private boolean echo;
	private WebService webService;
	private Scanner scanner;
	private Car car;
	/** A screen of the system or another app shown over the app (until `back`), with its request code. */
	private Intent outside;
	private int outsideRequest;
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

	/** Closes the app's activities, as the system does when the app's task goes, and stops the web-service stand-in. */
	public void stop()
	{
		while (!stack.isEmpty())
			finish(stack.get(stack.size() - 1));
		webService.stop();
	}

	/** The web-service stand-in, with what the app sent it. */
	public WebService webService()
	{
		return webService;
	}

	/**
	 * Starts the app's process, the web-service stand-in and the manifest's launcher activity, as the home screen
	 * does.
	 */
	public AppHost start() throws Exception
	{
		newProcess();
		webService = WebService.startFor(RuntimeEnvironment.getApplication());
		String launcher = launch();
		settle();
		// The launcher shows only a progress dialog while it prepares the app in the background.
		for (long end = System.currentTimeMillis() + START_BOUND_MS; top() != null
				&& top().getClass().getName().equals(launcher) && System.currentTimeMillis() < end;)
			advance(100);
		settle();
		return this;
	}

	/** A new process holds none of the app's singletons: an earlier test in this JVM may have left them. */
	private static void newProcess() throws Exception
	{
		StoreReset.reset();
		for (Class<?> owner : new Class<?>[] { ConnectionManager.class, DeviceManager.class, DataStreamManager.class,
				NotificationPowerManager.class, VehicleIdentificationManager.class, ServiceLogManager.class,
				ProductManager.class, WebClientManager.class })
			ReflectionHelpers.setStaticField(owner, "singletonManager", null);
		for (Class<?> owner : new Class<?>[] { ActivityLogManager.class, DomainDataManager.class, ToastManager.class,
				FirmwareManager.class })
			ReflectionHelpers.setStaticField(owner, "singleton", null);
		for (Class<?> owner : new Class<?>[] { SharingManager.class, ServiceOperationInfoCache.class, RealTimeBranding.class })
			ReflectionHelpers.setStaticField(owner, "oSingleton", null);
		ReflectionHelpers.setStaticField(ServiceOperationManagerBase.class, "oFactory", null);
		ReflectionHelpers.setStaticField(LeoInterface.class, "leo", null);
		ReflectionHelpers.setStaticField(UScanImageLoader.class, "oBitmapCache", null);
		ReflectionHelpers.setStaticField(RecordingStorageManager.class, "RECORDING_STORAGE_MANAGER", null);
		ReflectionHelpers.setStaticField(FirmwareManager.class, "preferencesStore", null);
		for (String name : new String[] { "sReceiver", "sListener", "sOutstandingIntent" })
			ReflectionHelpers.setStaticField(DiagnosticsNavigationEvent.class, name, null);
	}

	/** Starts the manifest's launcher activity, as tapping the app's icon on the home screen does, and names it. */
	private String launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, launchers.get(0).activityInfo.name);
		launch(main, -1);
		return launchers.get(0).activityInfo.name;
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
			// A device's looper takes the user's input after the messages already queued before it.
			shadowOf(Looper.getMainLooper()).idle();
			String[] words = line.split(" ", 2);
			String arg = words.length > 1 ? words[1] : "";
			switch (words[0])
			{
			case "click": click(arg, false); break;
			case "longclick": click(arg, true); break;
			case "swipe": swipe(arg); break;
			case "type": type(arg); break;
			case "back": back(); break;
			case "launch": launch(); break;
			case "scroll": scroll(arg); break;
			case "wait": advance(Long.parseLong(arg)); break;
			case "screen": screen(); break;
			case "shot": shot(arg); break;
			case "alarm": alarm(); break;
			case "pair": scanner = Scanner.pair(arg.split(" ")[0], arg.split(" ")[1]); scanner.car = car; break;
			case "vehicle": car = Car.fromFile(arg); if (scanner != null) scanner.car = car; break;
			case "unpair": Scanner.unpair(arg); break;
			case "server": webService.publishFirmware(arg.substring("firmware ".length())); break;
			case "scanner":
				if (arg.startsWith("firmware "))
				{
					String[] version = arg.substring(9).split("\\.");
					scanner.appMajor = Integer.parseInt(version[0]);
					scanner.appMinor = Integer.parseInt(version[1]);
				}
				else
					scanner.setPoweredOn(arg.equals("on"));
				break;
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
			{
				print("-- started outside the app: " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
				if (outside == null && top != null)
					stack.get(stack.size() - 1).pause().stop();
				outside = next;
				outsideRequest = requestCode;
				if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction()))
				{
					// The system asks the user to allow it, and turns Bluetooth on.
					((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(true);
					print("-- the system turns Bluetooth on");
					returnFromOutside(Activity.RESULT_OK);
				}
			}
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
				if (requestCode >= 0)
					shadowOf(below.get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
				below.restart().resume();
			}
			changed = true;
		}
		return changed;
	}

	/** Leaves the screen outside the app: the app's top activity gets its result and comes back. */
	private void returnFromOutside(int resultCode)
	{
		outside = null;
		if (stack.isEmpty())
			return;
		ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
		if (outsideRequest >= 0)
			shadowOf(below.get()).callOnActivityResult(outsideRequest, resultCode, null);
		below.restart().resume();
	}

	/** Lets the main looper, the host and background threads settle, advancing the clock with real time. */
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

	/**
	 * A dialog is on screen while it shows over the top activity: those of the activities below are covered, and
	 * those of earlier runs, whose threads live on, are gone.
	 */
	private boolean onScreen(Dialog dialog)
	{
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		return context == top() && top() != null && dialog.isShowing();
	}

	private List<View> windows()
	{
		List<View> roots = new ArrayList<>();
		for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs()))
			if (onScreen(dialog))
				roots.add(0, dialog.getWindow().getDecorView());
		roots.addAll(0, popups());
		if (top() != null)
			roots.add(top().getWindow().getDecorView());
		return roots;
	}

	/** The pop-up windows shown (a spinner's or a menu's list). */
	private static List<View> popups()
	{
		List<View> popups = new ArrayList<>();
		WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews())
			if (view.isShown() && view.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
					&& ((WindowManager.LayoutParams) view.getLayoutParams()).type <= WindowManager.LayoutParams.LAST_SUB_WINDOW)
				popups.add(view);
		return popups;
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

	/** Scrolls a list to its end, or a scroll view down by its height, as swipes up do. */
	private void scroll(String target)
	{
		View view = find(target);
		if (view instanceof AbsListView)
			((AbsListView) view).setSelection(((AbsListView) view).getCount() - 1);
		else
			view.scrollBy(0, view.getHeight());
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
		if (outside != null)
		{
			returnFromOutside(Activity.RESULT_CANCELED);
			return;
		}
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
		if (outside != null)
		{
			print("== outside the app: " + outside.getAction() + " (back returns to the app)");
			return;
		}
		Activity top = top();
		print("== " + (top == null ? "(no activity: the app has closed)" : top.getClass().getSimpleName()));
		if (top != null)
			describe(top.getWindow().getDecorView(), "  ");
		for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs()))
			if (onScreen(dialog))
			{
				print("-- dialog");
				describe(dialog.getWindow().getDecorView(), "  ");
			}
		for (View popup : popups())
		{
			print("-- pop-up");
			describe(popup, "  ");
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
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
			line = "[page] \"" + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<head>.*</head>|<[^>]*>", " ")
					.replaceAll("\\s+", " ").trim() + "\"";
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
