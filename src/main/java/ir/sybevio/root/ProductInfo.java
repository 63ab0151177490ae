/*
 * Shows one product's page: title, a description split at a "{more}" marker, price, sizes, a cover
 * image and a thumbnail gallery, plus action buttons laid out from the PurchaseState held by
 * ProductViewModel. onCreate binds the views, then subscribes handlers to the view model's
 * LiveData; most handlers cache a label or update a view, and onStatusChanged redraws the buttons
 * for each state. Between onStart and onStop the activity is bound to DownloadProductService2,
 * whose download LiveData drives the progress row and latches downloadStarted, which overrides the
 * state layout while this product's download is active. Opening and uninstalling end the activity
 * with result codes 1001 and 1003, and uninstall work runs on a background AsyncTask.
 */
package ir.sybevio.root;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.builder.GallerySettings;

import app.dialogs.BaseDialog;
import app.dialogs.ProductUninstallDialog;
import app.download.DownloadItem;
import app.download.DownloadRepository;
import app.download.DownloadStatus;
import app.network.SessionStore;
import app.settings.AppSettings;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;
import action.BundlePaths;
import text.SpannableContent;

import ir.sybevio.inside.sharedlibs.resources.FileUtils;
import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;
import ir.sybevio.root.connect.DownloadProductService2;
import ir.sybevio.root.products.Products;

import java.io.File;
import java.util.Arrays;

import app.resources2.PicassoImageLoader;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Implements ProductUninstallDialog.UninstallListener so the uninstall dialog can report the
 * user's confirmation back through onUninstall.
 */
public class ProductInfo extends AppCompatActivity implements ProductUninstallDialog.UninstallListener {
    AppCompatButton actionButton;
    AppCompatButton trialButton;
    AppCompatButton uninstallButton;
    AppCompatButton cancelDownloadButton;
    AppCompatTextView priceText;
    AppCompatTextView appSizeText;
    AppCompatTextView demoSizeText;
    ProgressBar loadingProgress;
    Group downloadProgressGroup;
    TextView percentText;
    TextView downloadSizeText;
    ProgressBar downloadProgressBar;
    TextViewEx descriptionView;
    TextViewEx descriptionMoreView;
    AppCompatTextView titleView;
    AppCompatImageView toolbarImage;
    AppCompatImageView coverImage;
    Group sizeGroup;
    Group demoSizeGroup;
    AppCompatButton expandButton;
    Group priceGroup;
    View coordinator;
    View overlay;
    private ProductViewModel viewModel;
    private String productId;
    private String description;
    private String title;
    private String[] imageUrls;

    /**
     * Formatted labels cached from view model values. updateSizeLabels reads the size labels only
     * when the state changes, so a size that arrives later shows at the next state change.
     */
    private String priceLabel;
    private String demoPriceLabel;
    private String netSizeLabel;
    private String demoSizeLabel;
    private String sdcardSizeLabel;
    /**
     * Login state from SessionStore, refreshed in onResume and after the user panel returns 3001;
     * while false, the action button opens the user panel instead of acting.
     */
    private boolean hasPermission;
    /**
     * Set by onDownloadProgress once this product's download is seen active and cleared when it no
     * longer is; while true, onStatusChanged skips the per-state button layout.
     */
    private boolean downloadStarted;
    public String expandLabelUp;
    public String expandLabelDown;
    private int shortAnimDuration;
    private Picasso imageLoader;

    LinearLayout imagesContainer;

    private int mode = 0;
    private boolean firstLoad = true;
    View container;
    boolean ready = false;
    /**
     * Holds the running UninstallTask; onPostExecute resets it to null.
     */
    private UninstallTask cleanupTask = null;
    private boolean serviceBound = false;
    private DownloadRepository downloadService = null;
    /**
     * Last download progress value handled; repeats of the same value are skipped, and the
     * starting -1 matches the value onDownloadProgress already ignores.
     */
    private long lastProgressValue = -1;

