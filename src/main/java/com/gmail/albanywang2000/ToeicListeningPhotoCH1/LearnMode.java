/*
 * Shows one listening-practice page at a time: a picture, four choice labels (A) to (D) and the
 * page's sound, which starts playing at once. The group number passed in the intent picks a block
 * of ten consecutive pages. Previous and next move within that block, and the toggle shows the
 * choice texts with the correct one in red. Page text comes from asset files read line by line.
 * Every button press also asks the ad view for a fresh ad, and most errors end the whole process
 * through exit.
 */
package com.gmail.albanywang2000.ToeicListeningPhotoCH1;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.AMoAdView;
import jp.co.cyberagent.AdCallback;

public class LearnMode extends Activity implements AdCallback {
	
	/**
	 * Configured in onCreate and asked for a new ad on every button press.
	 */
	AMoAdView adview;

	private Intent intent;

	private ToggleButton showBtn;

	private Button preButton, nextButton, againButton;

	private ImageView iv;

	/**
	 * Resource ids indexed by the global page id 0 to 79, filled by init.
	 */
	private int[] picId, soundId;

	private TextView tvTitle,tvA, tvB, tvC, tvD, tvPageInfo;

	/**
	 * The group number from the intent; it picks the block of ten pages and sets the last page
	 * shown in the page counter.
	 */
	private int curGroupId = 0;

	/**
	 * The global page id, used as the index into picId, soundId and pages.
	 */
	private int curPageId = 0;

	private List<String> pages, wordList;

	/**
	 * Key of the intent extra that holds the group number.
	 */
	String curPos = "POSITION";
	
	private final String labelA = "(A)", labelB = "(B)", labelC = "(C)", labelD = "(D)";
	
	/**
	 * count is the offset of the current page within its group, kept from 0 to maxPage, so with
	 * maxPage 9 a group spans ten pages.
	 */
	private int maxPage = 9, count = 0; // strat from 0

	private MediaPlayer mp;

	private final int TOTALPAGE = 80;
	
	/**
	 * Marker text that flags the line of the correct choice in a page file.
	 */
	private String correct = "CORRECT";
	
	private int red = Color.RED;  // correct answer
	  
