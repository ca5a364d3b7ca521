/*
 * Subclasses call setupActivity, which applies the theme before super.onCreate, then the window
 * flags and the layout, and then asks the createShopManager hook for a shop manager. In
 * onPostCreate the drawer is built when hasDrawer is true, onLayoutReady runs, and the store is
 * asked for the free and premium product details, which go to overridable hooks. The drawer is
 * redrawn from a SparseArray of items keyed by id; a tap closes it and passes the id to
 * onDrawerItemSelected, which handles share and rate here and leaves the other ids to subclasses.
 * Most hooks do nothing or return false, 0 or null unless overridden.
 */
package base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import analytics.Analytics;
import analytics.AnalyticsPrefs;
import app.gpx.io.ViewColorUtils;
import billing.ProductDetails;
import drawer.DrawerHeader;
import drawer.DrawerItem;
import iap.BillingServiceImpl;
import shop.ShopManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rennenia.altimeter.AltimeterApp;
import com.rennenia.altimeter.R;

/**
 * Base of the app's screens: the window flags, the navigation drawer with its common items
 * (settings, GPX import, share, rate, about), the store's premium products and the banner ad.
 * Subclasses call setupActivity from onCreate instead of super.onCreate.
 */
public abstract class BaseBillingActivity extends AppCompatActivity {

    /**
     * Queried beside the premium product in connectBilling; its details go to onFreeDetailsLoaded.
     */
    private static final String FREE_PRODUCT = "com.altimeter.hms.huawei.free";

    private ShopManager shopManager;
    /**
     * SparseArray keeps its keys sorted, so the ids alone fix the order of the rows.
     */
    private SparseArray<DrawerItem> drawerItems = new SparseArray<>();

