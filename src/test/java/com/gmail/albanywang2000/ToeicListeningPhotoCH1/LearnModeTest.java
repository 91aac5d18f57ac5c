/*
 * Robolectric tests for LearnMode, which is opened with an int POSITION extra that picks a unit of
 * ten pages: unit n covers pages 10n+1 to 10n+10. A MediaPlayer info provider records each source
 * that is played, so tests can check which sound a page played. Pictures and sounds are looked up
 * by name, as drawable p%03d and raw s%03d. playsSounds, picture and sound are static so that
 * TestModeTest shares them.
 */
package com.gmail.albanywang2000.ToeicListeningPhotoCH1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LearnModeTest {

	/**
	 * Every played data source, in order; the last entry is the sound heard most recently.
	 */
	private final List<DataSource> sounds = new ArrayList<DataSource>();
	private LearnMode learn;

	@Before
	public void setUp() {
		// This is registered before any activity opens, so the first page's sound is recorded too.
		playsSounds(sounds);
	}

	@Test
	public void unitOpensOnItsFirstPageAndShowsHidesAndReplays() {
		// Unit 2 covers pages 21 to 30.
		open(2);
		assertPage(21, "P21/P30");
		assertEquals("(A)", text(R.id.tvALearn));
		// The first click shows each choice's full text with the correct one in red; a second
		// click goes back to the bare letters in black.
		click(R.id.showTextBtn);
		assertEquals("(A) A man is typing on a keyboard. CORRECT", text(R.id.tvALearn));
		assertEquals("(D) A man is closing a window.", text(R.id.tvDLearn));
		assertEquals(Color.RED, color(R.id.tvALearn));
		assertEquals(Color.BLACK, color(R.id.tvBLearn));
		click(R.id.showTextBtn);
		assertEquals("(A)", text(R.id.tvALearn));
		assertEquals(Color.BLACK, color(R.id.tvALearn));
		int played = sounds.size();
		// Again replays the current page, so exactly one more source is recorded, and it is page
		// 21's sound.
		click(R.id.againBtn);
		assertEquals(played + 1, sounds.size());
		assertEquals(sound(21), sounds.get(played));
	}

	@Test
	public void nextAndPreviousStayWithinTheUnit() {
		open(2);
		// Ten clicks from page 21 reach 31, but next stays on page 30, hence the min.
		for (int page = 22; page <= 31; page++) {
			click(R.id.btnNextLearn);
			assertPage(Math.min(page, 30), "P" + Math.min(page, 30) + "/P30");
		}
		// Going back clamps at the unit's first page, 21.
		for (int page = 29; page >= 20; page--) {
			click(R.id.btnPreLearn);
			assertPage(Math.max(page, 21), "P" + Math.max(page, 21) + "/P30");
		}
	}

	@Test
	public void eachNewSoundReleasesTheEarlierPlayer() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		open(2);
		click(R.id.btnNextLearn);
		click(R.id.againBtn);
		click(R.id.btnPreLearn);
		// Opening the unit, next, again and previous each create a player, giving 4; each earlier
		// player must be released (state END) when a new one starts.
		assertEquals(4, players.size());
		for (ShadowMediaPlayer player : players.subList(0, 3)) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void everyPageHasItsOwnPictureSoundAndText() {
		for (int unit = 0; unit < 8; unit++) {
			open(unit);
			for (int page = unit * 10 + 1; page <= unit * 10 + 10; page++) {
				// The page count is the unit's last page; for example, unit 0, page 1 reads
				// "P1/P10".
				assertPage(page, "P" + page + "/P" + (unit * 10 + 10));
				click(R.id.btnNextLearn);
			}
		}
	}

	/** Line 0 is the topic; line i is choice i - 1, the last CORRECT line wins, and none means A. */
	@Test
	public void theLastCorrectLineMarksTheAnswer() throws Exception {
		open(0);
		// With "a CORRECT" and "c CORRECT", choice C is red because the later line wins.
		assertRedChoice(R.id.tvDLearn, "topic", "a", "b", "c", "d CORRECT");
		assertRedChoice(R.id.tvCLearn, "topic", "a CORRECT", "b", "c CORRECT", "d");
		assertRedChoice(R.id.tvALearn, "topic", "a", "b", "c", "d");
	}

	private void assertRedChoice(int choice, String... lines) throws Exception {
		// The lines are swapped in after the activity has opened, so showing the text reads them
		// instead of the page file.
		Field wordList = LearnMode.class.getDeclaredField("wordList");
		wordList.setAccessible(true);
		wordList.set(learn, new ArrayList<String>(Arrays.asList(lines)));
		click(R.id.showTextBtn);
		for (int id : new int[] { R.id.tvALearn, R.id.tvBLearn, R.id.tvCLearn, R.id.tvDLearn }) {
			assertEquals(id == choice ? Color.RED : Color.BLACK, color(id));
		}
		// Hides the text again so the next call's first click shows it.
		click(R.id.showTextBtn);
	}

	private void open(int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnMode.class).putExtra("POSITION", position);
		learn = Robolectric.buildActivity(LearnMode.class, intent).setup().get();
	}

	private void assertPage(int page, String pageInfo) {
		assertEquals(pageInfo, text(R.id.tvPageInfo));
		// The picture is the ImageView's background, checked by the resource it was made from.
		assertEquals(picture(page), shadowOf(((ImageView) learn.findViewById(R.id.ivLearn)).getBackground()).getCreatedFromResId());
		assertEquals(sound(page), sounds.get(sounds.size() - 1));
		assertEquals(true, text(R.id.tvTitle).startsWith("Photo " + page + ":"));
	}

	private void click(int id) {
		learn.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) learn.findViewById(id)).getText().toString();
	}

	private int color(int id) {
		return ((TextView) learn.findViewById(id)).getCurrentTextColor();
	}

	/** Lets every sound play, each one played being added to sounds. */
	static void playsSounds(List<DataSource> sounds) {
		// Duration 1000 ms and preparation delay 0; each source gets media info, so any sound the
		// app sets can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	/**
	 * Page 5 looks up drawable "p005"; getIdentifier gives 0 when no such drawable exists.
	 */
	static int picture(int page) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(String.format("p%03d", page), "drawable",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	static DataSource sound(int page) {
		// Uses the numeric resource id in an android.resource URI, the same form that the recorded
		// source has.
		return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/"
				+ RuntimeEnvironment.getApplication().getResources().getIdentifier(String.format("s%03d", page), "raw",
						RuntimeEnvironment.getApplication().getPackageName()));
	}
}