	private int black = Color.BLACK; // default choice

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn);

		adview = (AMoAdView)findViewById(R.id.adview);
		adview.setSid("YOUR_AMOAD_SID");
		adview.setCallback(this);
		adview.setRotationAnimation(1);
		adview.setClickAanimation(true);
		adview.setContentSizeIdentifier(2);
		
		// 広告取得
		adview.requestFreshAd();
		
		// 準備は以上です。

		intent = getIntent();
		curGroupId = intent.getIntExtra(curPos, 0);

		tvA = (TextView) findViewById(R.id.tvALearn);
		tvB = (TextView) findViewById(R.id.tvBLearn);
		tvC = (TextView) findViewById(R.id.tvCLearn);
		tvD = (TextView) findViewById(R.id.tvDLearn);

		iv = (ImageView) findViewById(R.id.ivLearn);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvPageInfo = (TextView) findViewById(R.id.tvPageInfo);

		preButton = (Button) findViewById(R.id.btnPreLearn);
		nextButton = (Button) findViewById(R.id.btnNextLearn);

		showBtn = (ToggleButton) findViewById(R.id.showTextBtn);
		againButton = (Button) findViewById(R.id.againBtn);

		preButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					
					adview.requestFreshAd();

					if (mp != null) {
						mp.stop();
					}
					// On the first page of the group, previous reloads the same page, which also
					// restarts its sound.
					if (count > 0) { 
						LoadData(--curPageId);
						count--;
					} else {
						LoadData(curPageId);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					
					adview.requestFreshAd();

					if (mp != null) {
						mp.stop();
					}
					// On the last page of the group, next reloads the same page instead of moving
					// on.
					if (count < maxPage) {
						LoadData(++curPageId);
						count++;
					} else {
						LoadData(curPageId);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		
		againButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					
					adview.requestFreshAd();

					// Replays only when a player exists; LoadSound releases the stopped player and
					// creates a new one for the same page.
					if (mp != null){
						mp.stop();
						LoadSound(soundId[curPageId]);
					}
				} catch (Exception e) {
					exit();
				}
			}
		});
		
		showBtn.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View view) {
		    	adview.requestFreshAd();
		    if (showBtn.isChecked()){ 
		    	try {
		    		showAnswer();
		        } catch (Exception e) {
		          exit();
		        }
		    } else {
		    	hideAnswer();
		    }
		    }
		});

		// init must fill the id arrays and the page list that LoadData indexes, and setPageId must
		// turn the group into its first page id before the first load.
		init();
		setPageId(curGroupId);
		LoadData(curPageId);
	
	}  
	/**
	 * show the answers of the questions.
	 */
	private void showAnswer(){    
		String[] words = new String[wordList.size()]; 
		wordList.toArray(words);
		
		tvTitle.setText(words[0]); // topic
		// Answer ids 0 to 3 map to choices A to D; any other value colours no choice.
		switch(getAnswerId()){ 
		case 0: tvA.setTextColor(red);
			break;
		case 1: tvB.setTextColor(red);
			break;
		case 2: tvC.setTextColor(red);
			break;
		case 3: tvD.setTextColor(red);
			break;
		default: break;
		}
		tvA.setText(labelA + " " + words[1]);
		tvB.setText(labelB + " " + words[2]);
		tvC.setText(labelC + " " + words[3]);
		tvD.setText(labelD + " " + words[4]);
	}    

	/**
	 * hide the answers of the questions.
	 */
	 private void hideAnswer(){ 
	    String[] words = new String[wordList.size()]; 
		wordList.toArray(words);
		    
		tvTitle.setText(words[0]); // topic
		resetChoise(); // reset the color of the choices.
		tvA.setText(labelA);
		tvB.setText(labelB);
		tvC.setText(labelC);
		tvD.setText(labelD);
	}
	
	private int getAnswerId(){
		String[] words = new String[wordList.size()];
		int result = 0;
		wordList.toArray(words);
		
		for (int i = 0; i < words.length; i++){
			if (words[i].contains(correct)){
				result = i - 1;
			}
		}
		return result;
	}
	
	/**
	 * Sets the first page of group n to n*10, so group 3 starts at page 30. Any group outside 0 to
	 * 7 leaves curPageId unchanged.
	 */
	private void setPageId(int id) {
		switch (id) {
		case 0:
			curPageId = 0;
			break;
		case 1:
			curPageId = 10;
			break;
		case 2:
			curPageId = 20;
			break;
		case 3:
			curPageId = 30;
			break;
		case 4:
			curPageId = 40;
			break;
		case 5:
			curPageId = 50;
			break;
		case 6:
			curPageId = 60;
			break;
		case 7:
			curPageId = 70;
			break;
		}
	}

	private void init() {
		picId = new int[TOTALPAGE];
		soundId = new int[TOTALPAGE];

		for (int i=0; i< TOTALPAGE; i++){
			// p001..p080 and s001..s080 have consecutive resource ids in order, except that
			// p001old stands between p001 and p002.
			picId[i] = i == 0 ? R.drawable.p001 : R.drawable.p002+i-1; // access drawable object(pic id) by count
			// For example, i=79 gives s001+79, which is s080.
			soundId[i] = R.raw.s001+i; // access sound id by count
		}
		
		AssetManager assetManager = this.getResources().getAssets();
		pages = new ArrayList<String>();
		try {
			// Root asset names containing "t" are taken as page text files. The page id indexes
			// this list directly, so the order of the listing decides which text goes with which
			// picture.
			String[] files = assetManager.list("");
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].contains("t")){
						pages.add(files[i]);//add data to list
					} 
				}
			}
		} catch (Exception e) {
			exit();
			e.printStackTrace();
		}
	}
	
	/**
	 * Clean the choice color(red -> black)
	 */
	private void resetChoise(){
		tvA.setTextColor(black);
		tvB.setTextColor(black);
		tvC.setTextColor(black);
		tvD.setTextColor(black);
	}

	
	private void LoadData(int id){
		// Shows the 1-based page and the last page of the group; page id 32 in group 3 gives
		// "P33/P40".
		tvPageInfo.setText("P" + (id+1) + "/P" + (curGroupId * 10 + (maxPage + 1))); 
		resetChoise();
		
		LoadPic(picId[id]);
		
	    LoadText(id);
	    
		LoadSound(soundId[id]);
	}

	private void LoadPic(int picId) {
		try {
			iv.setBackgroundResource(picId);
		} catch (Exception e) {
			exit();
		}
	}

	private void LoadText(int id) {
		wordList = new ArrayList<String>(); 
		
		BufferedReader reader = null;
		
		try {
			// id indexes the filtered asset list that init built.
			reader = new BufferedReader(new InputStreamReader(getAssets().open((String)pages.toArray()[id])));
			String word = null;
			while ((word = reader.readLine()) != null) {
				wordList.add(word); // add data to list
				System.out.println(word);
			}
		} catch (Exception e) {
			exit();
			e.printStackTrace();
		} finally {
			try{
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Every newly loaded page starts with its choice texts hidden.
		hideAnswer(); // to hide the answers to the questions.
		
	}

	private void LoadSound(int soundId) {

		try {
			// A new player is created per page; the earlier one, stopped by the buttons, is
			// released here first.
			if (mp != null) {
				mp.release();
			}
			// create prepares the player from the raw resource id, so start can play at once.
			mp = MediaPlayer.create(LearnMode.this, soundId);
			mp.start();
		} catch (Exception e) {
			exit();
		}

		// Stopping on completion keeps mp non-null, which lets the again button replay the page.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != null) {
					try {
						mp.stop();
					} catch (Exception e) {
						exit();
						e.printStackTrace();
					}
				}
			}
		});

		// Any playback error ends the process; returning false passes the error on to the player's
		// default handling.
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					exit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

	}
	

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
 try {
         // Only the first back press, not an auto-repeat, ends the process, and it does so before
         // the default key handling runs.
         if ((keyCode == KeyEvent.KEYCODE_BACK)
                 && (event.getRepeatCount() == 0)) {
                 exit();
         }
 } catch (Exception e) {
         e.printStackTrace();
 }
 
 return super.onKeyDown(keyCode, event);
}

/**
 * Stops and releases the player, then ends the whole process with System.exit(0), so no further
 * lifecycle callbacks run.
 */
private void exit() {
 if (mp != null) {
         mp.stop();
         mp.release();
 }
 System.exit(0);
}

/**
 * The three ad callbacks do nothing, so the screen stays the same whatever the ad request returns.
 */
@Override
public void didFailToReceiveAdWithError() {
}

@Override
public void didReceiveAd() {
}

@Override
public void didReceiveEmptyAd() {
}

}