    /**
     * themeRes and layoutRes are applied when not 0.
     */
    protected void setupActivity(Bundle savedInstanceState, int systemUiFlags, int themeRes, int layoutRes) {
        // setTheme has to come before super.onCreate for the theme to apply to the views the
        // activity creates.
        if (themeRes != 0) {
            setTheme(themeRes);
        }
        super.onCreate(savedInstanceState);
        addSystemUiFlags(systemUiFlags);
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }
        // Created last, so a subclass's createShopManager can already reach the content view.
        shopManager = createShopManager();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every screen gets its base context through AltimeterApp.localized before any resource is
        // loaded.
        super.attachBaseContext(AltimeterApp.localized(base));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (hasDrawer()) {
            refreshDrawer();
        }
        onLayoutReady();
        // Billing is connected after onLayoutReady, so the details hooks can use views that hook
        // prepared.
        connectBilling();
    }

    protected void addSystemUiFlags(int flags) {
        View decor = getWindow().getDecorView();
        // The new flags are ORed into the current ones, so flags set earlier stay set; this method
        // cannot clear a flag.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }

    /**
     * Runs once the screen's layout is in place.
     */
    protected void onLayoutReady() {
    }

    protected boolean isToolbarEnabled() {
        return false;
    }

    protected boolean hasDrawer() {
        return false;
    }

    protected boolean isMainScreen() {
        return false;
    }

    public DrawerLayout getDrawerLayout() {
        return findViewById(R.id.drawer_layout);
    }

    protected DrawerHeader createDrawerHeader() {
        return null;
    }

    protected DrawerItem createDrawerItem(int iconRes, int titleRes) {
        return createDrawerItem(iconRes, titleRes, false);
    }

    protected DrawerItem createDrawerItem(int iconRes, int titleRes, boolean tintVector) {
        return DrawerItem.Builder.from(this).setIcon(iconRes).setTitle(titleRes).setTintVector(tintVector).build();
    }

    /**
     * The common items, by id: 1002 GPX import, 1200 share the app, 1300 rate, 1400 about. The rows
     * are listed in id order.
     */
    protected SparseArray createDrawerItems() {
        // Built fresh on each call; a subclass can override this and put its own ids beside these.
        SparseArray<DrawerItem> items = new SparseArray<>();
        items.put(1002, createDrawerItem(R.drawable.ic_map, R.string.import_gpx));
        items.put(1200, createDrawerItem(R.drawable.ic_share_menu, R.string.share_app));
        items.put(1300, createDrawerItem(R.drawable.ic_rate, R.string.rate_app));
        items.put(1400, createDrawerItem(R.drawable.ic_info, R.string.about));
        return items;
    }

    /**
     * Putting an id that already exists replaces that row; the whole list is redrawn each time.
     */
    protected void addDrawerItem(int id, DrawerItem item) {
        drawerItems.put(id, item);
        showDrawerItems();
    }

    public void refreshDrawer() {
        // Replaces any items added through addDrawerItem with the set from createDrawerItems.
        drawerItems = createDrawerItems();
        showDrawerItems();
    }

    private void showDrawerItems() {
        ViewGroup list = findViewById(R.id.drawer_list);
        // Screens whose layout has no drawer list skip drawing.
        if (list == null) {
            return;
        }
        // Cleared first so that redrawing does not repeat rows.
        list.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        DrawerHeader header = createDrawerHeader();
        if (header != null) {
            list.addView(header.createView(inflater, list));
            // When a header exists, the drawer panel is resized to the header's width.
            View panel = findViewById(R.id.drawer_panel);
            panel.getLayoutParams().width = header.getWidth();
            panel.requestLayout();
        }
        for (int i = 0; i < drawerItems.size(); i++) {
            // Each row keeps its own final copy of the id, so a click reports the id of the row
            // tapped.
            final int id = drawerItems.keyAt(i);
            View row = drawerItems.valueAt(i).createView(inflater, list);
            row.setOnClickListener(v -> {
                getDrawerLayout().closeDrawers();
                onDrawerItemSelected(id);
            });
            list.addView(row);
        }
    }

    protected void onDrawerItemSelected(int id) {
        // Only 1200 and 1300 are handled here; 1002, 1400 and subclass ids do nothing unless a
        // subclass overrides this.
        if (id == 1200) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The share text is formatted with the store URL string resource.
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, getString(R.string.google_play_url)));
            startActivity(Intent.createChooser(share, getString(R.string.share_app)));
        } else if (id == 1300) {
            // Each button only sends a broadcast naming the choice, so the choice reaches other
            // parts of the app through that broadcast alone.
            ViewColorUtils.themedDialogBuilder(this)
                    .setMessage(R.string.rate_app_message)
                    .setPositiveButton(R.string.rate_app, (d, w) -> sendRateBroadcast("broadcast_rate_us_rated_clicked"))
                    .setNeutralButton(R.string.send_feedback, (d, w) -> sendRateBroadcast("broadcast_rate_us_low_rate_clicked"))
                    .setNegativeButton(R.string.cancel, (d, w) -> sendRateBroadcast("broadcast_rate_us_cancel_clicked"))
                    .show();
        }
    }

    private void sendRateBroadcast(String action) {
        // setPackage limits delivery to receivers in this app's own package.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = getDrawerLayout();
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    protected ShopManager createShopManager() {
        return null;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    protected boolean isPremiumMenuEnabled() {
        return true;
    }

    protected void openFullVersionShop() {
    }

    protected void openPremiumOffer(String source) {
        // Logs the offer with the caller's source as label and value 1, then opens the shop hook,
        // which is empty here.
        Analytics.getInstance(this).sendEvent("Premium", "offer_opened", source, 1);
        openFullVersionShop();
    }

    /**
     * 989 tells that the full version is active; any other id offers it.
     */
    protected void showDialogById(int id) {
        // Any id other than 989, such as 0, shows the upgrade offer, whose OK opens the premium
        // offer with source "DIALOG".
        if (id == 989) {
            ViewColorUtils.themedDialogBuilder(this).setMessage(R.string.full_version_active)
                    .setPositiveButton(R.string.ok, null).show();
        } else {
            ViewColorUtils.themedDialogBuilder(this).setMessage(R.string.upgrade_full_version)
                    .setPositiveButton(R.string.ok, (d, w) -> openPremiumOffer("DIALOG"))
                    .setNegativeButton(R.string.cancel, null).show();
        }
    }

    protected void restartActivity() {
        recreate();
    }

    /**
     * Asks the store for the products' details; the purchase itself runs in the shop.
     */
    protected void connectBilling() {
        // A new store object on each call; the details are asked for right after connect, free
        // product before premium.
        BillingServiceImpl store = new BillingServiceImpl();
        store.connect(this);
        onFreeDetailsLoaded(store.queryProductDetails(FREE_PRODUCT));
        onPremiumDetailsLoaded(store.queryProductDetails(AnalyticsPrefs.PREMIUM_PRODUCT));
    }

    protected void onFreeDetailsLoaded(ProductDetails details) {
    }

    protected void onPremiumDetailsLoaded(ProductDetails details) {
    }

    protected void onPurchaseLaunched() {
    }

    protected void onPurchaseCancelled() {
    }

    protected void onPurchaseFailed() {
    }

    protected void onPurchaseRestored() {
    }

    protected void onPremiumStateChanged() {
    }

    protected int getAdContainerId() {
        return 0;
    }

    protected AdSize getBannerAdSize() {
        return null;
    }

    /**
     * Puts a banner in the screen's ad container, for users without premium. A banner that fails
     * to load hides the container.
     */
    protected void loadAds() {
        // An id of 0 means the screen has no ad container, and findViewById is not called then.
        final ViewGroup container = getAdContainerId() == 0 ? null : findViewById(getAdContainerId());
        // Users the store reports as owning premium get no banner; isPremium asks the store on
        // each call.
        if (container == null || AnalyticsPrefs.isPremium(this) || AnalyticsPrefs.isAdFree(this)) {
            return;
        }
        AdView banner = new AdView(this);
        // Screens that give a container id also supply the banner size through getBannerAdSize,
        // which is null here.
        banner.setAdSize(getBannerAdSize());
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hides the whole container, so a failed banner leaves no empty space in the
                // layout.
                container.setVisibility(View.GONE);
            }
        });
        // Cleared first so that calling loadAds again does not stack banners.
        container.removeAllViews();
        container.addView(banner);
        banner.loadAd();
    }
}
