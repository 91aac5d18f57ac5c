package com.gmail.albanywang2000.ToeicListeningPhotoCH1;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: launches the home screen and prints its rows.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ToeicListeningPhotograph1Activity home = Robolectric.setupActivity(ToeicListeningPhotograph1Activity.class);
		ListView list = (ListView) home.findViewById(R.id.homeList);
		ListAdapter rows = list.getAdapter();
		System.out.println(home.getTitle());
		// Prints the title, then each row's text as "* text >", one line per row. Each row is
		// built fresh with no recycled view.
		for (int i = 0; i < rows.getCount(); i++) {
			TextView row = (TextView) rows.getView(i, null, list).findViewById(R.id.infoText);
			System.out.println("* " + row.getText() + " >");
		}
	}
}
