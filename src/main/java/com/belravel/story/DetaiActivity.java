/*
 * Shows one story in a WebView. It takes the story id and title from the launching intent and
 * reads the text from the local data source. When the stored text is empty, or no row is found, it
 * fetches the story from the server with Ion. Replies to the fetch and vote requests overwrite the
 * fields content, title, vote and is_voted and redraw the page and the vote counter. They are
 * written back to the data source only when is_in_db is set. The night-reading flag is read from a
 * boolean preference at start and saved again on each toggle. The screen also runs ads, sharing
 * and store-link menu actions.
 */
package com.belravel.story;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.belravel.story.helper.BelravelHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetaiActivity extends BaseActivity {
	private LessonDataSource datasource;
	private String id=null;
	/**
	 * Filled from the data source in set_content, then replaced wholesale by the server's "types"
	 * array after a successful fetch.
	 */
	private String[] type_id=null;
	private int textSize=100;
	/**
	 * True only when the stored story had non-empty text; every write of server data back to the
	 * data source is gated on it.
	 */
	private boolean is_in_db=false;
	private int vote=0;
	/**
	 * Nonzero means the story is already liked; it comes from the stored row or the server and is
	 * set to 1 after a successful vote.
	 */
	private int is_voted=0;
	private int is_shared=0;
	private Long timeClikAd=0L; 
	protected String content;
	protected String intro_img;
	protected String title;
	private MenuItem item_logout;
	private WebView webview;
	LinearLayout adFrame;
    BelravelHelper helper;
    DownloadWebpageTask internet_helper;
    private AdView adView;
    private String picture;
    private Map<String, String> actionsMap;
	
	/**
	 * Chooses whether the night CSS override is injected when the page is built; it is read before
	 * set_content runs.
	 */
	private boolean is_night=false;
	
	private int height;
	private int old_height;
	protected ProgressDialog dialog;
	
    private Handler handler;
    private Runnable action;
    final Integer delayTime = 5000;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	  	try{
      /** Sets a key to the FLAG_KEEP_SCREEN_ON flag, which is defined in the WindowManager.LayoutParams class. 
       * This Flag will keep the device's screen and its keypads from locking when a user is browsing through your application.
       */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Before Jelly Bean the status bar is hidden with the window fullscreen flag; from Jelly
        // Bean on, the decor view's system UI flag is used instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Hides the status bar on versions older than Jelly Bean
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
	}catch (Exception e){
		
	}catch (NoSuchFieldError e){
		
	}
        super.onCreate(savedInstanceState);
        
        // Dùng help chung
        helper = new BelravelHelper(this);
        // Truy vấn
        datasource = new LessonDataSource(this);
		// The data source stays open for the life of the screen; it is closed in finish(), again in
		// onBackPressed, and in onDestroy when the system destroys the screen without finish().
		datasource.open();
        internet_helper = new DownloadWebpageTask();
        // Must be read before set_content, which uses it to decide whether to add the night
        // stylesheet.
        is_night=super.getBoolPreference("read_night", false);
        
        setContentView(R.layout.detail);
        
        // The button always offers the opposite mode, so in night mode it is relabelled to offer
        // day reading.
        if(is_night){
        	Button read_night_btn=(Button)findViewById(R.id.read_night);
        	read_night_btn.setText(R.string.read_date);
        }
        
	  	Intent ii = getIntent();
	  	
	  	// set_content parses this with Long.parseLong, so the extra must be a decimal number
	  	// string; null or other text throws there.
	  	id=ii.getStringExtra("id");
	  	title=ii.getStringExtra("title");
	  	setTitle(title);
	  	
	  	webview=(WebView)findViewById(R.id.content);
	  	webview.getSettings().setBuiltInZoomControls(true);
        
        set_content();

	  	if (getIntent().getExtras() != null) {
	  		picture="https://lh6.ggpht.com/wPTvNu5hBy7OKJ6k2eEuK7Ati7eMqe7u-3agcVupN4KL2iLfzJ9ZOQZIavNsM4pjUQ=w300";
			actionsMap = new HashMap<String, String>();
	  		actionsMap.put("Bí Quyết Làm Đẹp", "https://play.google.com/store/apps/details?id=com.example.beauty");
	    }
	  	app.loadAdmobInterstitialAd();
	  	/**
		 * Kiểm tra có hiển thị quảng cáo toàn màn hình hay không
		 **/
		if(helper.isShowPopup()){
			// nextInt(adrate) returns 0 to adrate-1, and the ad shows when the draw is at most 7.
			// With the default 8, every draw qualifies; with adrate 16, 8 of the 16 draws do.
			int adrate=helper.getIntPref("adrate",8);
			if (new Random().nextInt(adrate) <= 7) {
				app.showAdmobInterstitialAd(DetaiActivity.this, helper);
			}
		}

		/**
		 * Hiển thị ảnh quảng cáo
		 **/
		app._loadBanner(this, helper);
  }
    
    private void publishMessage(){
    	shareFace();
    }
    /**
     * Html.fromHtml turns the title, a separator line and the HTML content into plain text, and
     * the app's store link is appended after a blank line.
     */
    private String shareContent(String content){
    	String text=Html.fromHtml(title+"<br>____o0o____"+content).toString();
    	
    	text += "\n\n https://play.google.com/store/apps/details?id=com.example.stories";
    	return text;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	String package_name=getPackageName();
    	// The store branches first try the market: scheme and fall back to the web page only when
    	// no activity can handle it.
    	switch (item.getItemId()) {
	        case R.id.other_app:
	            try {
	            	 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Studio")));
	            } catch (android.content.ActivityNotFoundException anfe) {
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
	            }
	            break;
	        case R.id.rate_app:
	            try {
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+package_name)));
	            } catch (android.content.ActivityNotFoundException anfe) {
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+package_name)));
	            }
	            return true;
	        case R.id.refresh:
	        	// This is only a first check; loadStoryInternet checks again through helper before
	        	// starting the request.
	        	if (internet_helper.isConnected(this)) {
	        		loadStoryInternet();
	        	}else{
	        		helper.toast(getResources().getString(R.string.please_connect_to_read));
	        	}
	        	return true;
	        case R.id.share_face:
	        	shareFaceButton();
                return true;
    	}
    	return false;
    }
    
    private void shareFaceButton(){
    	Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, this.shareContent(content));
        share.setType("text/plain");
        startActivity(share);
    }
    protected void set_content() {
    	// A story whose getId() is 0 is treated below as "not stored locally".
    	Story story=datasource.getStoryById(Long.parseLong(id,10));
    	type_id=datasource.getTypesStory(id);
    	
    	// With no local row, nothing is drawn here; the fetch callback builds the page once the
    	// server replies.
    	if(story.getId()!=0){
    		this.content=story.getContent();
	    	if(this.content==null || this.content.isEmpty()) {
	    		// While the request runs, a placeholder is shown; the callback replaces it with
	    		// the fetched text.
	    		if (internet_helper.isConnected(this)) {
		  			loadStoryInternet();
		  			this.content="loading...";
	    		}else{
	    			this.content=getResources().getString(R.string.please_refresh);
	    		}
	    		// With is_in_db false, the fetched text and votes are shown but not saved back to
	    		// the data source.
	    		is_in_db=false;
	    	}else {
	    		is_in_db=true;
	    	}
    		setTitle((title=story.getTitle()));
    		webview=(WebView)findViewById(R.id.content);
    		String night_css="";
    		if(is_night) night_css="<style>*{background: #000000 !important; color: #fff !important}</style>";
    		webview.loadDataWithBaseURL(null, "<html><head> <link href='file:///android_asset/style.css' type='text/css' rel='stylesheet' /> </head><body>"+night_css+"<div id=\"main_content\">"+this.content+"</div></body></html>", "text/html", "UTF-8", null);
    		// The client is installed after the load call; its onPageFinished hook runs initScroll
    		// once the page has rendered.
    		webview.setWebViewClient(new WebViewClient(){
		    	 public void onPageFinished(WebView view, String url){
		    		 initScroll();
		         }
		    });
		  	is_voted=story.getIs_voted();
		  	vote=story.getVote();
		  	show_update_vote();
    	}else {
    		loadStoryInternet();
    	}
    }
    /**
     * Writes the count every time, but only ever switches the icon to the liked image, never back.
     */
    private void show_update_vote(){
    	TextView vote_text=(TextView) findViewById(R.id.vote_text);
	  	vote_text.setText(Integer.toString(vote));
	  	if(is_voted!=0){
	  		ImageView vote_icon=(ImageView) findViewById(R.id.vote_icon);
	  		vote_icon.setImageResource(R.drawable.liked);
	  	}
    }
    @Override
    protected void onResume() {
		super.onResume();
    	// Check connect internet
  	Button btn_sync=(Button)findViewById(R.id.sync_story);
  	// The sync button is disabled when offline, and nothing in this method enables it again.
  	if (!internet_helper.isConnected(this)) {
  		btn_sync.setClickable(false);
  	}
  	findViewById(R.id.vote).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	vote();
        }
    });
  }
    
    @Override
	public void onPause() {
		super.onPause();
	}
    
    /**
     * The dialog is shown only when helper reports a connection, because the request's callback is
     * what dismisses it.
     */
    private void loadStoryInternet(){
    	if(helper.isInternetConnected()){
    		dialog=ProgressDialog.show(this, getResources().getString(R.string.connecting), getResources().getString(R.string.wait));
			// ANDROID_ID is sent as the device parameter with each request kind here: gettruyen,
			// vote and shareFace.
			String deviceId= (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			Ion.with(DetaiActivity.this)
				.load("http://api.example/truyen_ngan/android_ty.php")
				.setBodyParameter("truyenid", id)
				.setBodyParameter("type", "gettruyen")
				.setBodyParameter("device",deviceId)
				.asString()
				.withResponse().setCallback(new FutureCallback<Response<String>>() {
			    @Override
			    public void onCompleted(Exception e, Response<String> response) {
			    	// The dialog is dismissed before any checks, so it closes on errors, null
			    	// responses and non-200 codes alike.
			    	dialog.dismiss();
			    	
					// A null response or a non-200 code leaves the page and the fields unchanged.
					if(response!=null){
						int code=response.getHeaders().code();
				    	if(code==200){
				    		String result=response.getResult();
				    		
					    	try {
					    		// This prompt is the fallback: if JSON parsing fails before
					    		// "content" is read, this text is what gets rendered below.
					    		DetaiActivity.this.content=getResources().getString(R.string.please_connect_to_read);
					    		try {
									JSONObject jO=new JSONObject(result);
									intro_img=jO.getString("intro_img");
									DetaiActivity.this.content=jO.getString("content");
									DetaiActivity.this.title=jO.getString("title");
									DetaiActivity.this.vote=jO.getInt("vote");
									DetaiActivity.this.is_voted=jO.getInt("is_voted");
									
									JSONArray jArr = jO.getJSONArray("types");
									type_id=new String[jArr.length()];
									for (int i=0; i < jArr.length(); i++) {
										Log.v("typeid", jArr.getString(i));
										type_id[i]=jArr.getString(i);
									}
									// The server's values reach the local row only for stories
									// that already had stored text.
									if(is_in_db){
										datasource.updateStoryVote(Long.parseLong(id),vote,is_voted);
										// Cập nhật vào db
										datasource.updateStory(Long.parseLong(id,10), title, intro_img, content, vote, is_voted, null);
									}
									show_update_vote();
								} catch (JSONException e2) {
									e2.printStackTrace();
								}
					    		String night_css="";
					    		if(is_night) night_css="<style>*{background: #000000 !important; color: #fff !important}</style>";
					    		// The page is rebuilt the same way as in set_content, with the
					    		// night override added when is_night is set.
					    		webview.loadDataWithBaseURL(null, "<html><head> <link href='file:///android_asset/style.css' type='text/css' rel='stylesheet' /> </head><body>"+night_css+"<div id=\"main_content\">"+content+"</div></body></html>", "text/html", "UTF-8", null);
					    	} catch (Exception e1) {
					    		e1.printStackTrace();
				    		}
				    	}
					}
			    }
			});
		}
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	datasource.close();
    }
    public void syncData(View view){
    	shareFaceButton();
    }
    public void vote(){
    	// A story already liked only gets a toast, and no request is sent.
    	if(is_voted!=0) {
    		helper.toast(getResources().getString(R.string.liked_str));
    		return;
    	}
    	// Check connect internet

    	if(helper.isInternetConnected()){
			String deviceId= (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			Ion.with(DetaiActivity.this)
				.load("http://api.example/truyen_ngan/android_ty.php")
				.setBodyParameter("truyenid", id)
				.setBodyParameter("type", "vote")
				.setBodyParameter("device",deviceId)
				.asString()
				.withResponse().setCallback(new FutureCallback<Response<String>>() {
			    @Override
			    public void onCompleted(Exception e, Response<String> response) {
					if(response!=null){
						int code=response.getHeaders().code();
				    	if(code==200){
				    		String result=response.getResult();
				    		
				    		// The response body is the new total as a plain integer, and it
				    		// replaces the local count.
				    		vote=Integer.parseInt(result);
				    		is_voted=1;
							show_update_vote();
							// Gửi thông báo cho người dùng
							if(vote==1){
								helper.toast(getResources().getString(R.string.first_like_str));
							}else {
								helper.toast(String.format(getResources().getString(R.string.like_str),Integer.toString((vote-1))));
							}
							if(is_in_db){
								datasource.updateStoryVote(Long.parseLong(id,10),vote,1);
							}
				    	}
					}
			    }
			});
		}else{
			helper.toast(getResources().getString(R.string.please_connect_to_read));
		}
    	
    }
    /**
     * Sends the share record for this story and device; the callback only reads the status code
     * and changes nothing on screen.
     */
    public void shareFace(){
    	
    	// Check connect internet
  	  	if(helper.isInternetConnected()){
			String deviceId= (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			Ion.with(DetaiActivity.this)
				.load("http://api.example/truyen_ngan/android_ty.php")
				.setBodyParameter("truyenid", id)
				.setBodyParameter("type", "shareFace")
				.setBodyParameter("device",deviceId)
				.asString()
				.withResponse().setCallback(new FutureCallback<Response<String>>() {
			    @Override
			    public void onCompleted(Exception e, Response<String> response) {
					if(response!=null){
						response.getHeaders().code();
					}
			    }
			});
		}else{
			helper.toast(getResources().getString(R.string.please_connect_to_read));
		}
    }
    
    private void initScroll() {
    	Runnable action = new Runnable() 
        {
           public void run() 
           {                
           }
         };
         
         webview.postDelayed(action, 100);
    }
    
    public void read_night(View view){
    	Button read_night_btn=(Button)findViewById(R.id.read_night);
        // The scroll offset is captured before the page is replaced, because reloading resets it.
        final int scroll = webview.getScrollY();
        
    	// The branch is chosen on the current mode, and the flag is flipped only afterwards.
    	if(is_night){
    		webview.loadDataWithBaseURL(null, "<html><head> <link href='file:///android_asset/style.css' type='text/css' rel='stylesheet' /> </head><body><div id=\"main_content\">"+content+"</div></body></html>", "text/html", "UTF-8", null);
    		read_night_btn.setText(R.string.read_night);
    	}else{
    		String night_css="*{background: #000000 !important; color: #fff !important}";
    		webview.loadDataWithBaseURL(null, "<html><head> <link href='file:///android_asset/style.css' type='text/css' rel='stylesheet' /> </head><body><style>"+night_css+"</style><div id=\"main_content\">"+content+"</div></body></html>", "text/html", "UTF-8", null);
    		read_night_btn.setText(R.string.read_date);
    	}
    	is_night=!is_night;
    	
    	// Restore the scroll position after the page is reloaded
    	Runnable action = new Runnable() 
        {
           public void run() 
           {          
        	   webview.scrollTo(0, scroll);
           }
         };
         // The scroll is posted 30 ms later rather than done now, since the WebView's content is
         // being replaced by the load above.
         webview.postDelayed(action, 30);
        // Saved so that the next onCreate starts in the same mode.
        super.setBoolPreference("read_night", is_night);
        
    }
    
    @Override
    protected void onDestroy() {
	  super.onDestroy();
	  // Closes the data source when the system destroys the screen.
	  datasource.close();
    }
    
  @Override
  public void finish() {
	  super.finish();
	  datasource.close();
  }
  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

}
