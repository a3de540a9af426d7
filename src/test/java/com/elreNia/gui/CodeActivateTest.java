/*
 * Robolectric tests of the CodeActivate screen, which is reached in two ways: from the information
 * dialog through an ACTION_PICK intent resolved by the package manager, and directly through an
 * explicit intent carrying an "ID" extra. tap clicks a view and idles the main looper so the
 * click's work is done before the assertions run. codeFile reads back what the screen wrote to
 * external storage. Each test checks the written file, the "KKA" preference, the result code and
 * whether the screen is finishing.
 */
package com.elreNia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.Steps;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.CheckIdDevice;
import com.elreNia.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The activation code screen, opened from the information dialog: it shows the device id, stores
 * the code, the check (which refuses every code) says no and the stored code is cleared again.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeActivateTest {

	private Context context;
	private Preference pref;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		pref = new Preference(context);
	}

	/**
	 * This throws if the screen never wrote the file, so each caller also asserts that the file
	 * exists.
	 */
	private static String codeFile() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "mobileCounter/activateCode.txt");
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void informationDialogOpensCodeScreenWithDeviceIdAndRefusedCodeIsCleared() throws Exception {
		MobileCounter main = Steps.launch().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog information = ShadowDialog.getLatestDialog();
		assertTrue(information.isShowing());
		// Button02 starts an implicit ACTION_PICK intent. Finding exactly one resolving activity
		// shows that CodeActivate is the only handler.
		information.findViewById(R.id.Button02).performClick();

		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(pick, 0);
		assertEquals(1, found.size());
		assertEquals(CodeActivate.class.getName(), found.get(0).activityInfo.name);
		// Copying the intent and adding the resolved class name keeps its "ID" extra for the
		// screen.
		CodeActivate screen = Robolectric.buildActivity(CodeActivate.class,
				new Intent(pick).setClassName(context, found.get(0).activityInfo.name)).setup().get();

		String deviceId = CheckIdDevice.getInstance().getDeviceID(context);
		assertTrue(deviceId.length() > 0);
		assertEquals(deviceId, pick.getStringExtra("ID"));
		assertTrue(((TextView) screen.findViewById(R.id.napisid)).getText().toString()
				.contains(context.getString(R.string.your_id) + " " + deviceId + " "));
		// The field is empty because no code is stored in the preferences.
		assertEquals("", ((EditText) screen.findViewById(R.id.kodaktywacyjny)).getText().toString());

		((EditText) screen.findViewById(R.id.kodaktywacyjny)).setText(" ab12-cd34 ");
		tap(screen, R.id.setcode);

		// " ab12-cd34 " is trimmed and upper-cased to "AB12-CD34" in the file, while the
		// preference is cleared once the check refuses the code.
		assertEquals("AB12-CD34", codeFile());
		assertEquals("refused code is cleared", "", pref.readString("KKA"));
		assertFalse(ServiceStub.aktywowano(context));
		assertNull("no 'activated' toast", ShadowToast.getLatestToast());
		// The result is RESULT_OK even though the code was refused.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void storedCodeIsShownCancelKeepsItAndAnEmptyCodeIsStoredEmpty() throws Exception {
		pref.writeString("KKA", "OLD-CODE");
		Intent intent = new Intent(context, CodeActivate.class).putExtra("ID", "0123abcd");

		CodeActivate screen = Robolectric.buildActivity(CodeActivate.class, intent).setup().get();
		assertEquals("OLD-CODE", ((EditText) screen.findViewById(R.id.kodaktywacyjny)).getText().toString());
		tap(screen, R.id.cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		// Cancel leaves the stored code untouched.
		assertEquals("OLD-CODE", pref.readString("KKA"));

		// The same intent is reused on a new instance because the first one finished.
		screen = Robolectric.buildActivity(CodeActivate.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.kodaktywacyjny)).setText("   ");
		// Three spaces trim to an empty code, which is still written as an empty file and an empty
		// preference.
		tap(screen, R.id.setcode);
		assertEquals("", codeFile());
		assertEquals("", pref.readString("KKA"));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