    /**
     * Asks the bound service to drop this product's download and does nothing when the service is
     * not connected. The layout reverts through onDownloadProgress once the item is no longer
     * found active.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (serviceBound && downloadService != null) {
                downloadService.removeDownload(productId);
            }
        }
    };

    /**
     * Dispatches on the view model's state. onActivityResult calls this with a null view after
     * sign-in, so the view is never read. LOAD, BUY_WAIT and DOWNLOAD_WAIT fall through the switch
     * with no action.
     */
    public void onActionButtonClicked(View view) {
        if (!hasPermission) {
            openUserPanel();
            return;
        }
        PurchaseState state = viewModel.getState();
        if (state == null)
            return;
        switch (state) {
            case BUY:
                startPurchase();
                break;
            case DOWNLOAD:
                startDownloadService(false, false);
                break;
            // Returns to the caller with result code 1001 and the product id under "result_pid",
            // then closes.
            case OPEN: {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result_pid", productId);
                setResult(1001, returnIntent);
                finish();
            }
            break;
            // Updates need confirmation; only the positive answer reaches onUpdateConfirmed.
            case UPDATE:
                BaseDialog.newStyledBuilder(this)
                        .title(R.string.products_info_update_ask_title)
                        .content(R.string.products_info_update_ask_content)
                        .positiveText(R.string.dialog_yes)
                        .negativeText(R.string.dialog_no)
                        .onPositive((dialog, which) -> onUpdateConfirmed(dialog, which))
                        .cancelable(true)
                        .build()
                        .show();
                break;
        }
    }

    private void onUpdateConfirmed(MaterialDialog dialog, DialogAction which) {
        // Switching to DOWNLOAD first shows the download layout until the service's progress
        // latches downloadStarted. The update flag then tells the service that this is an update.
        setStatus(PurchaseState.DOWNLOAD);
        startDownloadService(false, true);
    }

