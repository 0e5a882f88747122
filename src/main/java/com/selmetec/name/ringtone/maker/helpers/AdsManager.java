/*
 * Runs the app's ad flow on the Google Mobile Ads SDK, with ad unit ids and limits read from a
 * Firebase Realtime Database node and cached in SharedPreferences. init reads that config once and
 * stores it through PrefsStore. It then either shows a splash interstitial or waits, and after
 * that reaches scheduleNavigation. scheduleNavigation creates the shared AdLoader and posts the
 * caller's NavigationCallback on the main thread. AdLoader uses the same static prefs and adConfig
 * to preload and show a start interstitial, gated interstitials and native ads, and reports back
 * through AdCompletionListener. LoadingDialog covers the wait before a full-screen ad, and the
 * messaging service turns pushes into a notification or a WorkManager job.
 */
package com.selmetec.name.ringtone.maker.helpers;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.annotations.NotNull;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.views.ActivitySplash;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AdsManager {

    /**
     * Shared loader, created lazily by scheduleNavigation before the callback is posted. Its
     * constructor already starts loading the start ad, so the preload is under way when the next
     * screen opens.
     */
    public static AdLoader adLoader;

    public static String  privacyPolicyUrl = "https://apps.example/privacy-policy.html";
    public static String notificationChannelId = "cutomNotificationChannel";
    /**
     * Passed by the AdLoader constructor to loadStartAd. When true, the start ad loads even if one
     * is cached or was dismissed, and StartAdContentCallback loads another after every dismissal.
     */
    public static boolean forceReload = false;
    /**
     * Splash interstitial, held from onAdLoaded until it is shown; cleared on load failure or once
     * shown.
     */
    private static InterstitialAd appOpenAd;
    public static FirebaseAnalytics analytics;
    /**
     * Incremented at the top of every showInterstitial call and taken modulo showIcon, so this
     * start value decides which calls may show an ad. With showIcon 3, the first call gives -1,
     * and -1 % 3 is -1 in Java, so it completes without an ad. The second call gives 0 and passes.
     * The third and fourth give 1 and 2 and skip, and the fifth gives 3 and passes again.
     */
    public static int interstitialAttempts  = -2;
    /**
     * Grows only in the interstitial's onAdShowedFullScreenContent() callback. Once it reaches allowedPlay (8 by default),
     * no more interstitials are requested in this process.
     */
    public static int interstitialShownCount  = 0;

    /**
     * Set by init, or by the AdLoader constructor if init has not run; every AdLoader method reads
     * it.
     */
    public static PrefsStore prefs;


    /**
     * Set by init and run by scheduleNavigation, so it must be non-null before any navigation is
     * posted.
     */
    private static NavigationCallback navigationCallback;

    public interface NavigationCallback {
        void onNavigate();
    }
    /**
     * Name of the child node under the database root that holds the AdConfig fields.
     */
    public static String configKey="V1";

    /**
     * Entry point for the splash screen. callback must be non-null: it runs on the main thread
     * once the splash ad closes, fails or is skipped. The context is later cast to the AppCompatActivity
     * activity type when the splash ad shows.
     */
    public static void init(final Context rawContext, final NavigationCallback callback) {
        final Context context = rawContext;
        /* Init SDK and Dependencies */
        navigationCallback = callback;
        // Preferences must exist before the database callbacks write to them and before
        // scheduleNavigation builds the AdLoader.
        prefs = new PrefsStore(context.getApplicationContext());
        // Fresh defaults supply any setting that has never been stored in preferences.
        adConfig=new AdConfig();
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        // The initialization callback is empty, and nothing below waits for it before requesting
        // ads.
        MobileAds.initialize(context.getApplicationContext(), status -> {
        });
       /* Retrieve ad config from remote DB */
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(configKey);
        // Both callbacks remove the listener, so the config is read once per init call and later
        // server changes are not picked up until init runs again.
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // With no fresh config, the stored values decide whether a splash ad is tried; on
                // first run the isPlayVideo default of 1 lets it be tried.
                ref.removeEventListener(this);
                if (prefs.isPlayVideo()) {
                    loadAppOpenAd(context);
                } else {
                    scheduleNavigation(context, 1000);
                }
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // getValue fills an AdConfig by its public field names; fields absent from the
                    // node keep the class defaults.
                    AdConfig newConfig = dataSnapshot.getValue(AdConfig.class);
                    if (newConfig != null) {
                        // SharedPreferences treats a null string as a removal, so a missing unit
                        // id makes later reads return the empty default and that ad kind is
                        // skipped.
                        prefs.putString(AdKeys.splashKey, newConfig.adMobSplash);
                        prefs.putString(AdKeys.startInterstitialKey, newConfig.adMobStart);
                        prefs.putString(AdKeys.interstitialKey, newConfig.adMobInter);
                        prefs.putString(AdKeys.nativeKey, newConfig.adMobNative);
                        prefs.setPlayVideo(newConfig.playVideo);
                        prefs.putInt(AdKeys.showIconKey, newConfig.showIcon);
                        prefs.putInt(AdKeys.allowedPlayKey,newConfig.allowedPlay);
                        prefs.putInt(AdKeys.iconDelayKey, newConfig.iconDelay);
                        prefs.putInt(AdKeys.allowBackKey,newConfig.allowBack);

                    }
                }
                // A missing node keeps the stored values, as a cancelled read does.
                ref.removeEventListener(this);
                // apply() updates the in-memory preferences at once, so this check already sees
                // the playVideo value just written.
                if (prefs.isPlayVideo()) {
                    loadAppOpenAd(context);
                } else {
                    scheduleNavigation(context, 1000);
                }
            }
        });
    }
    /**
     * Load and show the splash ad
     */
    private static void loadAppOpenAd(final Context rawContext) {
        final Context context = rawContext;
        // Every outcome ends in scheduleNavigation: 1000 ms when no splash unit is stored, 300 ms
        // after a load failure or onAdFailedToShowFullScreenContent(), and 0 ms from onAdDismissedFullScreenContent().
        String adUnit = prefs.getString(AdKeys.splashKey, "");
        if (adUnit == null || adUnit.isEmpty()) {
            scheduleNavigation(context, 1000);
        } else {
            AdRequest request = new AdRequest.Builder().build();
            // The splash ad is an ordinary InterstitialAd loaded with the splash unit id and shown
            // as soon as it arrives.
            InterstitialAd.load(context, adUnit, request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    appOpenAd = null;
                    scheduleNavigation(context, 300);
                }
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    appOpenAd = ad;
                    appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            scheduleNavigation(context, 0);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NotNull AdError adError) {
                            scheduleNavigation(context, 300);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Only drops the reference. Navigation comes from onAdDismissedFullScreenContent() or onAdFailedToShowFullScreenContent().
                            appOpenAd = null;
                        }
                    });
                    // Throws ClassCastException unless the context given to init is an AppCompatActivity
                    // activity.
                    appOpenAd.show((androidx.appcompat.app.AppCompatActivity) context);
                }

            });

        }
    }

    /**
     * To perform navigation after ad fails to load or dismissed
     * @param rawContext  current context
     * @param delay delay for navigation
     */
    private static void scheduleNavigation(Context rawContext, long delay) {
        final Context context = rawContext;
        // The null checks keep a second call from replacing the existing loader and the start ad
        // it holds. Creating the loader here starts the start-ad preload before the callback runs.
        if (adConfig == null) adConfig = new AdConfig();
        if (adLoader == null) adLoader = new AdLoader(context.getApplicationContext());
        // Posting through the main looper runs the callback on the UI thread whichever thread
        // delivered the ad or database event. A delay of 0 still defers it to a later pass of the
        // loop.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationCallback.onNavigate();
            }
        }, delay);
    }

    /**
     * Wraps the app's private SharedPreferences file, named after the app_name string resource,
     * which caches the AdConfig values under the AdKeys names.
     */
    public static class PrefsStore {
        private final SharedPreferences prefs;

        public PrefsStore(Context c) {
            prefs = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
        }

        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public int getInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        /**
         * Defaults to 1, so before any config is stored the splash and start ads are attempted;
         * any stored value other than 1 turns both off.
         */
        public boolean isPlayVideo() {
            return prefs.getInt(AdKeys.playVideoKey, 1) == 1;
        }

        public void putString(String key, String value) {
            // apply() writes to disk in the background; readers in this process see the new value
            // immediately.
            prefs.edit().putString(key, value).apply();
        }

        public void putInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }

        public void setPlayVideo(int value) {
            prefs.edit().putInt(AdKeys.playVideoKey, value).apply();
        }
    }

    /**
     * Shape of the remote config node, and source of defaults when a key is missing from
     * preferences. The public fields with initial values let the database mapper fill it.
     */
    public static class AdConfig implements Serializable {
        /**
         * An empty unit id means that ad kind is never requested.
         */
        public String adMobSplash = "";
        public String adMobStart = "";
        public String adMobInter = "";
        public String adMobNative = "";
        /**
         * Interstitial frequency: showInterstitial goes ahead only on attempts whose counter is a
         * multiple of this. 0 turns interstitials off.
         */
        public int showIcon=3;
        /**
         * Cap on interstitials shown per process, compared with interstitialShownCount.
         */
        public int allowedPlay=8;
        /**
         * Milliseconds a non-persistent LoadingDialog stays up before its timeout fires.
         */
        public int iconDelay=500;
        /**
         * 1 enables the splash and start ads, and 0 blocks interstitials; any other value turns
         * off only the splash and start ads.
         */
        public int playVideo=1;
        /**
         * 1 lets showInterstitialOnBack try an interstitial; any other value skips it.
         */
        public int allowBack=0;
    }

    /**
     * Preference key names, one for each AdConfig field that is cached.
     */
    public static class AdKeys {
        public static String splashKey = "key_id_splash";
        public static String startInterstitialKey = "key_id_start_interstitial";
        public static String interstitialKey = "key_id_interstitial";
        public static String nativeKey = "key_id_native";
        public static String playVideoKey = "key_playVideo";
        public static String showIconKey = "key_id_showicon";
        public static String allowedPlayKey="key_allowed_play";
        public static String  iconDelayKey="key_icon_delay";
        public static String allowBackKey="key_allow_back";
    }

    /**
     * Work item enqueued for data pushes; doWork returns success at once.
     */
    public static class MyWorker extends Worker {

        public MyWorker(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public ListenableWorker.Result doWork() {
            return ListenableWorker.Result.success();
        }
    }

    /**
     * Receives Firebase Cloud Messaging token updates and incoming pushes.
     */
    public static class MyFirebaseMessagingService extends FirebaseMessagingService {

        @Override
        public void onNewToken(@NonNull String token) {
            saveToken(token);
        }

        /**
         * A message can carry both a data part and a notification part; it then both enqueues work
         * and shows a notification.
         */
        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            if (remoteMessage.getData().size() > 0) {
                enqueueSync();
            }
            if (remoteMessage.getNotification() != null) {
                showNotification(remoteMessage.getNotification().getBody());
            }
        }

        private void saveToken(String token) {
        }

        private void enqueueSync() {
            OneTimeWorkRequest syncRequest = new OneTimeWorkRequest.Builder(MyWorker.class).build();
            WorkManager.getInstance(getApplicationContext()).beginWith(syncRequest).enqueue();
        }

        /**
         * Parses a millisecond count and returns the same value through Date. Any non-numeric or
         * null input is caught and gives 0. For example, "1500" gives 1500 and "abc" gives 0.
         */
        public static long parseTimestamp(String timestamp) {
            try {
                return new Date(Long.parseLong(timestamp)).getTime();
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Builds a notification whose tap opens the splash screen in a fresh task.
         */
        private void showNotification(String alert) {
            Intent intent = new Intent(this, ActivitySplash.class);
            // NEW_TASK is needed to start an activity from a service; CLEAR_TASK clears the
            // existing task's activities first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,0 );
            String channelId = AdsManager.notificationChannelId;
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            androidx.core.app.NotificationCompat.Builder notificationBuilder =
                    new androidx.core.app.NotificationCompat.Builder(this, channelId);
            notificationBuilder.setTicker(getString(R.string.app_name));
            // Replaced further down by the current time.
            notificationBuilder.setWhen(0L);
            // The notification stays in the shade after it is tapped.
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setContentTitle(alert);
            notificationBuilder.setContentText(alert);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSound(defaultSoundUri);
            androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
            style.bigText(alert);
            notificationBuilder.setStyle(style);
            // Passes the current time through parseTimestamp, so the shown time is now.
            notificationBuilder.setWhen(parseTimestamp(String.valueOf(System.currentTimeMillis())));
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_ringtone);
            notificationBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_DEFAULT);

            // The fixed id 0 makes each new push replace the previous notification instead of
            // adding another.
            androidx.core.app.NotificationManagerCompat.from(this).notify(0 /* ID of notification */, notificationBuilder.build());

        }
    }

    /**
     * Modal spinner dialog with a "Loading Ad.." label, built in code. In persistent mode it stays
     * up until the caller dismisses it. Otherwise a Timer dismisses it after iconDelay
     * milliseconds and calls the TimeoutListener.
     */
    public static class LoadingDialog extends Dialog {
        private Timer timer;
        private final TimeoutListener timeoutListener;
        /**
         * True means no auto-dismiss timer, so the ad callbacks must dismiss the dialog.
         */
        private final boolean persistent;

        public interface TimeoutListener {
            void onTimeout();
        }

        public LoadingDialog(Context context, boolean persistent, TimeoutListener listener) {
            super(context);
            this.timeoutListener = listener;
            this.persistent = persistent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The eight values are the x and y radii of the four corners, all 15 px.
            float[] outerRadii = { 15, 15, 15, 15, 15, 15, 15, 15 };
            RoundRectShape roundRectShape = new RoundRectShape(outerRadii,  null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(Color.parseColor("#292929"));
            RelativeLayout layout = new RelativeLayout(getContext());
            // Sizes in this layout are raw pixels.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(230, 230);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layout.setBackground(shapeDrawable);
            LinearLayout layout2 = new LinearLayout(getContext());
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layout2.setPadding(20,20,20,20);
            layout2.setOrientation(LinearLayout.VERTICAL);
            ProgressBar progressBar = new ProgressBar(getContext());
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(32, 32);
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")) );
            lp3.gravity = Gravity.CENTER_HORIZONTAL;
            layout2.addView(progressBar, lp3);
            TextView textView = new AppCompatTextView(getContext());
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp4.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setText("Loading Ad..");
            textView.setPadding(0, 10, 0, 0);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(4);
            textView.setTextSize(11.0f);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            layout2.addView(textView, lp4);
            layout.addView(layout2, lp2);
            setContentView(layout, lp);
            // A transparent window background leaves only the rounded dark box visible.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setCanceledOnTouchOutside(false);
            // Touch and back cannot close it; only dismiss() or the timer ends it.
            setCancelable(false);

            /* Set auto dismiss and navigate*/
            if (!persistent) {
                // The TimerTask runs on the Timer's background thread, so the listener is called
                // off the UI thread. showStartAdOnUi switches back with runOnUiThread.
                timer = new Timer();
                // The delay is read from preferences with adConfig.iconDelay as the default, so
                // adConfig must already be set. With defaults it is 500 ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismiss();
                        timeoutListener.onTimeout();
                    }
                }, prefs.getInt(AdKeys.iconDelayKey,adConfig.iconDelay));
            }

        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            try {
                // Cancelling the timer when the dialog leaves the window stops a pending timeout
                // from firing later; a task that is already running is not interrupted.
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                /* Ignore */
            }
        }
    }

    /**
     * Called when the ad step is over, whether or not an ad showed, so the caller can continue.
     */
    public interface AdCompletionListener {
        void onComplete();
    }

    /**
     * Management for interstitials/start ad
     */
    public static class AdLoader {
        /**
         * Preloaded start interstitial, set by StartAdLoadCallback and cleared by
         * StartAdContentCallback when shown, failed or dismissed. It is package-visible for those
         * callbacks.
         */
        InterstitialAd startAd;
        private InterstitialAd interstitialAd;
        /**
         * Set by showStartAd and called by StartAdContentCallback.
         */
        AdCompletionListener completionListener;
        /**
         * Replaced on each showInterstitial call; the ad callbacks dismiss whichever dialog is
         * current.
         */
        private LoadingDialog loadingDialog;
        public static boolean interstitialDismissed;
        /**
         * Static, so every loader shares it. It is set after a start ad is dismissed and reset by
         * each new AdLoader. While it is true, unforced loadStartAd calls drop the cached ad and
         * load nothing.
         */
        public static boolean startAdDismissed;

        /**
         * Constructor
         * @param c application context
         */
        public AdLoader(final Context c) {
            completionListener = null;
            loadingDialog = null;
            // Each new loader allows another start ad.
            startAdDismissed = false;
            if (adConfig == null) adConfig = new AdConfig();
            if (prefs == null) prefs = new PrefsStore(c);
            // The preload starts right away so the ad can be ready when showStartAd is called.
            if (prefs.isPlayVideo()) loadStartAd(c, AdsManager.forceReload);
        }

        /**
         * Load a start ad
         * @param c application context.
         * @param force force reload even if already shown.
         */
        public void loadStartAd(final Context c, final boolean force) {
            // Without force, a dismissed start ad is not replaced and a cached one is not loaded
            // twice.
            if (!force) {
                if (startAdDismissed) {
                    this.startAd = null;
                    return;
                }
                if (this.startAd != null) return;
            }
            String adUnit = prefs.getString(AdKeys.startInterstitialKey, "");
            if (adUnit != null && !adUnit.isEmpty()) {
                AdRequest request = new AdRequest.Builder().build();
                // StartAdLoadCallback stores the result in startAd and keeps this loader, the
                // force flag and the context for a reload after dismissal.
                InterstitialAd.load(c.getApplicationContext(), adUnit, request, new StartAdLoadCallback(this, force, c));
            }
        }

        /**
         * Populate a native ad into the native ad view
         * @param ad the native ad instance.
         * @param adView the native ad view.
         */
        private static void populateNativeAd(NativeAd ad, NativeAdView adView) {
            // Each asset view is looked up by id in the inflated layout. Price and store are
            // registered only when present; the other views must exist, because they are used
            // below without null checks.
            adView.setMediaView((MediaView)  adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            if (adView.findViewById(R.id.ad_price) != null) adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            if (adView.findViewById(R.id.ad_store) != null) adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            if (adView.getMediaView() != null) adView.getMediaView().setMediaContent(ad.getMediaContent());
            // Missing text assets, stars and advertiser are hidden with INVISIBLE, which keeps
            // their layout space; icon, price and store use GONE and collapse.
            if (ad.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(ad.getBody());
            }
            if (ad.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            }
            if (ad.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (adView.getPriceView() != null) {
                adView.getPriceView().setVisibility(View.GONE);
                if (ad.getPrice() != null) {
                    ((TextView) adView.getPriceView()).setText(ad.getPrice());
                    adView.getPriceView().setVisibility(View.VISIBLE);
                }
            }
            if (adView.getStoreView() != null) {
                adView.getStoreView().setVisibility(View.GONE);
                if (ad.getStore() != null) {
                    ((TextView) adView.getStoreView()).setText(ad.getStore());
                    adView.getStoreView().setVisibility(View.VISIBLE);
                }
            }
            if (ad.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
               ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
               adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (ad.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            // The ad is attached only after every asset view is registered and filled.
            adView.setNativeAd(ad);
        }

        /**
         * Show a native ad inside the item container of the activity.
         * @param activity the activity
         */
        public void showNativeAd(final androidx.appcompat.app.AppCompatActivity activity) {
            // The activity's layout must contain container_native_item. With no native unit
            // stored, the container is hidden and nothing is loaded.
            final ViewGroup parentContainer = (ViewGroup) activity.findViewById(R.id.container_native_item);
            String adUnit = prefs.getString(AdKeys.nativeKey, "");
            if (adUnit == null || adUnit.isEmpty()) {
                parentContainer.setVisibility(View.GONE);
                return;
            }
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(activity, adUnit);
            builder.forNativeAd(unifiedNativeAd -> {
                // The ad can arrive after the activity is gone; it is then destroyed rather than
                // added to a dead view tree.
                if (activity.isDestroyed()) {
                    unifiedNativeAd.destroy();
                    return;
                }
                // Inflated without a parent so it can be added to the container, after any earlier
                // ad view there is removed.
                NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_unified_item, null);
                populateNativeAd(unifiedNativeAd, adView);
                parentContainer.removeAllViews();
                parentContainer.addView(adView);
            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(@NotNull LoadAdError loadAdError) {
                    // On failure the container is emptied but stays visible, and the failure is
                    // logged to analytics.
                    parentContainer.removeAllViews();
                    Bundle bundle = new Bundle();
                    bundle.putString("NativeAd", "onAdFailedToLoad");
                    analytics.logEvent("onAdLoadFailed", bundle);
                }
            };
            builder.withAdListener(adListener);
            NativeAdOptions options = (new NativeAdOptions.Builder()).build();
            builder.withNativeAdOptions(options);
            // Requests exactly one ad.
            builder.build().loadAds(new AdRequest.Builder().build(), 1);
        }

        /**
         * Show a native ad inside the native view container of the activity.
         * @param activity the activity
         */
        public void showNativeView(final androidx.appcompat.app.AppCompatActivity activity) {
            // Same flow as showNativeAd, but it fills container_native_view with the ads_unified
            // layout.
            final ViewGroup parentContainer = (ViewGroup) activity.findViewById(R.id.container_native_view);
            String adUnit = prefs.getString(AdKeys.nativeKey, "");
            if (adUnit == null || adUnit.isEmpty()) {
                parentContainer.setVisibility(View.GONE);
                return;
            }
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(activity, adUnit);
            builder.forNativeAd(unifiedNativeAd -> {
                if (activity.isDestroyed()) {
                    unifiedNativeAd.destroy();
                    return;
                }
                NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_unified, null);
                populateNativeAd(unifiedNativeAd, adView);
                parentContainer.removeAllViews();
                parentContainer.addView(adView);
            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(@NotNull LoadAdError loadAdError) {
                    parentContainer.removeAllViews();
                    Bundle bundle = new Bundle();
                    bundle.putString("NativeAd", "onAdFailedToLoad");
                    analytics.logEvent("onAdLoadFailed", bundle);
                }
            };
            builder.withAdListener(adListener);
            NativeAdOptions options = (new NativeAdOptions.Builder()).build();
            builder.withNativeAdOptions(options);
            builder.build().loadAds(new AdRequest.Builder().build(), 1);
        }

        /**
         * Show interstitial when back press was pressed or discarded with completion listener.
         * @param activity the activity
         * @param listener the completion listener
         */
        public void showInterstitialOnBack(final androidx.appcompat.app.AppCompatActivity activity, final AdCompletionListener listener) {
           // Same default as isPlayVideo (1), so an unset value lets this check pass.
           int yesPlay = prefs.getInt(AdKeys.playVideoKey, adConfig.playVideo);
           if (yesPlay == 0) {
               listener.onComplete();
               return;
           }
           int canPlayonBack = prefs.getInt(AdKeys.allowBackKey, adConfig.allowBack);
           // Only allowBack 1 sends the back press through showInterstitial. That call applies the
           // frequency and cap checks and advances the shared attempt counter.
           if (canPlayonBack == 1) {
               showInterstitial(activity, listener);
           } else {
               listener.onComplete();
           }
        }

        /**
         * Show interstitial with completion listener.
         * @param activity the activity
         * @param listener the completion listener
         */
        public void showInterstitial(final androidx.appcompat.app.AppCompatActivity activity, final AdCompletionListener listener) {
            // Counted before any gate, so attempts made while ads are off still move the frequency
            // cycle.
            interstitialAttempts++;
            int yesPlay = prefs.getInt(AdKeys.playVideoKey, adConfig.playVideo);
            if (yesPlay == 0) {
                // The listener must be non-null, because this and the other early exits call it
                // without a check.
                listener.onComplete();
                return;
            }
            // showIcon 0 turns interstitials off, and this check also keeps the modulo below from
            // dividing by zero.
            int showCount = prefs.getInt(AdKeys.showIconKey, adConfig.showIcon);
            if (showCount == 0) {
                listener.onComplete();
                return;
            }
            int mod = interstitialAttempts % showCount;
            if (mod != 0) {
                listener.onComplete();
                return;
            }
            // Ads that fail to show are not counted, because interstitialShownCount only grows in
            // onAdShowedFullScreenContent().
            int allowedCount = prefs.getInt(AdKeys.allowedPlayKey, adConfig.allowedPlay);
            // With the default allowedPlay of 8, once eight interstitials have shown, every later
            // eligible attempt completes without loading.
            if (interstitialShownCount >= allowedCount) {
                interstitialAd = null;
                listener.onComplete();
                return;
            }
            String adUnit = prefs.getString(AdKeys.interstitialKey, "");
            if (adUnit == null || adUnit.isEmpty()) {
                listener.onComplete();
                return;
            }
            // Persistent dialog with no timer; it stays up until an ad callback dismisses it.
            loadingDialog = new LoadingDialog(activity, true, new LoadingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    /* No action */
                }
            });
            loadingDialog.show();
            AdRequest request = (new AdRequest.Builder()).build();
            InterstitialAd.load(activity.getApplicationContext(), adUnit, request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // The listener is called on load failure, in onAdDismissedFullScreenContent() and in onAdFailedToShowFullScreenContent(). onAdShowedFullScreenContent() only counts
                    // the ad and closes the dialog.
                    interstitialAd = null;
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    if (listener != null) listener.onComplete();
                    Bundle bundle = new Bundle();
                    bundle.putString("InterstitialAd", "onAdFailedToShowFullScreenContent");
                    analytics.logEvent("onAdLoadFailed", bundle);
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // Kept on the loader so the dismissal callback can clear it.
                    AdLoader.this.interstitialAd = interstitialAd;
                    AdLoader.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            interstitialDismissed = true;
                            AdLoader.this.interstitialAd = null;
                            if (listener != null) listener.onComplete();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            if (listener != null) listener.onComplete();
                            Bundle bundle = new Bundle();
                            bundle.putString("InterstitialAd", "onAdFailedToShowFullScreenContent");
                            analytics.logEvent("onAdLoadFailed", bundle);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            interstitialShownCount++;
                            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        }
                    });
                    // Shown as soon as it loads, while the loading dialog still covers the screen;
                    // onAdShowedFullScreenContent then closes the dialog.
                    AdLoader.this.interstitialAd.show(activity);
                }
            });
        }

        /**
         * Shows start ad with completion listener
         * @param activity activity to put the ad on
         * @param listener the completion listener
         */
        public void showStartAd(final androidx.appcompat.app.AppCompatActivity activity, final AdCompletionListener listener) {
            // Stored so StartAdContentCallback can resume the caller from its onAdDismissedFullScreenContent() callback.
            this.completionListener = listener;
            // With no preloaded ad the caller continues at once. That covers a load never started,
            // a failed load, an ad already shown, and a reload blocked after a dismissal.
            if (this.startAd == null) {
                listener.onComplete();
            } else {
                // Non-persistent dialog: after iconDelay ms its timer shows the ad. Completion
                // then comes from StartAdContentCallback, not from here.
                new LoadingDialog(activity, false, new LoadingDialog.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        showStartAdOnUi(activity);
                    }
                }).show();
            }
        }

        private void showStartAdOnUi(final androidx.appcompat.app.AppCompatActivity activity) {
            // The timeout arrives on the Timer thread, and a full-screen ad must be shown from the
            // UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStartAdNow(activity);
                }
            });
        }

        private void showStartAdNow(androidx.appcompat.app.AppCompatActivity activity) {
            this.startAd.show(activity);
        }

    }

    /**
     * Defaults behind every preference read. It is set by init, or, if still null, by
     * scheduleNavigation or the AdLoader constructor.
     */
    public static AdConfig adConfig;

}
