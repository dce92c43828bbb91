/*
 * Runs XplorePlugin against a Robolectric activity and checks each effect where Android leaves it:
 * dialog answers in the Unity log, the chooser among act's started intents, alarms and
 * notifications in the shadow managers, and install source, language and key hash. Every test gets
 * a fresh activity and plugin from setUp. Work the plugin posts to the main thread appears only
 * after idle(), so every call that shows UI or fires an alarm is followed by it.
 */
package com.briviria.plugins.xplore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XplorePluginTest {

	Activity act;
	XplorePlugin p;
	AlarmManager am;
	NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// The chooser is expected among act's started intents, so act is published here before the
		// plugin is built.
		UnityPlayer.currentActivity = act;
		p = new XplorePlugin();
		am = act.getSystemService(AlarmManager.class);
		nm = act.getSystemService(NotificationManager.class);
	}

	static void idle() {
		// Runs everything queued on the main looper, so posted dialog, toast and alarm work takes
		// effect only after this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> unity() {
		// Collects messages logged under the Unity tag, oldest first; the assertions compare
		// dialog answers whole, as Obj.method() strings.
		List<String> r = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity"))
			r.add(i.msg);
		return r;
	}

	AlertDialog dialog(String ok, String cancel, boolean cancellable) {
		// Title T, message M and receiver Obj are fixed; idle() lets the posted dialog show before
		// the latest one is fetched.
		p.callDialog("T", "M", ok, cancel, "Obj", cancellable);
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void dialogAnswersReachUnity() {
		dialog("OK", "No", true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("OK", "No", true).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		dialog("OK", "No", true).onBackPressed();
		idle();
		assertEquals(List.of("Obj.onDialogReturnedYes()", "Obj.onDialogReturnedNo()", "Obj.onDialogReturnedNo()"), unity());

		// A null ok text hides the positive button. Back on a non-cancellable dialog does nothing:
		// the dialog stays shown and the log keeps only the three earlier answers, whereas back on
		// a cancellable dialog answered No.
		AlertDialog d = dialog(null, "No", false);
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.VISIBLE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		d.onBackPressed();
		idle();
		assertTrue(d.isShowing());
		assertEquals(3, unity().size());
	}

	@Test
	public void shareDialogIsTextChooser() {
		p.callShareDialog("Subj", "Body", "Via");
		Intent c = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		assertEquals("Via", c.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		assertEquals("text/plain", s.getType());
		assertEquals("Subj", s.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", s.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void toastShowsMessage() {
		p.callToast("Hi");
		idle();
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
	}

	ScheduledAlarm schedule(int id) throws Exception {
		// The delay of 60 is read as seconds, since the alarm test expects a trigger 60000 ms
		// ahead.
		p.setNotification("Title", "Text", 60, "k" + id, id, "icon_not");
		// Finds the alarm by its PendingIntent request code, which must equal the notification id,
		// and fires it at once; null means no alarm matched.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (code(a) == id) {
				a.operation.send();
				idle();
				return a;
			}
		return null;
	}

	@Test
	public void alarmPostsNotificationThatOpensGame() throws Exception {
		long t0 = System.currentTimeMillis();
		ScheduledAlarm a = schedule(7);
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		// t0 is read before scheduling, so the trigger must fall between t0+60000 and now+60000,
		// whenever the plugin read the clock.
		assertTrue(a.triggerAtTime >= t0 + 60000 && a.triggerAtTime <= System.currentTimeMillis() + 60000);

		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("local", n.getChannelId());
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.mipmap.icon_not, n.getSmallIcon().getResId());

		assertEquals(NativeNotification.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// A second notification lets the loop check that each tap keeps its own key, k7 or k8,
		// rather than sharing one intent's extras.
		schedule(8);
		String pkg = act.getPackageName();
		// The tap is expected to start the package's launcher activity, so pkg.Game is registered
		// for MAIN with LAUNCHER.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Game";
		shadowOf(act.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
		for (int id : new int[] {7, 8}) {
			Intent tap = shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
			Activity nn = Robolectric.buildActivity(NativeNotification.class, tap).setup().get();
			Intent game = shadowOf(nn).getNextStartedActivity();
			assertEquals(pkg + ".Game", game.getComponent().getClassName());
			assertEquals("k" + id, game.getStringExtra("key"));
			assertTrue(nn.isFinishing());
		}
	}

	static int code(ScheduledAlarm a) {
		return shadowOf(a.operation).getRequestCode();
	}

	@Test
	public void clearCancelsNotificationsAndAlarm() throws Exception {
		schedule(0);
		schedule(7);
		// Clearing id 7 drops both its notification and its pending alarm and leaves both of id
		// 0's untouched.
		p.ClearNotifications(7);
		assertEquals(1, shadowOf(nm).size());
		assertNotNull(shadowOf(nm).getNotification(0));
		List<ScheduledAlarm> left = shadowOf(am).getScheduledAlarms();
		assertEquals(1, left.size());
		assertEquals(0, code(left.get(0)));

		schedule(7);
		p.setNotification("Title", "Text", 60, "k9", 9, "icon_not");
		// The no-argument clear on a fresh instance must also cancel notifications 0 and 7 and
		// alarms 0, 7 and 9, all set through p, so those ids cannot live only in p's fields.
		new XplorePlugin().ClearNotifications(); // as after a restart
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void answersSourceLanguageAndKeyHash() throws Exception {
		// The source is empty before any referrer arrives; afterwards a fresh instance answers
		// utm_source=ads, so the referrer is kept beyond one plugin instance.
		assertEquals("", p.GetInstallSource());
		act.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(act.getPackageName())
				.putExtra("referrer", "utm_source=ads"));
		idle();
		assertEquals("utm_source=ads", new XplorePlugin().GetInstallSource());
		// The locale comes from the fr-rFR qualifier, in language_COUNTRY form.
		assertEquals("fr_FR", p.GetCurrentLanguage());

		byte[] cert = {1, 2, 3};
		PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
		pi.signatures = new Signature[] {new Signature(cert)};
		shadowOf(act.getPackageManager()).installPackage(pi);
		String sha = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert));
		// Expected value: the Base64 of the SHA-1 of the signature bytes, ending in a newline.
		assertEquals(sha + "\n", p.GetKeyHash());
	}
}
