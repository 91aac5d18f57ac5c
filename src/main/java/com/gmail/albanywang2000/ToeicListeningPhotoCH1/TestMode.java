/*
 * Runs a ten-question listening quiz in which each question shows a picture, plays a sound and
 * offers four choices whose wording stays hidden until one is tapped. onCreate reads a group
 * number from the intent, and init builds the resource id tables and the list of text assets.
 * setPageId turns the group into a starting index, and LoadData fills each page from that index.
 * Tapping a choice reveals the text, colours the correct choice red, counts a right answer and
 * plays a feedback sound. The next button advances only after a choice and shows the score after
 * the tenth question; the back key, the score dialog's OK button and load failures end the process
 * through exit.
 */
package com.gmail.albanywang2000.ToeicListeningPhotoCH1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.AMoAdView;
import jp.co.cyberagent.AdCallback;

public class TestMode extends Activity implements View.OnClickListener,
		AdCallback {
    /**
     * Both arrays hold TOTALPAGE entries filled by init and share one page index with pages.
     */
    private int[] picId;
    private int[] soundId;
    /**
     * Asset names containing "t", kept in the order list("") returns them; LoadText picks one by
     * page index.
     */
    private List<String> pages;
	private int curPageId = 0;
	private int curGroupId = 0;
    String curPos="POSITION";
    private int TOTALPAGE=80;
	private TextView tvPageInfo,tvTitle;
	private Button picNextBtn;
	private RadioGroup rg;
	private RadioButton rba, rbb, rbc, rbd;
    private int maxPage=10;
    /**
     * Number of questions loaded so far; LoadData raises it before drawing, so the first page
     * shows 1.
     */
    private int count=0;
    private String correct="CORRECT";
    private List<String> wordList;
    private ImageView iv;
    /**
     * True once a choice has been tapped for the current question; it blocks further taps and
     * unlocks the next button, and LoadData clears it.
     */
    private boolean radioSelected;
    private final String sa="(A)",sb="(B)",sc="(C)",sd="(D)";
    private MediaPlayer mp;
    private Intent intent;
    private int totalCorrect=0;
    /**
     * Black for normal choices, red for the correct one.
     */
    private int black=Color.BLACK,red=Color.RED;
    AMoAdView adview;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
        adview = (AMoAdView) findViewById(R.id.adview);
        adview.setSid("YOUR_AMOAD_SID");
        adview.setCallback(this);
    	adview.setRotationAnimation(1);
    	adview.setClickAanimation(true);
    	adview.setContentSizeIdentifier(2);
        adview.requestFreshAd();
        intent=getIntent();
        // Group number from the "POSITION" extra, defaulting to 0.
        curGroupId=intent.getIntExtra(curPos, 0);
		tvTitle=(TextView)findViewById(R.id.testTitle);
		tvPageInfo = (TextView) findViewById(R.id.testPageInfo);
		iv = (ImageView) findViewById(R.id.ivTest);
		rg = (RadioGroup) findViewById(R.id.radioGroupTest);
		picNextBtn =(Button)findViewById(R.id.picNextBtn);
		// 得到RadioGroup里的所有RadioButton
		rba = (RadioButton) findViewById(R.id.radio0);
		rbb = (RadioButton) findViewById(R.id.radio1);
		rbc = (RadioButton) findViewById(R.id.radio2);
		rbd = (RadioButton) findViewById(R.id.radio3);
        rba.setOnClickListener(this);
        rbb.setOnClickListener(this);
        rbc.setOnClickListener(this);
        rbd.setOnClickListener(this);
		picNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    try{
			    if (!radioSelected){
			    	Toast.makeText(TestMode.this, "Please select the answer!",
		                    Toast.LENGTH_SHORT).show();
			    } else{
			    if (mp!=null){mp.stop();}
                // For example, group 2 starts at index 20 with count 1; after question ten at
                // index 29, count equals maxPage, so the results dialog appears instead of index
                // 30 being loaded.
                if (count<maxPage)
				LoadData(++curPageId);
                else{
                	showTestResults();
                }
			}
		}catch (Exception e){
    		exit();
    	}
			}
		});
		// init must come first because setPageId's index is used by LoadData against picId,
		// soundId and pages, which init fills.
		init();
		setPageId(curGroupId);
        LoadData(curPageId);
	}

    private void LoadData(int pageId) {
    	count++;
        radioSelected=false;
        tvPageInfo.setText(count + getString(R.string.curquestion) + "/" + maxPage+ getString(R.string.totalquestion));
        resetChoise();
        LoadPic(picId[pageId]);
        // LoadText ends by calling hideAnswer, so the choices show only their letters until a tap.
        LoadText(pageId);
        LoadSound(soundId[pageId]);
        // Clears the previous question's checked button so the new one starts unselected.
        rg.clearCheck();

	}

    /**
     * Used both for question audio and for the right or wrong feedback sound, so feedback replaces
     * the question's player.
     */
    private void LoadSound(int soundId) {
        
		    try{

		    // A new player is created for each sound; the previous one, already stopped, is
		    // released first.
		    if (mp!=null){mp.release();}
		    mp = MediaPlayer.create(this, soundId);
		    
		    mp.start();
		    
		    } catch(Exception e){
		    	exit();
		    } 

		    // Stopping on completion leaves the player in the stopped state that the later stop
		    // and release calls expect.
		    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

		    @Override
		    public void onCompletion(MediaPlayer mp) {
		    	if (mp!=null){
		    	try{	    		     	    	      
		    	mp.stop();
		    	} catch(Exception e){
		    		exit();
		    		e.printStackTrace();
		    	}
		    	}
		    }
		    });
		    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		    	
		    	@Override
		    	public boolean onError(MediaPlayer mp, int what, int extra) {
		    		
		    		try {
									exit();
		    							} catch (Exception ee) {
										ee.printStackTrace();
										}
		    		
		    		return false;
		    		
		    		}
		    	});
		    

	}
    
	private void showTestResults() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TestMode.this);
        builder.setTitle(R.string.results);

        builder.setIcon(android.R.drawable.ic_menu_myplaces);
        // Shows the score as totalCorrect out of maxPage, for example ( 7/10 ).
        builder.setMessage(getString(R.string.results)+"/"+getString(R.string.total)+"   ( "+ totalCorrect+ "/"+maxPage+ " )");

		builder.setNeutralButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    	exit();
                    }
                });
        builder.show();
	}

	private void LoadText(int pageId) {
		 
		wordList = new ArrayList<String>();
		BufferedReader in = null;
		    try {
		    	in = new BufferedReader (new InputStreamReader(getAssets().open((String) pages.toArray()[pageId])));
		      String line;

		      while ((line = in.readLine()) != null) {
		         
		    	  wordList.add(line);
		    	  
		         
		         System.out.println (line);

		      }

		   } 

		   catch (Exception ex) {
		      ex.printStackTrace();

		   } 

		   finally {

		      try {

		         in.close( );

		      }

		      catch (Exception ex) {

		         ex.printStackTrace();

		      }

		   }
		    hideAnswer();

	}

	private void showAnswer() {

		String[] words=new String[wordList.size()];
		
		wordList.toArray(words);
		
	    tvTitle.setText(words[0]);
    	// Colours the correct choice red; resetChoise in the next LoadData turns it back to black.
    	switch(getAnswerId()){
    	case 0: rba.setTextColor(red);
    	break;
    	case 1: rbb.setTextColor(red);  
    	break;
    	case 2: rbc.setTextColor(red); 
    	break;
    	case 3: rbd.setTextColor(red);
    	break;
    	default:
		}
		rba.setText("(A) "+words[1]);
		rbb.setText("(B) "+words[2]);
		rbc.setText("(C) "+words[3]);
		rbd.setText("(D) "+words[4]);

	}
	
	private void resetChoise(){
		rba.setTextColor(black);
		rbb.setTextColor(black);
		rbc.setTextColor(black);
		rbd.setTextColor(black);
	}

	private void hideAnswer() {

	    String[] words=new String[wordList.size()];
	    wordList.toArray(words);
	    tvTitle.setText(words[0]);
		rba.setText(sa);
		rbb.setText(sb);
		rbc.setText(sc);
		rbd.setText(sd);
		resetChoise();

	}
	private int getAnswerId(){
		int itemid = 0;
		String[] words=new String[wordList.size()];		
		wordList.toArray(words);
		for (int i=0;i<words.length;i++){
    		if (words[i].contains(correct))itemid=i-1;
    	}
		
		return itemid;
	}
	private void LoadPic(int picId) {
		try {
	    iv.setBackgroundResource(picId);
        } catch(Exception e){
        	exit();
        }
	}

	/**
	 * Group n from 0 to 7 starts at index 10n; any other value leaves curPageId at its current
	 * value.
	 */
	private void setPageId(int id) {
		switch(id){
        case 0: curPageId = 0; break;
        case 1: curPageId = 10; break;
        case 2: curPageId = 20; break;
        case 3: curPageId = 30; break;
        case 4: curPageId = 40; break;
        case 5: curPageId = 50; break;
        case 6: curPageId = 60; break;
        case 7: curPageId = 70; break;
				}
	}

	private void init() {
		picId = new int[TOTALPAGE];
		soundId = new int[TOTALPAGE];
		for (int i=0;i<TOTALPAGE;i++){
			// Relies on p001..p080 and s001..s080 having consecutive resource ids, so index i maps
			// to s001+i and, past p001old, which stands between p001 and p002, to p002+i-1.
			// Inserting another resource between them in either range shifts every later question.
			picId[i]=i==0?R.drawable.p001:R.drawable.p002+i-1;
			soundId[i]=R.raw.s001+i;
		}
		AssetManager am=getResources().getAssets();
		pages=new ArrayList<String>(); 
		try {
		 // Lists the names at the root of the assets folder; only those containing "t" are treated
		 // as question texts.
		 String[] files = am.list(""); 
		 if (files!=null)
		 for(int i=0; i < files.length; i++){ 
		  if (files[i].contains("t"))pages.add(files[i]);
		 } 
		} catch (Exception e) {
			exit();
			e.printStackTrace();
		
		}

	}
		
	/**
	 * Stops and releases any player, then ends the whole process rather than just finishing the
	 * activity.
	 */
	private void exit() {
		if (mp!=null){mp.stop();mp.release();}
		System.exit(0);
	}
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
		// A repeat count of 0 reacts only to the first press of a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			exit();

		}
		}catch (Exception e){e.printStackTrace();}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void didFailToReceiveAdWithError() {
		
	}

	@Override
	public void didReceiveAd() {
		
	}

	@Override
	public void didReceiveEmptyAd() {
		
	}

	@Override
	public void onClick(View view) {
    	// Stays 0, which means (A), if the view id matches none of the four buttons.
    	int i=0;
		if (!radioSelected){
		switch (view.getId()) {
 	    case R.id.radio0:
 	    	 i = 0; break;
            case R.id.radio1: 
            	 i = 1; break;
            case R.id.radio2: 
            	 i = 2; break;
            case R.id.radio3: 
            	 i = 3; break;
                }
		// Reveals the wording and the red answer before scoring, whether the tap is right or
		// wrong.
		showAnswer();
		// The tapped index 0 to 3 is compared with the answer index derived from the text file.
		if (i == getAnswerId()) {
				totalCorrect++;
				if (mp!=null){mp.stop();}
				LoadSound(R.raw.tada);

		} else {
				if (mp!=null){mp.stop();}
				LoadSound(R.raw.wronganswer1);
		}
		// Set after scoring so each question is counted at most once.
		radioSelected=true;
	   }else{
		   Toast.makeText(TestMode.this, "You have already selected the answer!",
                 Toast.LENGTH_SHORT).show();
		   
	   }
	}
	
	

}
