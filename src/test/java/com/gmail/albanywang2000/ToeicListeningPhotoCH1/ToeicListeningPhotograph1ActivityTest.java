/*
 * Robolectric tests for the home screen, which lists eight units. Tapping a row opens an
 * AlertDialog; OK starts the chosen mode for that row or, picked at random, the forced
 * interstitial, while Cancel starts nothing. Started activities are read back one at a time from
 * the activity's shadow.
 */
package com.gmail.albanywang2000.ToeicListeningPhotoCH1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkInterstitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ToeicListeningPhotograph1ActivityTest {

	private ToeicListeningPhotograph1Activity home;
	private ListView list;

	@Before
	public void setUp() {
		home = Robolectric.setupActivity(ToeicListeningPhotograph1Activity.class);
		list = (ListView) home.findViewById(R.id.homeList);
	}

	@Test
	public void showsEightUnitsWithStarAndArrow() {
		assertEquals(8, list.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The generated ids from level1_1 onward are taken to be consecutive, so the row at
			// index i has title level1_1 + i.
			assertEquals(home.getString(R.string.level1_1 + i), ((TextView) row.findViewById(R.id.infoText)).getText().toString());
			assertEquals(android.R.drawable.btn_star_big_on, resourceOf((ImageView) row.findViewById(R.id.starImage)));
			assertEquals(R.drawable.iconarrow, resourceOf((ImageView) row.findViewById(R.id.arrowImage)));
		}
	}

	@Test
	public void okOpensTheChosenModeForTheRowOrTheInterstitial() {
		// A choice of -1 leaves the dialog's default, which has to open LearnMode; choice 1 has to
		// open TestMode.
		assertOkOpens(3, -1, LearnMode.class);
		assertOkOpens(5, 1, TestMode.class);
	}

	@Test
	public void cancelOpensNothing() {
		AlertDialog dialog = openDialog(2);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** OK is pressed until both of its outcomes, which it picks at random, have been seen. */
	private void assertOkOpens(int row, int choice, Class<?> mode) {
		boolean modeSeen = false, interstitialSeen = false;
		// Stops once both outcomes have been seen, or after 60 presses, and then fails if either
		// is still missing.
		for (int tries = 0; tries < 60 && !(modeSeen && interstitialSeen); tries++) {
			AlertDialog dialog = openDialog(row);
			if (choice >= 0) {
				shadowOf(dialog).clickOnItem(choice);
			}
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Taking the next started activity also removes it, so each try reads only the intent
			// that its own OK started.
			Intent started = shadowOf(home).getNextStartedActivity();
			if (started.getComponent().getClassName().equals(mode.getName())) {
				assertEquals(row, started.getIntExtra("POSITION", -1));
				modeSeen = true;
			} else {
				assertEquals(AMoAdSdkInterstitialActivity.class.getName(), started.getComponent().getClassName());
				// The flags are strings, "TRUE" for forced and "true" for loading, which is the
				// form the interstitial tests also send.
				assertEquals("TRUE", started.getStringExtra(AMoAdSdkInterstitialActivity.INTENT_FORCED_KEY));
				assertEquals("true", started.getStringExtra(AMoAdSdkInterstitialActivity.INTENT_LOADING_ENABLED_KEY));
				interstitialSeen = true;
			}
		}
		assertTrue(modeSeen && interstitialSeen);
	}

	private AlertDialog openDialog(int row) {
		// Clicks a freshly made row view, with both position and id set to the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static int resourceOf(ImageView image) {
		// The image is checked by the resource id that its drawable was made from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
