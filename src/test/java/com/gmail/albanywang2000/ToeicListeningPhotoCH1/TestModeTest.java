/*
 * Robolectric tests for TestMode, opened with a POSITION extra that picks a unit of ten questions,
 * with pages laid out as in LearnMode. The expected answers are read from the asset page files
 * named by three-digit page number. Sounds are recorded through LearnModeTest.playsSounds, so each
 * pick can be checked against the right-answer or wrong-answer sound.
 */
package com.gmail.albanywang2000.ToeicListeningPhotoCH1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestModeTest {

	/**
	 * Index 0 to 3 stands for choices A to D; the same index is what answerOf returns.
	 */
	private static final int[] CHOICES = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3 };
	private final List<DataSource> sounds = new ArrayList<DataSource>();
	private TestMode quiz;

	@Before
	public void setUp() {
		LearnModeTest.playsSounds(sounds);
	}

	@Test
	public void quizScoresTheFirstPickOfEachQuestion() throws Exception {
		open(3);
		// Before a pick, next shows a toast and the question stays at 1.
		assertEquals("1/10 questions", text(R.id.testPageInfo));
		assertEquals("(A)", text(R.id.radio0));
		click(R.id.picNextBtn);
		assertEquals("Please select the answer!", ShadowToast.getTextOfLatestToast());
		assertEquals("1/10 questions", text(R.id.testPageInfo));
		for (int question = 1; question <= 10; question++) {
			// Unit 3 covers pages 31 to 40.
			int answer = answerOf(30 + question);
			// Questions 1 to 7 are answered right and 8 to 10 wrong, using the following choice
			// mod 4 (answer D, index 3, gives a pick of A, index 0), which should score 7/10.
			int pick = question <= 7 ? answer : (answer + 1) % 4;
			click(CHOICES[pick]);
			assertEquals(sound(pick == answer ? R.raw.tada : R.raw.wronganswer1), last());
			// After any pick, the correct choice shows its full text ending in CORRECT, in opaque
			// red.
			assertTrue(text(CHOICES[answer]).endsWith("CORRECT"));
			assertEquals(0xFFFF0000, ((RadioButton) quiz.findViewById(CHOICES[answer])).getCurrentTextColor());
			// A second pick, even the correct one, is refused with a toast, so only the first pick
			// of a question counts.
			click(CHOICES[answer]);
			assertEquals("You have already selected the answer!", ShadowToast.getTextOfLatestToast());
			click(R.id.picNextBtn);
		}
		// The tenth next opens the results dialog in place of an eleventh question.
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Score/Total   ( 7/10 )", shadowOf(results).getMessage().toString());
	}

	@Test
	public void everyQuestionHasItsOwnPictureSoundAndText() throws Exception {
		for (int unit = 0; unit < 8; unit++) {
			open(unit);
			for (int page = unit * 10 + 1; page <= unit * 10 + 10; page++) {
				assertEquals(LearnModeTest.picture(page),
						shadowOf(((ImageView) quiz.findViewById(R.id.ivTest)).getBackground()).getCreatedFromResId());
				assertEquals(LearnModeTest.sound(page), last());
				assertTrue(text(R.id.testTitle).startsWith("Photo " + page + ":"));
				// A choice is picked because next does nothing until one is chosen.
				click(R.id.radio0);
				click(R.id.picNextBtn);
			}
		}
	}

	private void open(int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestMode.class).putExtra("POSITION", position);
		quiz = Robolectric.buildActivity(TestMode.class, intent).setup().get();
	}

	/** The choice whose line in page file n holds CORRECT. */
	private int answerOf(int page) throws Exception {
		// Page 31 opens asset "031.txt".
		BufferedReader reader = new BufferedReader(new InputStreamReader(quiz.getAssets().open(String.format("%03d.txt", page))));
		for (int line = 0; ; line++) {
			if (reader.readLine().contains("CORRECT")) {
				return line - 1;
			}
		}
	}

	private DataSource last() {
		return sounds.get(sounds.size() - 1);
	}

	private DataSource sound(int id) {
		// The resource id is placed in an android.resource URI so it compares equal to the
		// recorded source, as with R.raw.tada.
		return DataSource.toDataSource("android.resource://" + quiz.getPackageName() + "/" + id);
	}

	private void click(int id) {
		quiz.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}
}