    /**
     * The tag holds the full image URL set by updateThumbnails. The cast sits in a try block, so a
     * view whose tag is not a String is logged and ignored.
     */
    private void onThumbnailClicked(View view) {
        String tag;
        try {
            tag = (String) view.getTag();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (StringUtils.isNotEmpty(tag)) {
            showGallery(tag);
        }
    }

    /**
     * The user panel (UserPanelActivity), which answers request 6000 with 3001 once signed in.
     */
    private void openUserPanel() {
        Intent it = new Intent(this, UserPanelActivity.class);
        startActivityForResult(it, 6000);
    }

    /**
     * Click handler of the gallery's back button; it only fades the overlay out if it is showing.
     */
    private void hideGallery(View view) {
        if (overlay.getVisibility() == View.VISIBLE) {
            setOverlayVisibility(View.GONE);
        }
    }

    /**
     * Fades from transparent to opaque for VISIBLE and the reverse for any other value, over 700
     * ms with deceleration. The final visibility is set right after the animation starts.
     */
    private void setOverlayVisibility(int visibility) {
        final AlphaAnimation animation;
        if (visibility == View.VISIBLE) {
            animation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            animation = new AlphaAnimation(1.0f, 0.0f);
        }
        animation.setDuration(700);
        animation.setInterpolator(new DecelerateInterpolator());
        overlay.startAnimation(animation);
        overlay.setVisibility(visibility);
    }

    /**
     * Deletes the contents of both the full and the demo bundle directories, each in the location
     * from findFile and in variant 1. It then marks the product record uninstalled and clears
     * temp files.
     */
    private class UninstallTask extends AsyncTask<String, String, String> {
        /**
         * Reads the activity's productId field, not its argument. If the product store cannot be
         * opened, it returns before deleting the record and clearing the cache, but onPostExecute
         * still runs.
         */
        @Override
        protected String doInBackground(String... arg0) {
            FileUtils.deleteDirectoryContents(AppContext.findInternalFile(BundlePaths.getFilePathWithDemo(productId, "", false)), true);
            FileUtils.deleteDirectoryContents(AppContext.findFileInLocation(BundlePaths.getFilePathWithDemo(productId, "", false), 1), true);
            FileUtils.deleteDirectoryContents(AppContext.findInternalFile(BundlePaths.getFilePathWithDemo(productId, "", true)), true);
            FileUtils.deleteDirectoryContents(AppContext.findFileInLocation(BundlePaths.getFilePathWithDemo(productId, "", true), 1), true);
            Products repo;
            try {
                repo = new Products();
            } catch (Products.RealmError realmError) {
                realmError.printStackTrace();
                return null;
            }
            repo.deleteProduct(productId);
            repo.close();
            AppContext.clearCache();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the deletions. Reports result 1003 with the product id
            // under "bundle", calls SettingsStore.resetRefresh and closes the activity.
            cleanupTask = null;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("bundle", productId);
            setResult(1003, returnIntent);
            AppSettings.SettingsStore.resetRefresh();
            finish();
        }
    }

    private void onObservedValue(Object value) {

    }

    /**
     * Observed from the view model's state LiveData. onDownloadProgress also calls it directly
     * once a download ends, so the buttons match the current state again.
     */
    public void onStatusChanged(PurchaseState value) {
        LogHelper.verboseKeyValue(this, "status = ", value);
        if (value != PurchaseState.LOAD) loadingProgress.setVisibility(View.GONE);
        // The progress row and cancel button belong only to DOWNLOAD_WAIT and a running download.
        // updateProgress(null, false) sets the bar to indeterminate and clears both texts.
        if (value != PurchaseState.DOWNLOAD_WAIT && !downloadStarted) {
            downloadProgressGroup.setVisibility(View.GONE);
            updateProgress(null, false);
            cancelDownloadButton.setVisibility(View.GONE);
        }
        // While a download is shown, the state-driven button layout is skipped so buttons are not
        // drawn over the progress row. The spinner reset above still runs.
        if (downloadStarted) {
            return;
        }
        // The uninstall button's visibility is set only in the BUY, OPEN and UPDATE cases; every
        // other state leaves it as the previous state left it.
        switch (value) {
            case LOAD:
                actionButton.setVisibility(View.GONE);
                trialButton.setVisibility(View.GONE);
                downloadProgressGroup.setVisibility(View.GONE);
                sizeGroup.setVisibility(View.GONE);
                demoSizeGroup.setVisibility(View.GONE);
                priceGroup.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                break;
            // When isBought is true in BUY, the trial button is labelled to open the demo and
            // onTrialClicked returns to the caller instead of downloading; the uninstall button is
            // then labelled for the trial.
            case BUY:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.products_info_action_buy));
                actionButton.setEnabled(true);
                trialButton.setVisibility(View.VISIBLE);
                trialButton.setEnabled(true);
                if (viewModel.isBought()) {
                    uninstallButton.setText(getString(R.string.products_info_trial_uninstall));
                    uninstallButton.setVisibility(View.VISIBLE);
                    trialButton.setText(getString(R.string.products_info_action_open_demo));
                } else {
                    trialButton.setText(getString(R.string.products_info_trial));
                    uninstallButton.setVisibility(View.GONE);
                }
                break;
            // Both buttons stay visible but disabled, keeping the labels from the previous state,
            // while a purchase is in progress.
            case BUY_WAIT:
                actionButton.setEnabled(false);
                actionButton.setVisibility(View.VISIBLE);
                trialButton.setEnabled(false);
                trialButton.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.products_info_action_download));
                trialButton.setVisibility(View.GONE);
                break;
            case DOWNLOAD_WAIT:
                actionButton.setVisibility(View.GONE);
                trialButton.setVisibility(View.GONE);
                downloadProgressGroup.setVisibility(View.VISIBLE);
                cancelDownloadButton.setVisibility(View.VISIBLE);
                break;
            case OPEN:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                actionButton.setText(getString(R.string.products_info_action_open));
                uninstallButton.setVisibility(View.VISIBLE);
                trialButton.setVisibility(View.GONE);
                break;
            case UPDATE:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(true);
                actionButton.setText(getString(R.string.products_info_action_update));
                uninstallButton.setVisibility(View.VISIBLE);
                trialButton.setVisibility(View.GONE);
                break;
        }
        // Runs after every layout case so the size rows follow the state; it is not reached while
        // downloadStarted is true.
        updateSizeLabels(value);
    }

    /**
     * True while a download or purchase is pending.
     */
    private boolean isWaiting() {
        PurchaseState state = viewModel.getState();
        return state == PurchaseState.DOWNLOAD_WAIT || state == PurchaseState.BUY_WAIT;
    }

    /**
     * The sdcard label wins over the net label when both are set; with neither, the size row
     * hides. The demo size shows only in BUY and BUY_WAIT, the only states where the trial button
     * is shown.
     */
    private void updateSizeLabels(PurchaseState state) {
        if (netSizeLabel != null || sdcardSizeLabel != null) {
            if (sdcardSizeLabel != null) {
                appSizeText.setText(sdcardSizeLabel);
                sizeGroup.setVisibility(View.VISIBLE);
            } else {
                appSizeText.setText(netSizeLabel);
                sizeGroup.setVisibility(View.VISIBLE);
            }
        } else {
            sizeGroup.setVisibility(View.GONE);
        }
        if (demoSizeLabel != null &&
                (state == PurchaseState.BUY || state == PurchaseState.BUY_WAIT)) {
            demoSizeText.setText(demoSizeLabel);
            demoSizeGroup.setVisibility(View.VISIBLE);
        } else {
            demoSizeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores null, -1 and a value equal to the last one handled; for example, values 10, 10, 20
     * cause two updates. Each handled value looks up this product's item in the bound service.
     */
    private void onDownloadProgress(Long progress) {
        if (progress == null || progress == -1) return;
        if (serviceBound
                && downloadService != null
                && progress != lastProgressValue) {
            lastProgressValue = progress;
            DownloadItem dm = downloadService.findDownload(productId);
            if (dm != null && dm.status.isActive()) {
                // downloadStarted latches once an active item is seen, so the buttons are hidden, and
                // Cancel shown, only once per download.
                if (!downloadStarted) {
                    downloadStarted = true;
                    actionButton.setVisibility(View.GONE);
                    trialButton.setVisibility(View.GONE);
                    uninstallButton.setVisibility(View.GONE);
                    cancelDownloadButton.setVisibility(View.VISIBLE);
                }
                // DOWNLOADING shows a determinate bar. Both hashing phases show an indeterminate
                // bar with the "checking" text. Other active statuses only latch the layout.
                if (dm.status == DownloadStatus.DOWNLOADING) {
                    updateProgress(dm, false);
                    downloadProgressGroup.setVisibility(View.VISIBLE);
                } else if (dm.status == DownloadStatus.POSTDOWNLOAD_HASHING || dm.status == DownloadStatus.PRESTART_HASHING) {
                    updateProgress(null, true);
                    percentText.setText(getString(R.string.products_info_percent_checking));
                    downloadProgressGroup.setVisibility(View.VISIBLE);
                }
            } else if (downloadStarted) {
                downloadStarted = false;
                downloadProgressGroup.setVisibility(View.VISIBLE);
                onStatusChanged(viewModel.getState());
            }
        }
    }

    /**
     * Sends action 1 with the product id, title, demo and update flags, and whether the product is
     * an app. From Android 8.0 (API 26) the service must be started as a foreground service, which
     * requires it to call startForeground promptly.
     */
    private void startDownloadService(boolean demo, boolean update) {
        Intent downloadIntent = new Intent(AppContext.getContext(), DownloadProductService2.class);
        downloadIntent.putExtra("action", 1);
        downloadIntent.putExtra("pid", productId);
        downloadIntent.putExtra("title", title);
        downloadIntent.putExtra("demo", demo);
        downloadIntent.putExtra("update", update);
        downloadIntent.putExtra("app", viewModel.isApp());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(downloadIntent);
        } else {
            startService(downloadIntent);
        }
    }

    /**
     * Picasso loads a locally stored cover into both the toolbar and cover images. When no local
     * file exists, the product's images directory path is passed on as the image path.
     */
    private void loadCover() {
        if (downloadStarted) {
            setStatus(PurchaseState.DOWNLOAD_WAIT);
        }
        String path = BundlePaths.getCoverPath(productId);
        File f = AppContext.findInternalFile(path);
        if (f != null) {
            imageLoader.load(f).into(toolbarImage);
            imageLoader.load(f).into(coverImage);
        } else {
            loadCoverImage(BundlePaths.getImagesDir(productId));
        }
    }

    /**
     * The binder is the service's local binder, so the service object is used directly.
     * Observation starts only after the connection arrives, because observeDownloadState needs the
     * service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DownloadProductService2.LocalBinder binder = (DownloadProductService2.LocalBinder) service;
            downloadService = binder.getService();
            serviceBound = true;
            observeDownloadState();
            LogHelper.verbose("ProductInfo", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            downloadService = null;
            serviceBound = false;
            LogHelper.verbose("ProductInfo", "onServiceDisconnected");
        }
    };

    /**
     * Observation is tied to the activity's lifecycle, so callbacks arrive only while the activity
     * is started.
     */
    private void observeDownloadState() {
        if (!serviceBound || downloadService == null) return;
        downloadService.observeDownloads().observe(this, this::onDownloadProgress);
    }

    private void setStatus(PurchaseState status) {
        // Guards calls made before the view model exists in onCreate.
        if (viewModel == null) return;
        viewModel.setState(status);
    }

    /**
     * Returns on an empty path and needs both image views bound. The storage file for the cover is
     * only resolved and logged here.
     */
    private void loadCoverImage(String imagePath) {
        if (!StringUtils.isNotEmpty(imagePath)) return;
        if (coverImage != null && toolbarImage != null) {
            imageLoader.load(imagePath).into(toolbarImage);
            imageLoader.load(imagePath).into(coverImage);
            String coverPath = BundlePaths.getCoverPath(productId);
            if (AppContext.findInternalFile(coverPath) == null) {
                File f = AppContext.getStorageFile(coverPath);
                LogHelper.verbose("ProductInfo", "cover download : " + f.getAbsolutePath());
            }
        }
    }

    /**
     * A bought product in BUY state is opened like the action button's OPEN case (result 1001). In
     * any other case the demo download starts.
     */
    private void onTrialClicked(View view) {
        if (viewModel.getState() == PurchaseState.BUY && viewModel.isBought()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result_pid", productId);
            setResult(1001, returnIntent);
            finish();
        } else {
            startDownloadService(true, false);
        }
    }

    @Override
    public void onUninstall(String pid) {
        // The dialog reports the id it was given; only a match with this page's product starts the
        // background cleanup.
        if (productId.equals(pid)) {
            LogHelper.verbose("ProductInfo", " uninstall agreed on " + pid);
            cleanupTask = new UninstallTask();
            cleanupTask.execute(pid);
        }
    }

    /**
     * Formats the byte count as the net-size label; null clears it, so the size row can hide.
     */
    private void updateNetSize(Integer progress) {
        if (progress != null)
            netSizeLabel = getString(R.string.products_info_size_net, StringUtils.formatSize(progress));
        else netSizeLabel = null;
    }

    private void updateDemoSize(Integer progress) {
        if (progress != null)
            demoSizeLabel = getString(R.string.products_info_size_net, StringUtils.formatSize(progress));
        else demoSizeLabel = null;
    }

    /**
     * The sdcard label uses its own string but the same size formatting, and updateSizeLabels
     * prefers it over the net label.
     */
    private void updateSdcardSize(Integer progress) {
        if (progress != null)
            sdcardSizeLabel = getString(R.string.products_info_size_sdcard, StringUtils.formatSize(progress));
        else sdcardSizeLabel = null;
    }

    /**
     * Wiring from view model streams to handlers: title text to the title, price text to the
     * description, the progress range pair to the price, progress to the net size, progress max to
     * the demo size, file size to the sdcard size, state to the layout, and the open-URL string to
     * the thumbnails. Handlers touch views, so this must run after bindViews.
     */
    private void observeViewModel() {
        if (viewModel == null) return;
        viewModel.getTitleText().observe(this, this::onTitleChanged);
        viewModel.getPriceText().observe(this, this::onDescriptionChanged);
        viewModel.getProgressRange().observe(this, this::updatePrice);
        viewModel.getProgress().observe(this, this::updateNetSize);
        viewModel.getProgressMax().observe(this, this::updateDemoSize);
        viewModel.getFileSize().observe(this, this::updateSdcardSize);
        viewModel.getStateLiveData().observe(this, this::onStatusChanged);
        viewModel.getEvents().observe(this, this::onObservedValue);
        viewModel.getOpenUrl().observe(this, this::updateThumbnails);
    }

    private void updatePrice(Pair<Integer, Integer> pack) {
        if (pack == null) return;
        // Null parts count as 0 and 0 means free; for example, (15000, null) gives a formatted
        // price of 15000 and a free demo price. Only the full price is shown.
        int buyPrice = StringUtils.orDefault(pack.first, 0);
        int demoPrice = StringUtils.orDefault(pack.second, 0);
        priceLabel = buyPrice == 0 ? getString(R.string.products_info_price_free) :
                getString(R.string.products_info_price, StringUtils.formatNumber(buyPrice));
        demoPriceLabel = demoPrice == 0 ? getString(R.string.products_info_price_free) :
                getString(R.string.products_info_price, StringUtils.formatNumber(demoPrice));
        priceText.setText(priceLabel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 6000 answered with 3001 (signed in) matters: login is re-checked and the
        // action the user tapped is retried. Other results are ignored.
        if (requestCode == 6000) {
            if (resultCode == 3001) {
                hasPermission = new SessionStore().isLoggedIn();
                onActionButtonClicked(null);
            }
        }
    }

    /**
     * Must run after setContentView, because every lookup needs the inflated layout, and before
     * any handler that reads these fields. It also applies the shared font to every text view that
     * shows product text or labels.
     */
    private void bindViews() {
        container = findViewById(R.id.pi_container);
        descriptionView = (TextViewEx) findViewById(R.id.description);
        descriptionMoreView = (TextViewEx) findViewById(R.id.description_more);
        titleView = (AppCompatTextView) findViewById(R.id.pi_title);
        imagesContainer = (LinearLayout) findViewById(R.id.images_container);
        actionButton = (AppCompatButton) findViewById(R.id.action_button);
        uninstallButton = (AppCompatButton) findViewById(R.id.uninstall);
        trialButton = (AppCompatButton) findViewById(R.id.trial_button);
        cancelDownloadButton = (AppCompatButton) findViewById(R.id.cancel_download);
        appSizeText = (AppCompatTextView) findViewById(R.id.app_size);
        demoSizeText = (AppCompatTextView) findViewById(R.id.app_size_demo);
        priceText = (AppCompatTextView) findViewById(R.id.price);
        loadingProgress = (ProgressBar) findViewById(R.id.load_buttons);
        actionButton.setOnClickListener(this::onActionButtonClicked);
        trialButton.setOnClickListener(this::onTrialClicked);
        uninstallButton.setOnClickListener(uninstallListener);
        cancelDownloadButton.setOnClickListener(cancelListener);
        toolbarImage = (AppCompatImageView) findViewById(R.id.toolbar_image);
        coverImage = (AppCompatImageView) findViewById(R.id.cover);
        coordinator = findViewById(R.id.coordinator);
        overlay = findViewById(R.id.screen_overlay);
        expandButton = (AppCompatButton) findViewById(R.id.expand_button);
        expandButton.setOnClickListener(this::onExpandClicked);
        percentText = (TextView) findViewById(R.id.current_percent);
        downloadSizeText = (TextView) findViewById(R.id.current_size);
        downloadProgressBar = (ProgressBar) findViewById(R.id.current_percent_progress);
        downloadProgressGroup = (Group) findViewById(R.id.download_progress_group);
        sizeGroup = (Group) findViewById(R.id.size_group);
        demoSizeGroup = (Group) findViewById(R.id.size_demo_group);
        priceGroup = (Group) findViewById(R.id.price_group);
        Typeface typeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.PERSIAN);
        descriptionView.setTypeface(typeface);
        descriptionMoreView.setTypeface(typeface);
        titleView.setTypeface(typeface);
        appSizeText.setTypeface(typeface);
        demoSizeText.setTypeface(typeface);
        priceText.setTypeface(typeface);
        ((AppCompatTextView)findViewById(R.id.price_label)).setTypeface(typeface);
        ((AppCompatTextView)findViewById(R.id.app_size_label)).setTypeface(typeface);
        ((AppCompatTextView)findViewById(R.id.app_size_demo_label)).setTypeface(typeface);
        // The gallery's own back arrow closes the overlay, like the back key does.
        AppCompatImageView view = (AppCompatImageView) findViewById(R.id.gallery_back_buttton);
        view.setOnClickListener(this::hideGallery);
    }

    /**
     * Shows or hides the description's second part, the button's label saying what a tap does.
     */
    private void onExpandClicked(View view) {
        boolean expand = descriptionMoreView.getVisibility() != View.VISIBLE;
        descriptionMoreView.setVisibility(expand ? View.VISIBLE : View.GONE);
        expandButton.setText(expand ? expandLabelUp : expandLabelDown);
    }

    /**
     * Empty titles and repeats are ignored. The stored title also names the download in the
     * service intent and the product in the uninstall dialog.
     */
    public void onTitleChanged(String title) {
        if (!StringUtils.isEmpty(title)) {
            if (!title.equals(this.title)) {
                this.title = title;
                if (titleView != null) {
                    titleView.setText(title);
                }
                setTitle(this.title);
            }
        }
    }

    /**
     * Example: "Intro{more}Details" gives moreStart 5, so "Intro" is shown, "Details" waits in the
     * second view and the expand button appears. Without the marker, the whole text is shown and
     * the button hides. Only the first marker splits the text.
     */
    public void onDescriptionChanged(String content) {
        if (!StringUtils.isEmpty(content)) {
            if (!content.equals(this.description)) {
                this.description = content;
                int moreStart = description.indexOf("{more}");
                if (descriptionView != null && descriptionMoreView != null && expandButton != null) {
                    // The part after "{more}" waits behind the expand button.
                    descriptionView.setContent(new SpannableContent(moreStart < 0 ? description : description.substring(0, moreStart)));
                    descriptionMoreView.setContent(new SpannableContent(moreStart < 0 ? "" : description.substring(moreStart + "{more}".length())));
                    expandButton.setVisibility(moreStart < 0 ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * The bar falls back to indeterminate with empty texts when there is no item or when the total
     * is missing or zero. Example: 512 of 2048 bytes gives 25; the cast truncates, so 2047 of 2048
     * shows 99.
     */
    public void updateProgress(DownloadItem download, boolean indeterminate) {
        Long totalBytes = download!=null?download.getTotalBytes():null;
        Long downloadedBytes = download!=null?download.getDownloadedBytes():null;
        if (indeterminate || downloadedBytes==null || totalBytes==null || totalBytes==0L) {
            downloadProgressBar.setIndeterminate(true);
            downloadSizeText.setText("");
            percentText.setText("");
            return;
        }
        int percent = 0;
        // A negative total skips the division and leaves the percentage at 0.
        if (totalBytes > 0L) {

            percent = (int) (((double) downloadedBytes * 100) / (double) totalBytes);
        }
        percentText.setText(getString(R.string.products_info_percent, String.valueOf(percent)));
        downloadSizeText.setText(getString(R.string.products_info_download_size,
                StringUtils.formatSize(downloadedBytes),
                StringUtils.formatSize(totalBytes)));
        downloadProgressBar.setIndeterminate(false);
        downloadProgressBar.setProgress(percent);
    }

    /**
     * The argument is a list of image URLs separated by "|". An identical list skips the rebuild,
     * so repeated LiveData values do not reload the thumbnails.
     */
    private void updateThumbnails(String pathArg) {
        if (StringUtils.isEmpty(pathArg) || imagesContainer == null) return;
        String[] urlArray = pathArg.split("\\|");
        if (imageUrls != null && Arrays.equals(imageUrls, urlArray)) return;
        imageUrls = urlArray;
        imagesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (String url : imageUrls) {
            // Inflating with attach set to true adds the thumbnail to the container, so the new
            // view is read back as the container's last child.
            inflater.inflate(R.layout.content_product_info_image, imagesContainer, true);
            ImageView thumb = (ImageView) imagesContainer.getChildAt(imagesContainer.getChildCount() - 1);
            thumb.setOnClickListener((view) -> onThumbnailClicked(view));
            // A width of 0 keeps the aspect ratio while the height fits the thumbnail dimension;
            // onlyScaleDown stops small images from being enlarged.
            imageLoader.load(thumbnailUrl(url))
                    .resize(0, (int) (getResources().getDimension(R.dimen.product_info_thumb_height)))
                    .onlyScaleDown()
                    .into(thumb);
            // Stores the full-image URL so a tap can open the gallery at this picture.
            thumb.setTag(url);
            LogHelper.verbose("ProductInfo", "thumbnail : " + url);
        }
    }

    // the thumbnail sits next to the full image, with a "thumb_" prefix on the file name
    private String thumbnailUrl(String url) {
        // Example: "a/b/c.jpg" becomes "a/b/thumb_c.jpg".
        int index = url.lastIndexOf("/");
        return url.substring(0, index) + "/thumb_" + url.substring(index + 1);
    }

    /**
     * Rebuilds the gallery from all thumbnail URLs on each call. For example, tapping the third
     * thumbnail gives index 2 and opens at that page; a URL not in the list leaves the gallery at
     * its first page.
     */
    private void showGallery(String selected) {
        if (StringUtils.isEmptyArray(imageUrls)) return;
        ScrollGalleryView scrollGallery = ScrollGalleryView.from((ScrollGalleryView) findViewById(R.id.scroll_gallery_view))
                .settings(GallerySettings.from(getSupportFragmentManager())
                        .thumbnailSize(100)
                        .enableZoom(true)
                        .build())
                .onPageChangeListener(new ViewPager.SimpleOnPageChangeListener())
                .build();
        scrollGallery.clearGallery();
        int i = -1;
        int count = 0;
        for (String url : imageUrls) {
            if (selected.equals(url)) i = count;
            scrollGallery.addMedia(MediaInfo.mediaLoader(new PicassoImageLoader(url)));
            count++;
        }
        if (i > -1) scrollGallery.setCurrentItem(i);
        setOverlayVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ProductViewModel.class);
        setTheme(R.style.ProductInfoTheme);
        shortAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        expandLabelUp = getString(R.string.expander_button_up);
        expandLabelDown = getString(R.string.expander_button_down);
        productId = getIntent().getStringExtra("bundle");
        LogHelper.verboseKeyValue(this, "pid is ", productId);
        imageLoader = MyApp.picassoInstance();
        setContentView(R.layout.activity_product_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        bindViews();
        loadCover();
        observeViewModel();
        if (savedInstanceState == null || viewModel.isRequestPending())
            viewModel.loadProduct(productId, true);
    }
    @Override
    protected void onResume() {
        // After returning from sign-in or another screen, a product request still pending is
        // reloaded, but only once the user is logged in.
        super.onResume();
        hasPermission = new SessionStore().isLoggedIn();
        if(hasPermission && viewModel.isRequestPending()) viewModel.loadProduct(productId, true);
    }
    @Override
    protected void onStart() {
        // Binding in onStart and unbinding in onStop keeps the service connection only while the
        // activity is visible.
        super.onStart();
        bindDownloadService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindDownloadService();
    }

    private void bindDownloadService() {
        Intent intent = new Intent(this, DownloadProductService2.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDownloadService() {
        unbindService(serviceConnection);
    }

    /**
     * The outcome comes back through the state LiveData that onStatusChanged observes.
     */
    private void startPurchase() {
        viewModel.prepareBuy(productId);
    }

    /**
     * Opens the uninstall dialog named by the title, or by the product id before a title has
     * loaded. Confirming it calls onUninstall.
     */
    private View.OnClickListener uninstallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new ProductUninstallDialog(ProductInfo.this)
                    .setListener(ProductInfo.this)
                    .setProductId(productId)
                    .setProductName(title != null ? title : productId)
                    .show2();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // An open gallery overlay is faded out instead of leaving the screen; otherwise back
        // behaves as usual.
        if (overlay.getVisibility() == View.VISIBLE) {
            setOverlayVisibility(View.GONE);
        } else if (isWaiting()) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
