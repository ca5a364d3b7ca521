/*
 * Shop screen for unlocking the full version. It offers either a store purchase or a seven-day
 * free trial. onCreate asks a companion app's content provider whether premium is owned there, and
 * that answer decides which product prices the billing callbacks render and whether a purchase is
 * discounted. A background check of the first stored route timestamp and preferences decides
 * whether the trial is running, expired or unused, and that result drives the trial button's
 * dialog. A purchase tapped before the product has loaded is remembered and launched from
 * onProductLoaded.
 */
package com.rennenia.altimeter.activities;

import app.gpx.io.StatusBarHelper;
import app.gpx.io.AppPreferences;
import app.gpx.io.ViewColorUtils;

import analytics.Analytics;
import analytics.AnalyticsPrefs;
import billing.ProductDetails;
import iap.BillingListener;
import iap.BillingService;
import iap.BillingServiceImpl;
import iap.BillingProduct;
import base.BaseBillingActivity;
import com.rennenia.altimeter.interfaces.ScrollViewListener;
import altimeter.storage.AltimeterDatabase;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.views.ScrollViewExt;

import java.util.concurrent.Executors;

public class FullVersionShopActivity extends BaseBillingActivity implements View.OnClickListener,ScrollViewListener,BillingListener{

	/**
	 * Broadcast action that closes this screen; the receiver is registered for it in onCreate.
	 */
	private final String closeAction = "com.rennenia.altimeter.CLOSE_ACTIVITY";
	private BillingService billingService;
	/**
	 * True only while checkFreeTrial finds the trial window still open; onFreeTrialSelected uses
	 * it to avoid starting a second trial.
	 */
	private boolean inFreeTrial;
	/**
	 * Stays 0 until checkFreeTrial runs, so showTrialEndedDialog then reports the full 7.
	 */
	private long trialElapsedMillis;
	private Button trialButton;
	private boolean billingError = false;
	private TextView titleText;
	private ProgressBar loadingBar;
	private Button buyButton;
	private ScrollViewExt scrollView;
	private LinearLayout detailsLayout;
	private Button scrollUpButton;
	private Button scrollDownButton;
	private TextView savingsLabel;
	private String secondaryPrice;
	private String primaryPrice;
	private RelativeLayout priceLayout;
	/**
	 * Written by checkPremiumStatus on a worker thread and read by onPurchaseClicked; it is false
	 * until that check finishes.
	 */
	private boolean freeTrialUsed;
	private LinearLayout bottomLayout;
	/**
	 * Set when buy is tapped before the product is loaded, so that onProductLoaded launches the
	 * purchase itself.
	 */
	private boolean purchaseRequested = false;
	private boolean productLoaded = false;
	/**
	 * Result of hasPremiumFromProvider; decides how the two price callbacks combine and which
	 * purchase flow onClick launches.
	 */
	private boolean premiumOwned;
	
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// Only the close action is registered, but the action is still compared before
			// finishing.
			if(action.equals(closeAction)){
				finish();
			}
				
		}
	};
	/**
	 * Runs on the checkPremiumStatus worker thread, which is why the layout change is posted with
	 * runOnUiThread.
	 */
	private void checkFreeTrial(long startTime) {

		
		trialElapsedMillis = System.currentTimeMillis() - startTime;
		Log.d("SkiTrackerFree", "Free time diff: " + trialElapsedMillis);
		
		
		// The window is 7 * 24 * 3600 * 1000 = 604,800,000 ms, which fits in an int. A negative
		// difference, from a clock set back, counts as expired.
		if(trialElapsedMillis < 7 * 24 * 3600 * 1000 && trialElapsedMillis >= 0){
			inFreeTrial = true;
			AppPreferences.setTempPremiumVersion(this, true);
		}else{			
			// Persisting the expiry lets checkPremiumStatus still treat the trial as used when no
			// route timestamp is found.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putBoolean("free_premium_passed", true);
			editor.commit();
			inFreeTrial = false;
			AppPreferences.setTempPremiumVersion(this, false);	
			runOnUiThread(() -> expandPriceLayout());
			
		}
	}

	/**
	 * Uses only the first word of the upgrade string. It is bolded on its own line, and the text
	 * of builder follows in parentheses at half size, e.g. "Upgrade\n(1,99 €)".
	 */
	private SpannableStringBuilder formatPriceLabel(SpannableStringBuilder builder){
		String text = getString(R.string.upgrade_full_version).split(" ")[0];
		
		SpannableStringBuilder newText = new SpannableStringBuilder();
		newText.append(text);
		newText.append("\n");
		newText.append("(" + builder + ")");
		
		
		newText.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		newText.setSpan(new RelativeSizeSpan(0.5f), text.length(), newText.length(), 0);
		return newText;
	}
	/**
	 * Records the trial start off the main thread: a database sample and the free_start_time
	 * preference share one timestamp, then temporary premium is switched on.
	 */
	private void startFreeTrial() {

		Executors.newSingleThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				long time = System.currentTimeMillis();

				AltimeterDatabase.getInstance(FullVersionShopActivity.this).insertRandomSample(time);
				
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FullVersionShopActivity.this).edit();
				editor.putLong("free_start_time", time);
				editor.commit();
				AppPreferences.setTempPremiumVersion(FullVersionShopActivity.this, true);
			}
		});
	}

	/**
	 * Handler for the trial button. An already used trial shows how many days remain; otherwise a
	 * dialog offers to start the trial.
	 */
	private void onPurchaseClicked(){
			
		if(freeTrialUsed)
		{
			showTrialEndedDialog();
		}
		else
		{
			showPurchaseDialog();
		}

		
	}
	
	// Asks the companion app's content provider whether premium is owned there
	private boolean hasPremiumFromProvider(){
		
		boolean hasPremium = false;
		ContentResolver resolver = getContentResolver();
		
		Uri uri = Uri.parse("content://com.dranotia.skitracker.provider");
		
		// Returns null when no provider answers for this authority, and the method then reports no
		// premium.
		ContentProviderClient client = resolver.acquireContentProviderClient(uri);
		
		
		
		if(client != null){
		
			
			Cursor cursor = null;
			// A failed query is swallowed and leaves cursor null, which falls through to the
			// "cursor is null" text and a false result.
			try{
				Uri uriPremium = Uri.parse("content://com.dranotia.skitracker.provider/premium");
				cursor = client.query(uriPremium, null, null, null, null);
			}catch(Exception e){
	            
			}
			String text = null;
			if(cursor != null){
				// Only the first column of the first row is read, and it must equal "hasPremium"
				// exactly.
				cursor.moveToFirst();
				text = cursor.getString(0);
				cursor.close();
			}else{
				text = "cursor is null";
			}	
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				client.release();
			}
			else{
				client.release();
			}
			
			if(text != null && text.equals("hasPremium")){
				hasPremium = true;
			}
			
		}
		
		return hasPremium;
	}
	private void initViews() {

		
		titleText = (TextView)findViewById(R.id.skitrack_live_title);

		String skiwatch = getString(R.string.skitrack_title);
		String live = getString(R.string.live_label);
		// The bold span starts at the separating space and covers the live label, so only the
		// second word looks bold.
		SpannableStringBuilder span = new SpannableStringBuilder(skiwatch + " " + live);
		span.setSpan(new StyleSpan(Typeface.BOLD), skiwatch.length(), (skiwatch + " " + live).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleText.setText(span);
		priceLayout  = (RelativeLayout) findViewById(R.id.price_layout);
		bottomLayout  = (LinearLayout) findViewById(R.id.list_layout_bottom);
		
		
		
		buyButton = (Button)findViewById( R.id.buy_button );
		buyButton.setOnClickListener(this);
		buyButton.setTransformationMethod(null);

		if(!AnalyticsPrefs.isPurchaseAvailable(this)) {
			buyButton.setText(getString(R.string.upgrade_full_version));
		} else {
			buyButton.setText(getString(R.string.upgrade_full_version));
		}

		
		trialButton = (Button)findViewById( R.id.start_free_trial );
		trialButton.setOnClickListener(this);
		
		loadingBar = (ProgressBar)findViewById(R.id.progress_bar);
		loadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.text_green_highlight), PorterDuff.Mode.MULTIPLY);
		loadingBar.setVisibility(View.GONE);
		
		scrollView = (ScrollViewExt) findViewById(R.id.shop_scroll_view);
		scrollView.setScrollViewListener(this);	
		
		detailsLayout = (LinearLayout)findViewById(R.id.details_layout); 
		scrollUpButton = (Button)findViewById(R.id.scroll_up_btn);
		scrollDownButton = (Button)findViewById(R.id.scroll_down_btn);
		scrollUpButton.setOnClickListener(this);
		scrollDownButton.setOnClickListener(this);
		
		savingsLabel = (TextView)findViewById(R.id.savings_label);
		View closeButton = findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// One-shot listener: it removes itself on the first layout pass, once real heights exist,
		// and hides the down arrow when the content plus vertical padding already fits.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener ( new ViewTreeObserver.OnGlobalLayoutListener()
		{
		      @Override
		      public void onGlobalLayout ()
		      {
		    	  scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		          View viewChild = findViewById(R.id.shop_scroll_content) ;

		    	  if (scrollView.getHeight() >=  viewChild.getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom())
				  {
		    		  // Both fit in scroll view -> hide scrollDown Button
		    		  scrollDownButton.setVisibility(View.INVISIBLE);           
				  }

		      }
		});

	}

	/**
	 * Hides the trial button and gives the price block a layout weight of 1 so it takes the freed
	 * space in its LinearLayout parent.
	 */
	private void expandPriceLayout(){
		trialButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) priceLayout.getLayoutParams();
		params.weight = 1.0f;
		priceLayout.setLayoutParams(params);
	}
	/**
	 * Shows a single price, normalised the same way as in formatProductPrice, on the buy button.
	 */
	private void showProductDetails(ProductDetails details){
		
		Log.d("Altimeter4", "obtainProductDetails");
		
		loadingBar.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.VISIBLE);
		
		
		String price = details.getPrice();

		// Split between digits and non-digits, then join the parts with single spaces
		String[] s = price.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
		
		for (int i = 0; i < s.length; i++) {
			s[i] = s[i].replaceAll("\\s+", "");
		}
		price = "";
		for (int i = 0; i < s.length; i++) {
			if(i == 0){
				price += s[i];
			}else{
				if(!s[i].equalsIgnoreCase(",") && !s[i].equalsIgnoreCase(".") && price.indexOf(".") != price.length() - 1 && price.indexOf(",") != price.length() - 1 && price.lastIndexOf(" ") != price.length() - 1){
					price+= " " +s[i];
				}else{
					price+= s[i];
				}
			}																				
		}
		
		SpannableStringBuilder builder = new SpannableStringBuilder(price);
		buyButton.setText(formatPriceLabel(builder));
	}
	
	/**
	 * Regroups the store price into runs of digits and non-digits, strips whitespace inside each
	 * run, and rejoins them. A space is added before a run unless the run is "," or "." or the
	 * text so far ends in one. Example: "$4.99" splits to "$","4",".","99" and becomes "$ 4.99";
	 * "1,99 €" becomes "1", ",", "99", "€" and then "1,99 €".
	 */
	private String formatProductPrice(ProductDetails details){
		String price = details.getPrice();

		// Split between digits and non-digits, then join the parts with single spaces
		String[] s = price.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
		
		for (int i = 0; i < s.length; i++) {
			s[i] = s[i].replaceAll("\\s+", "");
		}
		price = "";
		for (int i = 0; i < s.length; i++) {
			if(i == 0){
				price += s[i];
			}else{
				// indexOf finds the first separator, so for "1,234.56" the comma check only holds
				// right after "1," and the dot check only right after "1,234.".
				if(!s[i].equalsIgnoreCase(",") && !s[i].equalsIgnoreCase(".") && price.indexOf(".") != price.length() - 1 && price.indexOf(",") != price.length() - 1 && price.lastIndexOf(" ") != price.length() - 1){
					price+= " " +s[i];
				}else{
					price+= s[i];
				}
			}																				
		}
		
		return price;
	}
	
	/**
	 * Closes with RESULT_OK only when the preferences already report premium, for example from an
	 * active trial; otherwise the screen stays open.
	 */
	private void finishIfPremium(){
		
		if(AppPreferences.hasPremiumVersion(this)){
			setResult(RESULT_OK);
			finish();
		}
	}
	/**
	 * Worker-thread check. A non-negative first route timestamp means the trial was started and is
	 * timed by checkFreeTrial; otherwise only the stored expiry flag marks it as used.
	 */
	private void checkPremiumStatus() {
		
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {

				long time = AltimeterDatabase.getInstance(FullVersionShopActivity.this).getFirstRouteTimestamp();
				if(time >= 0){
					freeTrialUsed = true;
					checkFreeTrial(time);
				}else{
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FullVersionShopActivity.this);
					boolean freePassed = preferences.getBoolean("free_premium_passed", false);
					if(freePassed){
						freeTrialUsed = true;
						runOnUiThread(() -> expandPriceLayout());
						
					}else{
						freeTrialUsed = false;
					}

				}
			}
		});
	}

	private void scrollPageDown(){
		// Scrolls by half the viewport height, not a full page.
		scrollView.smoothScrollBy(0, scrollView.getHeight()/2);
		
	}
	private void scrollPageUp(){
		scrollView.smoothScrollBy(0, -(scrollView.getHeight()/2));
	}


	
	/**
	 * Needs both prices. The primary, regular price is struck through, shrunk to 0.7 size and
	 * recoloured, then four spaces and the secondary price follow.
	 */
	private void showPriceWithDiscount(String primary,String secondary){
		
		if(primary == null){
			return;
		}
		if(secondary == null){
			return;
		}
		
		Log.d("Altimeter4", "Set price");
		
		loadingBar.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.VISIBLE);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(primary);
		builder.append("    ");
		builder.append(secondary);
		
		builder.setSpan(new StrikethroughSpan(), 0, primary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(0.7f), 0, primary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(0xFF2D2D2D), 0, primary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		buyButton.setText(formatPriceLabel(builder));
	}
	
	private void showErrorDialog(){
		
		AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilderFor(this, android.R.style.Theme_DeviceDefault_Dialog);
		
		builder.setTitle(R.string.error_billing_dialog_title).setMessage(R.string.error_billing_dialog_try_later)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * With premium owned elsewhere, this product's price is the discounted secondary one.
	 * Whichever of the two callbacks arrives second shows both prices, so their order does not
	 * matter.
	 */
	@Override
	protected void onPremiumDetailsLoaded(ProductDetails details) {
		super.onPremiumDetailsLoaded(details);
		if(premiumOwned){
			secondaryPrice = formatProductPrice(details);
			if(primaryPrice != null){	
				showPriceWithDiscount(primaryPrice, secondaryPrice);
			}else{
				showProductDetails(details);
			}
		}
	}

	@Override
	protected void onFreeDetailsLoaded(ProductDetails details) {
		super.onFreeDetailsLoaded(details);
		// Without owned premium only this product's price is shown. With it, this price becomes
		// the struck-through primary.
		if(!premiumOwned){
			
			showProductDetails(details);
		}else{
			primaryPrice = formatProductPrice(details);
			if(secondaryPrice != null){	
				showPriceWithDiscount(primaryPrice, secondaryPrice);
			}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initViews, and initViews before the billing calls,
		// because the billing callbacks write to those views.
		super.setupActivity(savedInstanceState, 4, 0, 0);

		StatusBarHelper.enableEdgeToEdge(this);

		setContentView(R.layout.fullversion_shop_layout);

		initViews();
		// Not exported, so only broadcasts from inside the app can close the screen; it is
		// unregistered in onDestroy.
		ContextCompat.registerReceiver(this, closeReceiver , new IntentFilter(closeAction), ContextCompat.RECEIVER_NOT_EXPORTED);

		// Resolved synchronously before billing starts, so the price callbacks and the buy button
		// already see the right flag.
		premiumOwned = hasPremiumFromProvider();
		if(premiumOwned){
			findViewById(R.id.details_title_text).setVisibility(View.VISIBLE);
		}

		billingService = new BillingServiceImpl();
		billingService.init(this);
		billingService.loadProduct(new BillingProduct("com.altimeter.hms.huawei.premium"), this);
		checkPremiumStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	@Override
	protected void onPause() {
		// Clears the keep-screen-on flag set in onResume when the preference is on.
		super.onPause();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs.getBoolean("keep_screen_on", false)){
			allowScreenOff();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keep the screen on after a one-second delay
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs.getBoolean("keep_screen_on", false)){
			// Waits one second on a plain thread, then adds the window flag back on the UI thread.
			new Thread(new Runnable() {				
				@Override
				public void run() {
					try{Thread.sleep(1000);}catch(Exception e){}					
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							keepScreenOn();
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int l, int t,
								int oldl, int oldt) {
		
		// diff is the distance from the viewport bottom to the last child's bottom. For example,
		// bottom 1500, height 800 and scrollY 700 give 0, so the down arrow hides; t <= 0 means
		// the view is at the top.
		View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
	    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
	            .getScrollY()));
		if(t <= 0){
			scrollUpButton.setVisibility(View.INVISIBLE);
		}else{
			scrollUpButton.setVisibility(View.VISIBLE);
		}
		if(diff <= 0){
			scrollDownButton.setVisibility(View.INVISIBLE);
		}else{
			scrollDownButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the billing service can finish a purchase flow it started.
		if(billingService != null){
			billingService.handleActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.buy_button){

			if(AnalyticsPrefs.isPurchaseAvailable(this)) {
				// Owning premium in the companion app switches to the discounted purchase.
				if (productLoaded) {
					if (premiumOwned) {
						billingService.launchDiscountedPurchase();
					} else {
						billingService.launchPurchase();
					}
				} else {
					if (!billingError) {
						// Deferred purchase: the flag makes onProductLoaded launch it after
						// connectBilling succeeds.
						purchaseRequested = true;
						connectBilling();
					} else {
						showErrorDialog();
					}
				}
			} else {
				AnalyticsPrefs.showPurchaseUnavailable(this);
			}

		}else if(v.getId() == R.id.start_free_trial){
			onPurchaseClicked();
		}else if(v.getId() == R.id.scroll_up_btn){
			scrollPageUp();
		}else if(v.getId() == R.id.scroll_down_btn){
			scrollPageDown();
		}
	}

	public void onFreeTrialSelected() {
		
		// A trial already running just closes the screen; otherwise the trial is started, and
		// RESULT_OK is returned in both cases.
		if(!inFreeTrial){
			checkPremiumStatus();
			Analytics.getInstance(this).sendEvent("Premium", "FREE", "TurnedON", 1L);

			startFreeTrial();

			setResult(RESULT_OK);
			finish();
		}else{
			setResult(RESULT_OK);
			finish();
		}
		
	}

	public void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onProductLoaded(BillingProduct product) {

		// A null product still marks loading as done, so later taps no longer reconnect billing.
		if(product!=null){
			loadingBar.setVisibility(View.GONE);
			buyButton.setVisibility(View.VISIBLE);
			// An empty price keeps the existing button label.
			if (product.price.length() > 0) {
				buyButton.setText(product.price);
			}

			productLoaded = true;

			if (purchaseRequested) {
				billingService.launchPurchase();
				onPurchaseLaunched();
			}
		} else {
			productLoaded = true;
		}
	}

	public void allowScreenOff() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void showPurchaseDialog() {
		AlertDialog.Builder dialog = ViewColorUtils.themedDialogBuilder(this);

		dialog.setMessage(Html.fromHtml(getString(R.string.free_trial_dialog_message)));
		dialog.setPositiveButton(R.string.start_free_trial, new DialogInterface.OnClickListener() {
			
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onFreeTrialSelected();
				
			}
		});
		dialog.setNegativeButton(R.string.free_trial_dialog_no, null);
		
		dialog.create().show();
	}

	public void showTrialEndedDialog() {

		// Whole elapsed days by truncation (86,400,000 ms per day), shown as 7 minus that. For
		// example, 2.5 days elapsed gives 2, so the dialog shows 5.
		int daysLeft = (int)(trialElapsedMillis / 86400000);
		int daysPassed = 7 - daysLeft;
		
		AlertDialog.Builder dialog = ViewColorUtils.themedDialogBuilder(this);

		dialog.setMessage("" + daysPassed + " " + getString(R.string.days_passed));
		dialog.setPositiveButton(R.string.start_free_trial, null);
		
		
		dialog.create().show();
		
	}

	@Override
	protected void onPurchaseCancelled() {
		super.onPurchaseCancelled();

		// Both cancel and failure store the same purchase state, then close only if premium is
		// already active.
		AnalyticsPrefs.setPurchaseState(this, true);

		finishIfPremium();
	}
	@Override
	protected void onPurchaseFailed() {
		super.onPurchaseFailed();

		AnalyticsPrefs.setPurchaseState(this, true);

		finishIfPremium();
	}

}
