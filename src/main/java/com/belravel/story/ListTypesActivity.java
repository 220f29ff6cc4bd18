/*
 * Shows the story types as rows in the txtrung layout: one leading row opens MyStoriesActivity,
 * and each type row opens ListStoriesActivity with that type's id and title. onCreate opens
 * LessonDataSource and builds the rows from the database for the current lang; only when none are
 * stored does it call performRequest. performRequest downloads the type list on a worker thread,
 * and its handler replaces the stored types and rebuilds the rows. A promote JSON string is
 * fetched at start and kept in preferences, where onCreate's promote row and popup read it. The
 * back button leads to a rating prompt or a promotion dialog, and finish and onDestroy close the
 * datasource.
 */
package com.belravel.story;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.belravel.story.helper.AppConfig;
import com.belravel.story.helper.BelravelHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTypesActivity extends BaseActivity {
	/**
	 * Opened in onCreate and queried by initeTypeFromDB and by the download handler; it must be
	 * open before either runs.
	 */
	LessonDataSource datasource;
	/**
	 * Shown by performRequest, and dismissed either by the handler or by the worker thread when
	 * there is no connection.
	 */
	protected ProgressDialog dialog;
	private TextView textView;
	/**
	 * Recreated on every performRequest call on the UI thread, so the no-argument Handler binds to
	 * the main Looper and handleMessage may touch views.
	 */
	private Handler handler;
	BelravelHelper helper;
	private AdView adView;
	public Long timeClikAd = 0l;
	private Boolean is_ad_showed = false;
	private boolean adloaded = false;
	private boolean isexit = false;
	// check language of stories
	private String lang = "vi";
	/**
	 * Replaced in onCreate by the "package" field of the second entry of the saved promote JSON;
	 * appCungHoangDao opens whatever it holds.
	 */
	private String promote_package = "com.exampledev.cunghoangdao";
	
	/**
	 * Set together with time_click_rate when the user accepts popupRate; onResume reads both to
	 * decide whether to finish.
	 */
	private boolean isRated = false;
	private Long time_click_rate = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSystemService(ACTIVITY_SERVICE);
		
		helper = new BelravelHelper(this);
		
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.list_types);
		textView = (TextView) findViewById(R.id.fullscreen_content);
		// check language and choose language
		if ((lang = helper.getprefString("lang")) == null) {
			// default to Vietnamese
			helper.setPrefString("lang", "vi");
			lang = "vi";
			_chooseLanguage();
			
		}
		
		// load the types from the database, otherwise download them
		try {
			// createDatabase and open must come before initeTypeFromDB queries the database. Any
			// exception here, including one from the queries, becomes a toast and onCreate
			// continues.
			datasource = new LessonDataSource(this);
			datasource.createDatabase();
			datasource.open();

			// With stored types the my-stories row is inserted above them. Otherwise
			// performRequest clears the list, and its handler adds that row along with the
			// downloaded types.
			if (!initeTypeFromDB()) {
				performRequest();
			} else {
				addMyStoriesRow();
			}

		} catch (Exception e) {
			helper.toast(e.toString());
		}
		//ads
		app.loadAdmobInterstitialAd();
		// Stores the current time plus 200000 ms once, while the ketqua1 preference still reads 0.
		if (super.getCPreference("ketqua1") == 0) {
			super.setPreference("ketqua1",
					System.currentTimeMillis() + 200000l);
		}
		// config
		if (helper.isInternetConnected()) {
			// The callback stores the raw body as "promote" before parsing, so even a body that
			// fails to parse replaces the saved value. adrate and key_startapp come from the last
			// array element; for a three-entry array that is index 2. An empty key_startapp leaves
			// the earlier value in place.
			Ion.with(this)
					.load("https://appvendor.example/promote/v1?package="
							+ getPackageName())
					.asString()
					.withResponse()
					.setCallback(new FutureCallback<Response<String>>() {

						public void onCompleted(Exception ex,
								Response<String> response) {
							if (response != null
									&& response.getHeaders().code() == 200) {
								String result = null;
								
								helper.setPrefString("promote",
										response.getResult());

								try {
									result = response.getResult();

									JSONArray groupArray = new JSONArray(result);
									JSONObject jsonChildNode = groupArray
											.getJSONObject(groupArray.length() - 1);
									helper.setIntPref("adrate",
											jsonChildNode.getInt("adrate"));
									if (!"".equals(jsonChildNode.getString("key_startapp"))) {
										helper.setPrefString("key_startapp",
												jsonChildNode
														.getString("key_startapp"));
										AppConfig.KEY_STARTAPP = jsonChildNode
												.getString("key_startapp");

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}

					});
			// promote other apps
			try {

				// The request above is asynchronous, so this value may still be the one saved on
				// an earlier run.
				String promote = helper.getprefString("promote");
				if (promote != null) {

					JSONArray groupArray;
					groupArray = new JSONArray(promote);

					// The second entry (index 1) supplies the title, the image path and the
					// package of the promote row. A NullPointerException here is swallowed and the
					// row keeps its layout defaults.
					JSONObject jsonChildNode = groupArray.getJSONObject(1);
					String icon = jsonChildNode.getString("image");
					String title = jsonChildNode.getString("title");
					TextView tv = (TextView) findViewById(R.id.cung_hoang_dao);
					ImageView im = (ImageView) findViewById(R.id.icon1);

					tv.setText(title);
					promote_package = jsonChildNode.getString("package");
					Ion.with(this).load("http://appvendor.example" + icon)
							.withBitmap().placeholder(R.drawable.ajax_loader)
							.intoImageView(im);

				}
			} catch (NullPointerException e) {

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		app._loadBanner(this, helper);
		
		// The promote row is hidden for every lang except "vi".
		if(!lang.equals("vi")){
			findViewById(R.id.promoteApp).setVisibility(LinearLayout.GONE);
		}
		
		// Counts activity creations; onBackPressed offers the rating prompt only while this count
		// is above 0.
		helper.setIntPref("openApp", helper.getIntPref("openApp",0)+1);
	}
	
	/**
	 * Item 0 maps to "en", item 1 to "hi", and any other index to "vi". The list is cleared and
	 * the my-stories row is added first. If there are no stored types, performRequest clears the
	 * list again and its handler adds that row back. Choosing "vi" does not make a hidden promote
	 * row visible again.
	 */
	private void _chooseLanguage(){
		// choose language
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_language)
				.setItems(R.array.language,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index
								// position
								// of the selected item
								switch (which) {
								case 0:
									helper.setPrefString("lang", "en");
									lang = "en";
									break;
								case 1:
									helper.setPrefString("lang", "hi");
									lang = "hi";
									break;
								default:
									helper.setPrefString("lang", "vi");
									lang = "vi";
									break;
								}
								LinearLayout list_types = (LinearLayout) findViewById(R.id.txtrung);
								list_types.removeAllViews();
								addMyStoriesRow();
								if (!initeTypeFromDB()) {
									performRequest();
								}
								
								if(!lang.equals("vi")){
									findViewById(R.id.promoteApp).setVisibility(LinearLayout.GONE);
								}

							}
						});
		builder.create();
		// Create the AlertDialog
		builder.show();
	}
	
	/**
	 * These public methods take a View, the signature Android needs for layout onClick attributes.
	 * Each one opens a package through gotoApp.
	 */
	public void appBenhly(View v){
		gotoApp("com.exampledev.medical");
	}
	public void appEnglish(View v){
		gotoApp("com.demoapps.ieltsvocabularies");
	}
	public void appCungHoangDao(View v){
		gotoApp(promote_package);
	}
	public void openAppTuDien(View v){
		gotoApp("com.demoapps.envidic");
	}
	// add my stories rows
	private void addMyStoriesRow() {
		// The row is inserted at index 0, so it stays first whatever rows were added before. Its
		// background comes from getBgResource(10).
		LinearLayout list_types = (LinearLayout) findViewById(R.id.txtrung);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.row_type, list_types, false);
		TextView textView = (TextView) row.findViewById(R.id.label);
		textView.setText(R.string.downloaded_stories);
		ImageView image = (ImageView) row.findViewById(R.id.icon);
		image.setImageResource(R.drawable.ic_like);
		list_types.addView(row, 0);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		Drawable bg = helper.getBgResource(10);
		// setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
		// setBackgroundDrawable.
		if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			row.setBackgroundDrawable(bg);
		} else {
			row.setBackground(bg);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title sent as the "title" extra is read back from the clicked row's label.
				TextView text = (TextView) v.findViewById(R.id.label);
				String title = text.getText().toString();
				Intent myIntent = new Intent(v.getContext(),
						MyStoriesActivity.class);
				myIntent.putExtra("title", title);
				startActivity(myIntent);

			}

		});
	}

	// download lists of stories
	private void performRequest() {
		// The progress dialog is shown and the rows are cleared before the worker starts. Until
		// the handler runs, or the offline branch dismisses the dialog, the list stays empty.
		final DownloadWebpageTask downloadWebpageTask = new DownloadWebpageTask();

		dialog = ProgressDialog.show(this,
				getResources().getString(R.string.connecting),
				getResources().getString(R.string.wait));
		LinearLayout list_types = (LinearLayout) findViewById(R.id.txtrung);
		list_types.removeAllViews();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				String output = msg.getData().getString("RESPONSE");
				JSONArray groupArray;
				try {
					// The body is parsed before anything is deleted, so a body that is not a JSON
					// array leaves the stored types as they were and the list empty.
					groupArray = new JSONArray(output);
					try {
						datasource.deleteAllTypes();
					} catch (Exception e) {
					}
					addMyStoriesRow();
					// Every downloaded type is stored whatever its "lang" value. The rows below
					// are then built only from those whose lang matches the current lang field.
					for (int i = 0; i < groupArray.length(); i++) {

						JSONObject jsonChildNode = groupArray.getJSONObject(i);
						Long id = jsonChildNode.getLong("id");
						String title = jsonChildNode.getString("title");
						String s = jsonChildNode.getString("lang");
						datasource.updateType(id, title, "", s);

					}
					// get from sqlite
					int i = 0;
					List<TypeData> arrayType = datasource.getAllTypes(lang);
					if (arrayType.size() != 0) {
						for (TypeData typeData : arrayType) {
							addRowType(typeData.getTitle(), i,
									Long.toString(typeData.getId()));
							i++;
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<String[]> list = new ArrayList<String[]>();
					// This parameter pair is given to the task before execute runs.
					list.add(new String[] { "type", "theloai" });
					downloadWebpageTask.setParams(list);
					// check internet
					if (downloadWebpageTask.isConnected(ListTypesActivity.this)) {
						downloadWebpageTask
								.execute("http://android.appvendor.example/truyen_ngan/android_ty.php");
					} else {
						// This branch runs on the worker thread, so the TextView is changed on the
						// UI thread; dismiss posts itself there.
						dialog.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								textView.setText("");
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};
		// The handler is attached before thread.start, so it is in place before the worker reaches
		// execute.
		downloadWebpageTask.setHandle(handler);

		thread.start();
	}

	/**
	 * Adds one row per stored type for lang, in the order getAllTypes returns them. It returns
	 * true when at least one row was added, and false with no rows added.
	 */
	private boolean initeTypeFromDB() {

		int i = 0;
		// get from sqlite
		List<TypeData> arrayType = datasource.getAllTypes(lang);
		if (arrayType.size() != 0) {
			for (TypeData typeData : arrayType) {
				addRowType(typeData.getTitle(), i,
						Long.toString(typeData.getId()));
				i++;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * id must parse as an int, because Integer.parseInt reads it for both the icon and the
	 * background lookup.
	 */
	private void addRowType(String title, int i, String id) {
		LinearLayout list_types = (LinearLayout) findViewById(R.id.txtrung);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.row_type, list_types, false);
		TextView textView = (TextView) row.findViewById(R.id.label);
		textView.setText(title);
		// The type id is kept in the row's type_id view, and the click listener reads it back from
		// there.
		textView = (TextView) row.findViewById(R.id.type_id);
		textView.setText(id);
		ImageView image = (ImageView) row.findViewById(R.id.icon);
		int res_id = helper.getIconResource(Integer.parseInt(id));
		// A result of 0 means no icon resource, and the layout's default image stays.
		if (res_id != 0) {
			image.setImageResource(res_id);
		}
		// Type rows are appended in database order, so when the downloaded-stories row was added
		// first, the type rows end up below it.
		list_types.addView(row);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		Drawable bg = helper.getBgResource(Integer.parseInt(id));
		if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			row.setBackgroundDrawable(bg);
		} else {
			row.setBackground(bg);
		}

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView text = (TextView) v.findViewById(R.id.type_id);
				String ID = text.getText().toString();
				text = (TextView) v.findViewById(R.id.label);
				String title = text.getText().toString();
				Intent myIntent = new Intent(v.getContext(),
						ListStoriesActivity.class);
				myIntent.putExtra("id", ID);
				myIntent.putExtra("title", title);
				// The id is sent as a String extra, and position is always 0.
				myIntent.putExtra("position", 0);
				startActivity(myIntent);
			}

		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Finishes only when rating was accepted and more than 20000 ms have passed since the
		// click. For example, returning after 25000 ms finishes the activity. Returning after 5000
		// ms keeps it open, and the flags stay set, so a later resume past 20 s finishes it.
		long time =(System.currentTimeMillis()-time_click_rate);
		if(isRated && time_click_rate!= 0 && time>20000){
			helper.setBooleanPref("rated_5_star", true);
			finish();
		}

		super.onResume();
	}

	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only if there is a connection when it is created; offline it has no
		// items, although true is still returned.
		DownloadWebpageTask d = new DownloadWebpageTask();
		if (d.isConnected(this)) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.list_types, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String packageName = getPackageName();
		switch (item.getItemId()) {

		// The choose_language and rate_app items return true, and refresh returns the superclass
		// result.
		case R.id.choose_language:
			_chooseLanguage();
			return true;
		case R.id.other_app:
			try {
				// The market: URI is tried first. If no activity handles it,
				// ActivityNotFoundException falls back to the web store URL.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.exampledev.photodic"));
				startActivity(myIntent);
				
			} catch (android.content.ActivityNotFoundException ex) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+"com.exampledev.photodic"));
				startActivity(myIntent);
			}
			// continues with a refresh
		case R.id.refresh:
			if (!(new DownloadWebpageTask().isConnected(this))) {
				helper.toast(getResources().getString(
						R.string.please_connect_internet));
			} else {
				performRequest();
			}
			return super.onOptionsItemSelected(item);
		case R.id.rate_app:
			try {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				startActivity(myIntent);
			} catch (android.content.ActivityNotFoundException ex) {

				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
				startActivity(myIntent);
			}
			return true;
		default:
			return false;
		}

	}

	// exit app
	@Override
	public void onBackPressed() {
		Random rand = new Random();

		// nextInt(8) returns 0 to 7, so n<4 passes about half the time. The rating prompt also
		// needs isShowPopup, an openApp count above 0 and rated_5_star not yet set. Every other
		// case shows popup.
		int  n = rand.nextInt(8);
		if(n<4&& helper.isShowPopup()){
			if(helper.getIntPref("openApp",0)>0){
				if(helper.getBooleanPref("rated_5_star", false)==false){
					popupRate();
					return;
				}
				
			}
			
		}
		popup();
	}

	public void popup() {
		String promote = helper.getprefString("promote");
		// Length above 2 rules out an empty string and "[]"; any shorter or null value leads to
		// defaultPopup.
		if (promote != null && promote.length() > 2) {
			try {

				JSONArray groupArray;
				groupArray = new JSONArray(promote);
				int len = groupArray.length();
				// Entry 0 fills the first slot. A click opens the last package in its "groups"
				// array that is installed, or the entry's own package if none is. For example,
				// with groups ["a","b"] and both installed, "b" opens.
				JSONObject jsonChildNode = groupArray.getJSONObject(0);
				final String grammar_package = jsonChildNode.getString("package");
				final String icon = jsonChildNode.getString("image");
				String title_grammar = jsonChildNode.getString("title");
				final JSONArray groups1 =jsonChildNode.getJSONArray("groups");
				// set new dialog layout
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.dialog_layout);
				dialog.setTitle("Learn More...");
				RelativeLayout ulitity = (RelativeLayout) dialog.findViewById(R.id.englishgrammar);
				TextView textManage = (TextView) ulitity.findViewById(R.id.text);
				ImageView image_an = (ImageView) ulitity.findViewById(R.id.image);
				textManage.setText(title_grammar);
				Ion.with(this).load("http://appvendor.example" + icon).withBitmap()
						.placeholder(R.drawable.ajax_loader).intoImageView(image_an);

				ulitity.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String tmp = grammar_package;
						for (int i = 0; i < groups1.length(); i++) {
							try {
								if(helper.isAppInstalled(groups1.getString(i))){
									tmp = groups1.getString(i);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						helper.gotoApp(tmp);
					}
				});
				// second promoted app
				final RelativeLayout listening = (RelativeLayout) dialog.findViewById(R.id.englishlistening);
				// The second slot is built from entry 1 only when the array has at least two
				// entries; otherwise it opens a fixed package.
				if (len >= 2) {
					jsonChildNode = groupArray.getJSONObject(1);
					final String englistening_package = jsonChildNode.getString("package");
					final String icon1 = jsonChildNode.getString("image");
					String title_english = jsonChildNode.getString("title");
					final JSONArray groups2 =jsonChildNode.getJSONArray("groups");
					
					TextView textLSN = (TextView) listening.findViewById(R.id.textlsn);
					ImageView imagelsn = (ImageView) listening.findViewById(R.id.imagelsn);
					textLSN.setText(title_english);
					Ion.with(this).load("http://appvendor.example" + icon1).withBitmap()
							.placeholder(R.drawable.ajax_loader).intoImageView(imagelsn);
					listening.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String tmp = englistening_package;
							for (int i = 0; i < groups2.length(); i++) {
								try {
									if(helper.isAppInstalled(groups2.getString(i))){
										tmp = groups2.getString(i);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							helper.gotoApp(tmp);
						
						}
					});
				} 
				else{
					listening.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							helper.gotoApp("com.demoapps.englishlisteningfull");
						}
					});
				}

				Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						helper.gotoApp(grammar_package);
						dialog.dismiss();
					}
				});
				Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
				dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final Random rand = new Random();
						// With the default adrate of 5, i is 4 and nextInt(4) returns 0 to 3,
						// always ≤ 6, so the ad is shown whenever isShowAd allows. With adrate 10,
						// nextInt(9) can return 7 or 8, and those finish the activity. When the ad
						// branch is taken, the activity is not finished here.
						int i = helper.getIntPref("adrate", 5) - 1;
						int rand_int1 = rand.nextInt(i);
						if (rand_int1 <= 6 && helper.isShowAd()) {
							try {
								app.showAdmobInterstitialAd(ListTypesActivity.this, helper);
							} catch (Exception e) {

							}
						} else {
							finish();
						}

						dialog.cancel();

					}
				});

				// A JSONException or NullPointerException above stops the method before this line,
				// so no dialog appears and the activity stays open.
				dialog.show();
			} catch (NullPointerException e) {

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			defaultPopup();
		}

	}

	public void defaultPopup() {
		// Used when no usable promote string is saved; every slot opens a fixed package.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_layout);
		dialog.setTitle("Học Anh Văn Nào...");
		RelativeLayout ulitity = (RelativeLayout) dialog.findViewById(R.id.englishgrammar);
		ulitity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoApp("com.samplelearn.englishgrammarfree");
			}
		});
		RelativeLayout listening = (RelativeLayout) dialog.findViewById(R.id.englishlistening);
		listening.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoApp("com.samplelearn.dailyvoc");
			}
		});
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoApp("com.samplelearn.englishgrammarfree");
			}
		});

		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				isexit = false;
				// Cancel finishes the activity whatever is_show_ad returns.
				if (is_show_ad()) {
					finish();
				} else {
					finish();
				}

				dialog.cancel();

			}
		});

		dialog.show();
	}

	/**
	 * The database closes together with finish(), or at onDestroy, so nothing may use datasource
	 * after finish().
	 */
	@Override
	public void finish() {
		super.finish();

		datasource.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		datasource.close();
	}
	
	private void popupRate(){
		// Yes records the click time and sets isRated before calling rateUs, so onResume can
		// finish the activity once the user returns. No finishes at once.
		new AlertDialog.Builder(this)
	    .setTitle(R.string.rate_star)
	    .setMessage(R.string.rate_star_desc)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        	isRated = true;
        		time_click_rate = System.currentTimeMillis();
	        	helper.rateUs(getPackageName());
	        }
	     })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            finish();
	        }
	     })
	    .setIcon(android.R.mipmap.sym_def_app_icon)
	     .show();
	}

}
