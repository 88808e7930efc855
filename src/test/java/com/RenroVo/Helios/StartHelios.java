/*
 * Once the server and mail settings are in place, the main screen is started, and any activity it
 * starts for a result is run as a FirstTimeScreen. The organization id is typed and submitted
 * there, and its result is handed back to the main screen before that screen is shown. show and
 * print walk each screen's view tree depth-first. The screenshot step swallows its own failures,
 * so the servers are always stopped when the run gets that far.
 */
package com.RenroVo.Helios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptServerStandIn;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.UUID;

/**
 * The start command (README): HeliosActivity launched under Robolectric as the launcher would,
 * with the server stand-in and GreenMail on loopback and the settings pointed at them. It prints
 * what each screen shows and saves target/helios-start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHelios {

	/**
	 * Runs as a JUnit test only so that Robolectric supplies the Android environment; nothing is
	 * asserted, so it fails only when a step throws, such as waitUntil giving up on the first-time
	 * screen.
	 */
	@Test
	public void start() throws Exception {
		// A fresh id each run; the same id is registered with the server and later typed into the
		// first-time screen, so the two match.
		UUID org = UUID.randomUUID();
		ChitrguptServerStandIn server = new ChitrguptServerStandIn();
		server.addOrganization(org, "Demo Organization");
		System.setProperty("chitrgupt.server", "http://127.0.0.1:" + server.start(0));
		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp"), new ServerSetup(0, "127.0.0.1", "imap") });
		mail.start();
		// GreenMail's setUser takes address, login and password; the login and password match
		// emailUser and emailPassword below, and checkinEmailTo is this user's address.
		mail.setUser("field@helios.test", "field", "secret");
		// commit() writes synchronously, so the settings are stored before the activity is built;
		// the ports are saved as strings.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("emailHost", "127.0.0.1")
				.putString("emailSmtpPort", "" + mail.getSmtp().getPort())
				.putString("emailImapPort", "" + mail.getImap().getPort())
				.putString("emailUser", "field").putString("emailPassword", "secret")
				.putString("checkinEmailTo", "field@helios.test").commit();
		System.out.println("Server stand-in: " + System.getProperty("chitrgupt.server") + ", organization " + org);
		System.out.println("GreenMail: SMTP " + mail.getSmtp().getPort() + ", IMAP " + mail.getImap().getPort() + ", user field/secret");

		// Robolectric's clock starts in 1970; a device's clock shows the machine's time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity home = Robolectric.buildActivity(HeliosActivity.class, launcher).setup().get();
		// null means the main screen started nothing for a result, and the first-time step is
		// skipped.
		ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		if (next != null) {
			// The intent is not checked for its target; it is assumed to open FirstTimeScreen.
			final FirstTimeScreen first = Robolectric.buildActivity(FirstTimeScreen.class, next.intent).setup().get();
			show(first);
			((EditText) first.findViewById(R.id.firstTimeScreenOrgId)).setText(org.toString());
			first.findViewById(R.id.firstTimeScreenOrgIdSubmit).performClick();
			// waitUntil keeps the main looper running and gives up with an AssertionError after 15
			// seconds.
			TestSupport.waitUntil(() -> first.isFinishing());
			// Passes the first-time screen's result code and data back as Android would on return,
			// which calls the main screen's onActivityResult.
			shadowOf(home).receiveResult(next.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
		}
		show(home);
		try {
			View root = home.getWindow().getDecorView();
			// A window that was never laid out can report zero size, and createBitmap throws on a
			// zero width or height, so each side is at least 1.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory; if target is missing, this throws and
			// the catch below prints it.
			FileOutputStream out = new FileOutputStream("target/helios-start.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: target/helios-start.png");
		} catch (Throwable e) {
			System.out.println("No screenshot: " + e);
		}
		mail.stop();
		server.stop();
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Skips a view that is not VISIBLE together with its whole subtree. TextView also matches
	 * subclasses such as Button and EditText, so their text is printed too.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
