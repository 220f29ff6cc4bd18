/*
 * Shows a paged list of stories for one category, whose id and title arrive as intent extras. Each
 * page is read first from the local database through LessonDataSource. If the database has no rows
 * for that page and the device is online, the page is fetched with Ion from a web service instead,
 * parsed from JSON, stored back into the database for nonzero categories and drawn as rows. The
 * fields limit (rows already shown) and count (page size) are shared by both paths and by the sort
 * menu, which resets them and reloads. Sort order and the hide-read flag are kept in preferences,
 * and tapping a row opens DetaiActivity.
 */
package com.belravel.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.belravel.story.helper.BelravelHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListStoriesActivity extends BaseActivity  {	
	/**
	 * Opened in onCreate and closed in finish and onDestroy; every page load reads or writes
	 * through it.
	 */
	LessonDataSource datasource;		
	/**
	 * Gathers the stories parsed from network responses; it is only ever appended to.
	 */
	private ArrayList<Story> lessons;		
	private Button load_more;
	/**
	 * Number of rows already in the list. It is the database offset for the next page, the "limit"
	 * sent to the server and the insert index for new rows, and it is reset to 0 when a sort
	 * change reloads the list.
	 */
	private int limit = 0;
	/**
	 * Page size, 15 by default. The sort menu sets it to limit so that a reload brings back as
	 * many rows as were shown, and performRequest caps it at 200.
	 */
	private int count = 15;
	/**
	 * Server-side order key, saved to preferences as "inOrder" and compared by the sort menu to
	 * skip reloading when the choice is unchanged.
	 */
	private String order = null;
	private String id = null;
	/**
	 * Both hold the category id from the intent. Category 11 gets a special background and
	 * category 0 is not stored locally.
	 */
	private String type_id = null;
	public Long timeClikAd = 0L;
	private Boolean is_showad = true;
	private Boolean is_ad_showing = false;
	
	/**
	 * Set while a network request is pending, so the back key can cancel it; it is cleared when
	 * rows are drawn or a database load starts.
	 */
	private boolean is_loadding = false; 
	/**
	 * 0 or 1, read from a preference, toggled from the menu and sent to the server.
	 */
	private Long hide_read_story;
	/**
	 * Vertical offset saved in onPause and restored after the next network page is drawn, then
	 * reset to 0.
	 */
	private int scroll = 0;
	
	private ArrayList<Story> Stories = new ArrayList<Story>();
	/**
	 * SQL ordering fragment passed to getAllStoriesType; it always changes together with order.
	 */
	private String order_string = " vote DESC";
	private TextView textView;
	private boolean adloaded= false;
	private Boolean is_ad_showed = false;
	BelravelHelper helper;	
	private Handler handler;	
	int rand = 0;		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		helper = new BelravelHelper(this);
		
		getSystemService(ACTIVITY_SERVICE);
		helper = new BelravelHelper(this);
		super.onCreate(savedInstanceState);		
		hide_read_story = super.getCPreference("hide_read_story");
		setContentView(R.layout.list_stories);
		textView = (TextView) findViewById(R.id.fullscreen_content);
		
		//set data				
		Intent intent = getIntent();
		id = intent.getStringExtra("id");		
		type_id = id;
		String typeTitle = intent.getStringExtra("title");		
		
		// Restores the last sort choice. Both defaults mean votes descending.
		order_string = helper.getprefString("inOrderString", " vote DESC");
		order = helper.getprefString("inOrder", "vote_z_a");
		// Integer.parseInt throws NumberFormatException if the "id" extra is missing or not
		// numeric, before any layout work below.
		if (Integer.parseInt(id) != 0 && Integer.parseInt(id) != 11){
			this.setTitle(typeTitle);
		} else {
			this.setTitle(typeTitle);
		}
		
		load_more = (Button) findViewById(R.id.sync);
		
		lessons = new ArrayList<Story>();
		// The database must be created and opened before performRequest, which queries it at once.
		// An exception anywhere here is caught and ignored, so the screen still shows whatever
		// rows were drawn.
		try
		{
			datasource = new LessonDataSource(this);
			datasource.createDatabase();			
			datasource.open();
			
			performRequest();
			
			// add the updated column once
			int add_updated_column = helper.getIntPref("add_updated_column", 0);
			if (add_updated_column == 0){
				datasource.addUpdatedColumn();
				helper.setIntPref("add_updated_column", 1);
			}
		}
		catch (Exception e)
		{
			
		}	
		    
    
	    if( Integer.parseInt(type_id) == 11){	    	
		    int version = android.os.Build.VERSION.SDK_INT;  
	        Drawable bgdrawable = helper.getBgResource(Integer.parseInt(id));	
	        // setBackground exists only from Jelly Bean on, so older versions use
	        // setBackgroundDrawable.
	        if(version < android.os.Build.VERSION_CODES.JELLY_BEAN) {  
	        	load_more.setBackgroundDrawable( bgdrawable ); 	  
	        }else{  
	        	load_more.setBackground( bgdrawable ); 	        	 		       
	        } 
	    }
	  
	}
	
	/**
	 * Loads the next page. Rows come from the database at offset limit with size count and are
	 * drawn at positions limit, limit+1 and so on, after which limit advances by the page size.
	 * With no database rows, an offline device hides the button, and shows the connect message
	 * only if the list is still empty; an online device goes to the network.
	 */
	private void performRequest(){
		textView.setText("");
		load_more.setText("Loading...");
		load_more.setClickable(false);
		
		is_loadding = false; 
		order_string = helper.getprefString("inOrderString", " vote DESC");
		
		// The cap bounds a reload after sorting: with 230 rows shown, count is 230 and becomes
		// 200. The reset to 15 happens before any network fallback, so a server request started
		// from here always asks for 15 rows.
		if(count > 200) count = 200;
        Stories = datasource.getAllStoriesType(id, order_string, count, limit );
        count = 15;
        
        if (Stories.size() > 0) {
        	// With limit 15 and 15 stories, the rows are inserted at indexes 15 to 29 and limit
        	// becomes 30.
        	int limit_category = limit ;
        	for (Story story : Stories) {
        		addRowType(story.getTitle(), limit_category,  Long.toString(story.getId()) , story.getIntroImg() , story);
        		limit_category+=1;
        	}
    		limit = limit + Stories.size();
    		load_more.setText(R.string.load_more);	
    		load_more.setClickable(true);
        } else {
        	 
        	if (!helper.isInternetConnected()){
        		load_more.setVisibility(View.GONE);
        		if (limit == 0){
        			textView.setText(R.string.please_connect_internet);
        		}        		
        	} else {
        		 load_more.setClickable(false);
    			performRequestInternet(true);
        	}        	
        }		
	}
	
	
	/**
	 * When isAddView is true, the response rows are drawn and limit advances. When it is false,
	 * the request asks for stories after the newest local date, ordered by date, and only stores
	 * them.
	 */
	private void performRequestInternet(final Boolean isAddView) {
		if (!helper.isInternetConnected()){
			String please_connect_internet = getResources().getString(R.string.please_connect_to_read);
			helper.toast(please_connect_internet);
			return;
		}
		
		// Stays empty for add-view requests, so no date filter is sent.
		String max_date = "";
		if (isAddView){
			textView.setText("");
			load_more.setText("Loading...");			
			load_more.setClickable(false);
			
		}
		
		// Sent as the "device" parameter so the server can tell devices apart.
		String android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID); 
		
		// The shared order field is overwritten here, so a later sort choice is compared against
		// "date_a_z".
		if (!isAddView){
			max_date = datasource.getMaxDate();
			order = "date_a_z";
		}else if (order == null){
			order = "vote_z_a";
		}
		
		// Marks the request as pending so onKeyDown can cancel it.
		is_loadding = true;
		// The request sends form parameters for the category, offset, page size, hide flag,
		// device, max date and order. withResponse keeps the headers so the status code can be
		// checked.
		Ion.with(this).load("http://stories.example/truyen_ngan/android_ty.php")
		 .setBodyParameter("theloai_id", id)
		 .setBodyParameter("type", "listtruyen")
		 .setBodyParameter("limit", Integer.toString(limit))
		 .setBodyParameter("count", Integer.toString(count))
		 .setBodyParameter("hide_read_story", Long.toString(hide_read_story))
		 .setBodyParameter("device", android_id )
		 .setBodyParameter("max_date", max_date )
		 .setBodyParameter("order", order )
		 .asString()		
		 .withResponse()
		 .setCallback(new FutureCallback<Response<String>>() {
		  @Override
          public void onCompleted(Exception e, Response<String> result) {
		        // A null result means the request failed. Then, as for a status other than 200,
		        // the button leaves its "Loading..." state so that the user can try again.
		        if (result != null &&  result.getHeaders().code() == 200) {
		        	String stringResult = result.getResult();		            
		            
		            try {
		            	if (isAddView){
		            		load_more.setText(R.string.load_more);
		            		load_more.setClickable(true);
		            	}
            			
		        		textView.setText("");
		                		        		                
		                try {
		            		
		                	// The response must be an object with a "stories" array and a
		                	// "max_stories" total. Each story needs id, title, content, vote,
		                	// date_edit, is_voted and intro_img. A missing key throws
		                	// JSONException, which stops the loop; rows already added stay.
		                	JSONObject json = new JSONObject(stringResult);
		                	JSONArray jArr = json.getJSONArray("stories");
		                	int max_stories = json.getInt("max_stories");		                	
		                	int jsonLen = jArr.length();	
		                	LinearLayout list_stories = (LinearLayout) findViewById(R.id.list_stories);
		                	String intro_image = "";
		                	int row_limit = 0;
		                	
		                	for (int i=0; i<jsonLen; i++) {		                		
		            			JSONObject jsonOb = jArr.getJSONObject(i);
		            			Story story = new Story();
		            			story.setId(jsonOb.getLong("id"));
		            			String title = jsonOb.getString("title");
		            			String content = jsonOb.getString("content");
		            			String vote = jsonOb.getString("vote");
		            			String date_edit = jsonOb.getString("date_edit");		            				
		            			int is_voted = jsonOb.getInt("is_voted");    
		            			
		            			story.setTitle(title);
		            			story.setIntroImg(jsonOb.getString("intro_img"));
		                		lessons.add(story);
		                		
		                		String id = jsonOb.getString("id");		                				                		
		                		
		                		//-->draw the row		            			 	    		
		            	    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	          
		            	    	View view = inflater.inflate(R.layout.row_story, 	list_stories, false);
		            	    	// Places this row after the ones already shown: with limit 30 and
		            	    	// i 2 it goes to index 32.
		            	    	row_limit = limit + i;
		            	    	
		            	    	TextView id_view = (TextView) view.findViewById(R.id.type_id);
		            	    	id_view.setText(id);
		            			TextView text = (TextView) view.findViewById(R.id.label);			
		            			text.setText(title);			
		            			
		            			ImageView image_view = (ImageView) view.findViewById(R.id.icon);
		            			
		            			// A relative intro_img is resolved against the service base, and
		            			// any value containing "http" is used as it is.
		            			intro_image = "http://stories.example/truyen_ngan/"+jsonOb.getString("intro_img");
		            			// absolute image links are used as they are
		            			if (!jsonOb.getString("intro_img").isEmpty() && (jsonOb.getString("intro_img").indexOf("http") > -1 )	){
		            				intro_image = jsonOb.getString("intro_img");
		            			}		 	           			
		            			
		            			try {		            				
		            				
		            				File filesDir = getFileDir(ListStoriesActivity.this);	 
		            				// The cache file name is the text after the last "/", so
		            				// ".../img/a.jpg" becomes "a.jpg". Unlike in addRowType, a
		            				// query string is kept here. A cached file is decoded
		            				// directly; otherwise the image is downloaded under that name
		            				// and shown through ImageLoader in the meantime. Errors are
		            				// caught so the row is still added.
		            				String intro_image_name = intro_image.substring(intro_image.lastIndexOf("/"), intro_image.length()); 	            				
		            				
		            				intro_image_name = intro_image_name.substring(1);
		            				File fileWithinMyDir = new File(filesDir, intro_image_name);  
		            				if(fileWithinMyDir.exists())  
		            				{
		            					Bitmap bitmap = BitmapFactory.decodeFile(fileWithinMyDir.toString());
		            					image_view.setImageBitmap(bitmap);
		            				} else{		            					
		            					new DownloadTask(ListStoriesActivity.this).execute(intro_image, intro_image_name);    		            		
		            			    	
		            			    	ImageLoader imgLoader = new ImageLoader(ListStoriesActivity.this);	        			    	
		            			    	imgLoader.DisplayImage( intro_image , image_view);			        			    		            					
		            				}
		            				
		            				
		            			} catch (Exception e1){

		            			}	      			    							
		            			
		            			TextView vote_text = (TextView) view.findViewById(R.id.vote_text);
		            			vote_text.setText(vote);
		            			
		            			// A story this device has voted on shows the liked icon.
		            			if (is_voted == 1){
		            				ImageView vote_icon = (ImageView) view.findViewById(R.id.vote_icon);
		            				vote_icon.setImageResource(R.drawable.liked); 
		            			}
		            			//set backround
		            		    if( Integer.parseInt(type_id) == 11){	    	 
		            			    int version = android.os.Build.VERSION.SDK_INT;  
		            		        Drawable bgdrawable = helper.getBgResource(Integer.parseInt(type_id));	
		            		        if(version < android.os.Build.VERSION_CODES.JELLY_BEAN) {  
		            		        	view.setBackgroundDrawable( bgdrawable ); 	  
		            		        }else{  
		            		        	view.setBackground( bgdrawable ); 	        	 		       
		            		        } 
		            		    }
		            			
		            			// store the story locally
		            			if(Integer.parseInt(type_id) != 0 ){		            		
		            				datasource.updateStory(Long.parseLong(id, 10) , title , 	intro_image , content , 
		            					Integer.parseInt(vote) , is_voted , date_edit   );			            		
		            			datasource.updateStoryType(type_id, id );
		            			}		      
		            			// Rows are drawn and made clickable only in add-view mode.
		            			if (isAddView){ 
		            				is_loadding = false;		            			
		            				list_stories.addView(view, row_limit );
		            			
		                    	
		                    	
		                    	view.setOnClickListener(new View.OnClickListener() {
		                            @Override
		                            public void onClick(View v) {
		                            	// The id and title are read back from the row's own views,
		                            	// so each listener opens its own story. The current ad
		                            	// flag is passed along and then cleared.
		                            	String story_id = ((TextView)v.findViewById(R.id.type_id)).getText().toString();		                            		                            	
		                            	String text = ((TextView)v.findViewById(R.id.label)).getText().toString();
		                            	Intent intent = new Intent(v.getContext(), DetaiActivity.class);                          
		                                intent.putExtra("id", story_id);
		                                intent.putExtra("type_id", type_id);			                                
		                                intent.putExtra("title", text);
		                                intent.putExtra("isad", is_ad_showing);
		                                is_ad_showing = false;
		                                startActivity(intent);
		                            	
		                            }
		                        });
		            			}
		                	}
		                		                	
		                	// The button stays visible only while the server total exceeds the
		                	// rows shown. With max_stories 40, a limit of 30 shows it and a limit
		                	// of 45 hides it.
		                	if(isAddView){		                		
		                		limit += jsonLen;		                	
				            	if( max_stories > limit){			            								            		
				            		load_more.setVisibility(View.VISIBLE);			            		
				            	}else {
				            		
				            		load_more.setVisibility(View.GONE);  
				            	}	
				            	if(scroll != 0){		            		
				            		// post runs the scroll after the new rows are laid out, so the
				            		// saved offset can be reached.
				            		final ScrollView scroll_layout = (ScrollView) findViewById(R.id.scroll);
				            		  scroll_layout.post(new Runnable() {
				   	                    @Override
				   	                    public void run() {
				   	                    	      
				   	                    	scroll_layout.scrollTo(0, scroll);	   	                    	      				   	                    
				   	                    	scroll = 0;
				   	                    }
				   	                });				            		
				            	}
		                	}		            	
		                	
		                } catch (JSONException ex1) {		                	
		                	
		                	// A parse failure while online is treated as the end of the list and
		                	// hides the button. Offline, a toast asks the user to connect.
		                	try{
		                		
		                		if(helper.isInternetConnected()){		                			              			
		    	                	
		                			load_more.setVisibility(View.GONE);  		                			
		                		} else {
		                			String please_connect_internet = getString(R.string.please_connect_internet);
		                			helper.toast(please_connect_internet);		                			
		                		}	
		                		
		    	            	ex1.printStackTrace();
			    	        } catch (Exception ex1stry) {				    	        	
			    	        	ex1stry.printStackTrace();
			    	        }
		                }                		               
		            }
		            catch (Exception ex) {		            	
		            		            	
		            	ex.printStackTrace();
		            }		            
		            
		        } else if (isAddView) {
		        	load_more.setText(R.string.load_more);
		        	load_more.setClickable(true);
		        }
           }
         });		 		
	}
	
	/**
	 * Draws one database story at index row_limit. The title is parsed as HTML, the image comes
	 * from the local cache or is downloaded, and a tap opens DetaiActivity with only the id and
	 * title.
	 */
	private void addRowType(String row_title, int row_limit, String id, String intro_img, 
    		Story story){

    	int is_voted = story.getIs_voted();
		int vote = story.getVote();
		
		LinearLayout list_stories = (LinearLayout) findViewById(R.id.list_stories);            	    	
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	            	    	
    	View view = inflater.inflate(R.layout.row_story, list_stories, false);
		
    	TextView text = (TextView) view.findViewById(R.id.label);    	
		text.setText(Html.fromHtml(row_title));
		TextView id_view = (TextView) view.findViewById(R.id.type_id);
    	id_view.setText(id);
    	
    	// Rows with no intro image keep the layout's default icon.
    	if(intro_img != null && !intro_img.equals("") ){
    		//image show
    		ImageView image_view = (ImageView) view.findViewById(R.id.icon);    			 			    
			File filesDir = getFileDir(ListStoriesActivity.this);	 
			String intro_image_name = intro_img.substring(intro_img.lastIndexOf("/"), intro_img.length());   				
			// A query string is cut off here. For example, "/a.jpg?v=2" becomes "/a.jpg"; the leading
			// "/" goes below.
			if (intro_image_name.lastIndexOf("?") > 0){
				intro_image_name = intro_image_name.substring(0,intro_image_name.lastIndexOf("?"));
				Log.v("intro_img_link", "intro_img_link"+intro_img + " " + intro_image_name);
			}
			
			// This drops the leading "/", so "/a.jpg?v=2" ends up as "a.jpg". The download step and
			// the existence check use the same name.
			intro_image_name = intro_image_name.substring(1);				
			File fileWithinMyDir = new File(filesDir, intro_image_name);  
			Log.v("file", fileWithinMyDir.toString());
			// An empty name, from a link ending in "/", is never decoded from disk.
			if(!intro_image_name.trim().equals("") && fileWithinMyDir.exists())  				
			{
				Bitmap bitmap = BitmapFactory.decodeFile(fileWithinMyDir.toString());
				image_view.setImageBitmap(bitmap);
			} else if(!fileWithinMyDir.exists()){	
				new DownloadTask(ListStoriesActivity.this).execute(intro_img, intro_image_name);    		            		
		    	
		    	ImageLoader imgLoader = new ImageLoader(ListStoriesActivity.this);	        			    	
		    	imgLoader.DisplayImage( intro_img , image_view);			        			    		            					
			}	            				
    	}
    	
			
		TextView vote_text = (TextView) view.findViewById(R.id.vote_text);
		vote_text.setText(Integer.toString(vote));
		
		if (is_voted == 1){
			ImageView vote_icon = (ImageView) view.findViewById(R.id.vote_icon);
			vote_icon.setImageResource(R.drawable.liked); 
		}
	      
	    	// The index must not exceed the list's current child count, or addView throws
	    	// IndexOutOfBoundsException; callers pass consecutive positions starting at or below
	    	// that count.
	    	list_stories.addView(view, row_limit );

    	
    	view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String story_id = ((TextView)v.findViewById(R.id.type_id)).getText().toString();		                            		                            	
            	String text = ((TextView)v.findViewById(R.id.label)).getText().toString();
                Intent intent = new Intent(v.getContext(), DetaiActivity.class);                          
                intent.putExtra("id", story_id);                
                intent.putExtra("title", text);
                
                startActivity(intent);                       
               
            }
        });	
    }	
	
	
	/**
	 * Each click continues from the current limit, so repeated clicks append successive pages.
	 */
	public void myClickHandler(View view) throws JSONException, IOException {
		performRequest();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread so a preference change saved while the screen was away is used by the next
		// request.
		hide_read_story = super.getCPreference("hide_read_story");
		
		// When offline, the list is rebuilt from the database with the current count, from the
		// first row. limit is then set to the number of rows shown, so paging continues from there.
		if(!helper.isInternetConnected()){						
			LinearLayout list_stories = (LinearLayout) findViewById(R.id.list_stories);
			list_stories.removeAllViews();			
			Stories = datasource.getAllStoriesType(type_id, order_string, count, 0);			            
			limit = Stories.size();
	        if (Stories.size() != 0) {
	        	int limit_category = 0;
	        	for (Story story : Stories) {
	        		try{
	        			addRowType(story.getTitle(), limit_category,  Long.toString(story.getId()) , story.getIntroImg() , story);
	        		} catch (Exception e){}
	        		limit_category+=1;
	        	}	        	
	        }
		}	
	}
	
	@Override
    protected void onStart() {
        super.onStart(); 
    }
	
	/**
	 * The hide-read and date-sort items are shown only while online. Online, the hide item's title
	 * follows the current flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
	    
		getMenuInflater().inflate(R.menu.main, menu);
		
		MenuItem main_menu_item_hide = menu.findItem(R.id.hide_read_story);  	
		MenuItem main_menu_item_sort_by_date_a_z = menu.findItem(R.id.sort_by_date_a_z);
		MenuItem main_menu_item_sort_by_date_z_a = menu.findItem(R.id.sort_by_date_z_a);
		if(!helper.isInternetConnected()){
			main_menu_item_hide.setVisible(false);			
			main_menu_item_sort_by_date_a_z.setVisible(false);
			main_menu_item_sort_by_date_z_a.setVisible(false);
		} else {
			main_menu_item_hide.setVisible(true);            	
			main_menu_item_sort_by_date_a_z.setVisible(true);
			main_menu_item_sort_by_date_z_a.setVisible(true);
			updateMenuTitles(main_menu_item_hide);
		}
	    
	    return true;
	}	
	
	/**
	 * A sort item whose key differs from order sets count to limit and switches both order and
	 * order_string; choosing the current order skips the reload. Order is saved every time. The
	 * list reloads only when online, from offset 0.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		String app = getPackageName();
    	boolean isRefresh = true;
    	switch (item.getItemId()) {
        case R.id.rate_app:
        	{
        		try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + app)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                            + app)));
                }
	    	    return true;
        	}    		
    	case R.id.other_app:
    	{
    		try {
    		    
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://developer?id=Sample+Studio")));
	        } catch (android.content.ActivityNotFoundException anfe) {
	            startActivity(new Intent(
	                    Intent.ACTION_VIEW,
	                    Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
	        }
        }
	    return true;
    	case R.id.sort_by_title_a_z:{
        	// These checks compare the text of the order, so an order read back from preferences
        	// matches too.
        	if (!"title_a_z".equals(order)) {  		
        		count = limit;
        		order = "title_a_z";
        		order_string = " title ASC";	
        	} else {
        		isRefresh = false;
        	}
        }
        break;
        case R.id.sort_by_title_z_a:{
        	if (!"title_z_a".equals(order)) {    		
        		count = limit;
        		order = "title_z_a";      		
        		order_string = " title DESC";
        	} else {
        		isRefresh = false;
        	}
        }         
        break;
        case R.id.sort_by_vote_a_z:{
        	if (!"vote_a_z".equals(order)) {    		
        		count = limit;
        		order = "vote_a_z";	
        		order_string = " vote ASC";
        	} else {
        		isRefresh = false;
        	}
        }
        break;
        case R.id.sort_by_vote_z_a:{
        	count = limit;
        	if (!"vote_z_a".equals(order)) {     		
        		order = "vote_z_a";		
        		order_string = " vote DESC";
        	} else {
        		isRefresh = false;
        	}
        }
        break;
        case R.id.sort_by_date_a_z:{
        	if (!"date_a_z".equals(order)) {
        		count = limit;
        		order = "date_a_z";		    		
        		order_string = " updated ASC";
        	} else {
        		isRefresh = false;
        	}        	
        }
        break;
        case R.id.sort_by_date_z_a:{
        	if (!"".equals(order)) {
        		count = limit;
        		order = "";		    		
        		order_string = " updated DESC";
        	} else {
        		isRefresh = false;
        	}
        	
        }  
        break;
        case R.id.hide_read_story: {
        	// Flips between 0 and 1: (0+1)%2 is 1 and (1+1)%2 is 0.
        	hide_read_story = (hide_read_story + 1L) % 2L;
	    	updateMenuTitles(item);        	    	        	
        	super.setPreference("hide_read_story", hide_read_story);  
        	count = limit;
        }        
        break;
        default:
        	isRefresh = false;
    	}
	    
    	helper.setPrefString("inOrderString", order_string);
    	helper.setPrefString("inOrder",  order);
    	
    	if (isRefresh == true && helper.isInternetConnected()) {	        	
        	// limit is reset after count has taken its old value, so the reload starts at the
        	// first row and covers the rows shown before.
        	limit = 0;
        	LinearLayout list_stories = (LinearLayout) findViewById(R.id.list_stories);
        	
        	// count equals the old limit here, so this clears the rows drawn so far before they
        	// are rebuilt.
        	list_stories.removeViewsInLayout(0, count);
        	performRequest();
        }
		
		return super.onOptionsItemSelected(item);
	}  
     
    /**
     * The title names the action the next tap will take: "show" while read stories are hidden.
     */
    private void updateMenuTitles(MenuItem item) {
    	if (hide_read_story == 1){    		
    		item.setTitle(R.string.show_read_story);    		
    	}else {
    		item.setTitle(R.string.hide_read_story);
    	}
    }
    @Override
    protected void onPause() { 
    	super.onPause();
    	ScrollView scroll_layout = (ScrollView) findViewById(R.id.scroll);	          
        // Saved so the next network page can restore the position the user left.
        scroll = scroll_layout.getScrollY();
        Log.v("scroll", Integer.toString(scroll));
    } 
    
   @Override
    public void finish() {
        super.finish();
        // The database is closed when the screen leaves; no list load should run after this.
        datasource.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        datasource.close();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cancels every Ion request made with this activity as context, but only while a load
            // is marked pending.
            if( is_loadding ){
            	Ion.getDefault(this).cancelAll(this);
            }
            return super.onKeyDown(keyCode, event);
        }
        else
            return super.onKeyDown(keyCode, event);
    } 
       

}
