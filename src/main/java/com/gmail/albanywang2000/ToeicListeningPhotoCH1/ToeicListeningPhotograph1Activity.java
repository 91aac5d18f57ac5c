/*
 * Shows a list of eight lessons and, when a row is tapped, asks in a single-choice dialog whether
 * to open it in listening or quiz mode. The list listener stores the tapped row in pos, and the
 * dialog's ItemSelected listener tracks the checked choice. On OK, ItemSelected picks LearnMode or
 * TestMode and passes pos under the key POSITION. On a random half of OK presses, an interstitial
 * ad activity is started instead of the chosen mode.
 */
package com.gmail.albanywang2000.ToeicListeningPhotoCH1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amoad.amoadsdk.AMoAdSdkInterstitialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ToeicListeningPhotograph1Activity extends Activity {
	private ListView lv;
	/**
	 * Row maps built by getData; each holds the img, info and arrow keys that the adapter binds to
	 * the row views.
	 */
	private List<Map<String,Object>> mData;
	private Intent intent=new Intent();			//傳遞的資料						
	/**
	 * Extra key under which the tapped row index is sent to the mode activity.
	 */
	String curPos = "POSITION";
	/**
	 * Dialog labels, filled from string resources each time the dialog opens; ItemSelected reads
	 * them by index for logging.
	 */
	private String[] choise={"",""};
	private ItemSelected	itemSelected=null;
	/**
	 * Zero-based index of the last tapped row, for example 2 for the third lesson.
	 */
	private int pos=0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
              
        mData = getData();        
        SimpleAdapter sAdapter = new SimpleAdapter(this,mData, R.layout.vlist,
        		new String[]{"img", "info","arrow"}, new int[]{R.id.starImage, R.id.infoText,R.id.arrowImage});   
        lv=(ListView) findViewById(R.id.homeList);
        lv.setAdapter(sAdapter);
        lv.setOnItemClickListener(listener);  
        intent=new Intent();
              
    }
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

		
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				pos=position;
				SingleChoiceDialog();

			}
		
	}; 
	private void SingleChoiceDialog() {
		// A fresh listener per dialog starts at index 0, matching the item pre-checked below, so
		// pressing OK without touching the list selects listening mode.
		itemSelected=new ItemSelected(0);
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.choicetitle));
			builder.setIcon(android.R.drawable.ic_dialog_map);
			builder.setPositiveButton( getString(R.string.ok), itemSelected);
			builder.setNegativeButton( getString(R.string.cancel), itemSelected);
			choise[0]=getString(R.string.listeningmode);
			choise[1]=getString(R.string.quizmode);
			builder.setSingleChoiceItems(choise,0, itemSelected);
			builder.show();
	
	}

public class ItemSelected implements DialogInterface.OnClickListener 
{
		private int index=0;
				
		public ItemSelected(int index) {
			super();
			this.index = index;
		}
		public ItemSelected() {
		}
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// List item clicks pass their index (0 or up), while the OK and Cancel buttons pass the
			// negative BUTTON_POSITIVE and BUTTON_NEGATIVE, so the checked item is kept until then.
			if(id>=0){
   			  index=id;
   		  }else if(id==DialogInterface.BUTTON_POSITIVE){
   			  Log.d("Single choice", "You selected the Ok button and index is "+index +" "+choise[index]);
   			  // Index 0 maps to LearnMode and 1 to TestMode, following the order of the choise
   			  // labels.
   			  switch(index){
   			  	case 0: intent.setClass(ToeicListeningPhotograph1Activity.this, LearnMode.class);break;
   			  	case 1: intent.setClass(ToeicListeningPhotograph1Activity.this, TestMode.class);break;
   			   
   			  }
   			  
			  Random r = new Random();
			  int pos1 = r.nextInt(2);
			  int pos2 = r.nextInt(2);
			  // Two independent draws of 0 or 1 match in two of four outcomes, so this branch runs
			  // with probability one half; it shows only the ad, and the mode activity is not
			  // started on that press.
			  if(pos1==pos2)
			  {
				    // This local intent shadows the field, so the mode target set above stays
				    // untouched.
				    Intent intent = new Intent(ToeicListeningPhotograph1Activity.this,AMoAdSdkInterstitialActivity.class);
				    intent.putExtra(AMoAdSdkInterstitialActivity.INTENT_FORCED_KEY,"TRUE"); 
				    intent.putExtra(AMoAdSdkInterstitialActivity.INTENT_LOADING_ENABLED_KEY,"true"); 
				    ToeicListeningPhotograph1Activity.this.startActivity(intent);
				    ToeicListeningPhotograph1Activity.this.overridePendingTransition(R.anim.amoadsdk_wall_animation_zoom_in_with_fade_in, R.anim.amoadsdk_wall_animation_open_exit);
			  }
			  else
			  {				  
			     // The field intent is reused across presses, so putExtra overwrites the previous
			     // POSITION value.
			     intent.putExtra(curPos, pos);
			     startActivity(intent);//跳轉到該activity
			  }
   		  }else if(id==DialogInterface.BUTTON_NEGATIVE)
   			  Log.d("Single choice", "You selected the Cancel button and index is "+index +" "+choise[index]);
		}
}
	
	private List<Map<String,Object>> getData(){
        // Rows appear in the order added, so the position seen in onItemClick equals the lesson
        // number minus one.
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
        Map<String,Object> map=new HashMap<String, Object>();
        map=createMap(R.string.level1_1);
        data.add(map);
        map=createMap(R.string.level1_2);
        data.add(map);
        map=createMap(R.string.level1_3);
        data.add(map);
        map=createMap(R.string.level1_4);
        data.add(map);
        map=createMap(R.string.level1_5);
        data.add(map);
        map=createMap(R.string.level1_6);
        data.add(map);
        map=createMap(R.string.level1_7);
        data.add(map);
        map=createMap(R.string.level1_8);
        data.add(map);
        return data;
	}
	
	
	private   Map<String, Object> createMap(int id)
	{
		// The image and arrow are stored as drawable resource ids for the adapter to bind, while
		// info holds the resolved text.
		HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("img", android.R.drawable.btn_star_big_on);// 圖
        map.put("info",getString(id));//文
        map.put("arrow",R.drawable.iconarrow);//箭頭
        return map;
	}
}
