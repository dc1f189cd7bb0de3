/*
 * Shows a list of audio tracks, lets the user play, download, delete or set each one as ringtone,
 * alarm or notification, and rotates banner and full-screen ads among several providers. onCreate
 * builds the list around the shared audios list and starts a fetch of the audio catalogue.
 * getActivityResult takes a fetch outcome: on success it parses the response, and on failure it
 * falls back to the database or shows a retry panel. The inner adapter draws each row, expands one
 * row at a time into a setup panel, and drives every playback through the single mPlayer field.
 * Much of the state is static and is reassigned on each onCreate, so later code reaches the newest
 * instance.
 */
package com.welnetia.mohsenchavoshi;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AdId;
import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;
import com.appbrain.InterstitialBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pandora.Banner.ad;
import com.pandora.Pandora;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static fields such as mainActivity, audios, db and mRecyclerAdapter are set in onCreate, so
 * static methods like setDownloadedUI fail if they are called before the first onCreate has run.
 */
public class MainActivity extends AppCompatActivity {

    //region Regions
    static String TAG = MainActivity.class.getSimpleName();
    /**
     * Preferences file PREFS_NAME. Under key PREFS_UPDATE it holds the number of audios parsed
     * from the last successful fetch.
     */
    public static SharedPreferences mPrefs;
    public static String PREFS_NAME = "UpdateCheck";
    public static String PREFS_UPDATE = "ChangeFlag";
    /**
     * Created in setupRecycler. The activity and its static helpers redraw the list through this
     * field.
     */
    static MyRecyclerAdapter mRecyclerAdapter;

    private Toolbar mToolbar;
    public static ImageView mDownloadMenu;


    private TextView mTitle;
    private TextView mText_ringtone;
    private TextView mText_alarm;
    private TextView mText_notification;
    private TextView mText_quit;
    private TextView mText_retry;
    private TextView mText_deleteDialog;
    private TextView mText_ok;
    private TextView mText_cancel;

    private Typeface mTypeface_retry;
    private Typeface mTypeface_ringtone;
    private Typeface mTypeface_alarm;
    private Typeface mTypeface_quit;
    private Typeface mTypeface_notification;
    private Typeface mTypeface_videoList;
    private Typeface mTypeface_appList;
    private Typeface mTypeface_cancel;
    private Typeface mTypeface_ok;
    private Typeface mTypeface_deleteDesc;
    private Typeface mTypeface_btn_retry;
    private Typeface mTypeface_title;

    private Button mRetry;

    /**
     * The adapter holds this same list object. getActivityResult appends to it, and the new items
     * appear after the adapter is notified.
     */
    public static ArrayList<Audio> audios;
    public static ArrayList<Audio> downloadedAudios;
    public static DatabaseAdapter db;
    /**
     * Shown only when a fetch fails and no cached .mp3 exists. It is hidden again once a fetch
     * succeeds.
     */
    public static RelativeLayout lay_retry;
    /**
     * Overwritten on every onBindViewHolder, so it holds whichever holder was bound last, not a
     * particular row.
     */
    public static MyRecyclerAdapter.AudioViewHolder mHolder;
    public static MainActivity mainActivity;

    RecyclerView mRecycler;

    /**
     * One player shared by all rows. It is created lazily in startPlaying, replaced when another
     * row plays, and released in onDestroy.
     */
    MediaPlayer mPlayer;

    public SharedPreferences sp;
    /**
     * These two request codes must stay distinct. 101 comes back through
     * onRequestPermissionsResult, and 111 comes back through onActivityResult from the system
     * write-settings screen.
     */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    private static final int CODE_WRITE_SETTINGS_PERMISSION = 111;
    /**
     * Captured just before the write-settings screen may open, so onActivityResult can restart
     * this activity with the same intent.
     */
    Intent starterintent;
    boolean flag_is_permission_set = false;
    ad pandora_banner;
    ImageView ads_logo;
    ImageView apps;

    private InterstitialAd mInterstitialAd;
    private InterstitialBuilder interstitialBuilder;
    private AppBrainBanner appBrain;
    private AdView mAdView;
    private AVLoadingIndicatorView avi;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // App-wide "setting" preferences, kept separate from the PREFS_NAME file used for the
        // fetch count.
        this.sp = this.getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);


        apps = findViewById(R.id.apps);
        // The app-list button is only ever made visible in onResume, once the Pandora status flags
        // allow it.
        apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pandora.get().displayAppList();
            }
        });

        pandora_banner = findViewById(R.id.pandora_banner);
        appBrain = findViewById(R.id.appbrain);
        mAdView = findViewById(R.id.adView);
        ads_logo = findViewById(R.id.ads_logo);
        // The interstitial is loaded at start-up so ad() can show it at once. The content rating
        // from resources caps which ads may be served.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_fullscreen_banner));
        mInterstitialAd.loadAd(new AdRequest.Builder()
                .setMaxAdContentRating(getResources().getString(R.string.content_rating))
                .build());
        // Loads a new ad after each one closes. Without this, isLoaded() would stay false after
        // the first show and ad() would always fall back to AppBrain.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder()
                        .setMaxAdContentRating(getResources().getString(R.string.content_rating))
                        .build());
            }
        });

        // AdView failure falls back to the Pandora banner if its code is ready, otherwise to the
        // AppBrain banner with its logo. In each branch exactly one banner container is left
        // visible.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                if (Pandora.get().is_Banner_Code_Ready()) {
                    mAdView.setVisibility(View.GONE);
                    pandora_banner.setVisibility(View.VISIBLE);
                    appBrain.setVisibility((View.GONE));
                    ads_logo.setVisibility((View.GONE));
                } else {
                    appBrain.setVisibility(View.VISIBLE);
                    ads_logo.setVisibility(View.VISIBLE);
                    pandora_banner.setVisibility(View.GONE);
                    mAdView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                appBrain.setVisibility(View.GONE);
                ads_logo.setVisibility(View.GONE);
                pandora_banner.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Makes the AppBrain banner and logo visible when its request finishes, whatever the
        // boolean reports.
        appBrain.setBannerListener(new BannerListener() {
            @Override
            public void onAdRequestDone(boolean b) {
                appBrain.setVisibility(View.VISIBLE);
                ads_logo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClick() {

            }
        });

        // Must come first: DatabaseAdapter, setupRecycler and the service intent are all given
        // mainActivity. audios must exist before onCreateView so the adapter is built around this
        // very list.
        mainActivity = this;
        audios = new ArrayList<>();
        downloadedAudios = new ArrayList<>();
        db = new DatabaseAdapter(mainActivity);
        mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        lay_retry = findViewById(R.id.lay_retry);
        mRetry = findViewById(R.id.mRetry);
        mText_retry = findViewById(R.id.mText_retry);
        // The launching intent names the loading-indicator style. The indicator spins until
        // refreshList calls stopAnim.
        String indicator = getIntent().getStringExtra("indicator");
        avi = findViewById(R.id.avi);
        avi.setIndicator(indicator);
        // The list is set up before the fetch starts, so results can be drawn into it. setFont
        // needs mText_retry and mRetry, which are looked up just above.
        onCreateView();
        requestAudios();
        setFont();

        // Starts ServiceManager alongside the screen. It is not stopped anywhere in this class.
        Intent serviceIntent = new Intent(mainActivity, ServiceManager.class);
        startService(serviceIntent);

    }

    /**
     * Asks for a single permission under requestCode. The answer is delivered to
     * onRequestPermissionsResult.
     */
    private void requestPermission(final String permission, final String rationale,
                                   final int requestCode) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(MainActivity.this
                    , new String[]{permission}
                    , requestCode);
        } else {

            ActivityCompat.requestPermissions(MainActivity.this
                    , new String[]{permission}
                    , requestCode);
        }
    }

    /**
     * Only the storage-read code is handled here. Any other code is passed on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Acts only on RESULT_OK and forwards that result to this activity's caller. For the
     * write-settings code it checks canWrite, which needs API 23, and then restarts the screen
     * through finish and starterintent.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, final Intent dataIntent) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, dataIntent);
            super.onActivityResult(requestCode, resultCode, dataIntent);
            switch (requestCode) {
                case CODE_WRITE_SETTINGS_PERMISSION:
                    if (Settings.System.canWrite(this)) {
                        Log.d(TAG, "CODE_WRITE_SETTINGS_PERMISSION success");
                        finish();
                        startActivity(starterintent);
                    }
            }
        }
    }

    /**
     * Finds the RecyclerView, which setupRecycler needs before it can attach a layout manager.
     */
    private void onCreateView() {
        mRecycler = findViewById(R.id.recyclerView);

        setupRecycler();
    }

    private void setupRecycler() {
        // A grid with one span lays the rows out as a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mainActivity, 1);
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecyclerAdapter = new MyRecyclerAdapter(mainActivity, audios);
        mRecycler.setAdapter(mRecyclerAdapter);
    } // setupRecycler

    /**
     * Syncs download flags from the database before redrawing. It then hides the loading
     * indicator, so it marks the end of a load.
     */
    public void refreshList() {
        db.updateAudiosDownloadState();
        mRecyclerAdapter.notifyDataSetChanged();

        stopAnim();
    }

    /**
     * A new WebServiceManager is made for each request. getActivityResult calls this method again
     * when a fetch fails and nothing is cached.
     */
    private void requestAudios() {
        WebServiceManager ws = new WebServiceManager(mainActivity);
        ws.execute(Statistics.URL_GET_AUDIOS);
    }

    /**
     * Each text view gets its own Typeface built from the same font asset. The views must already
     * be looked up, or getContext() throws.
     */
    private void setFont() {

        mTitle = findViewById(R.id.toolbar_title);
        mTypeface_title = Typeface.createFromAsset(mTitle.getContext().getAssets(), "font/font.otf");
        mTitle.setTypeface(mTypeface_title);

        mTypeface_retry = Typeface.createFromAsset(mText_retry.getContext().getAssets(), "font/font.otf");
        mText_retry.setTypeface(mTypeface_retry);

        mTypeface_btn_retry = Typeface.createFromAsset(mRetry.getContext().getAssets(), "font/font.otf");
        mRetry.setTypeface(mTypeface_btn_retry);

    }//setFont

    /**
     * Depends on dialogAudio having assigned the four dialog text views first. It runs after the
     * dialog is shown.
     */
    private void setDialogFont() {
        mTypeface_ringtone = Typeface.createFromAsset(mText_ringtone.getContext().getAssets(), "font/font.otf");
        mText_ringtone.setTypeface(mTypeface_ringtone);

        mTypeface_alarm = Typeface.createFromAsset(mText_alarm.getContext().getAssets(), "font/font.otf");
        mText_alarm.setTypeface(mTypeface_alarm);

        mTypeface_notification = Typeface.createFromAsset(mText_notification.getContext().getAssets(), "font/font.otf");
        mText_notification.setTypeface(mTypeface_notification);

        mTypeface_quit = Typeface.createFromAsset(mText_quit.getContext().getAssets(), "font/font.otf");
        mText_quit.setTypeface(mTypeface_quit);

    } //setDialogFont


    /**
     * Depends on dialogDelete having assigned the three delete-dialog text views first.
     */
    private void setDeleteDialogFont() {
        mTypeface_deleteDesc = Typeface.createFromAsset(mText_deleteDialog.getContext().getAssets(), "font/font.otf");
        mText_deleteDialog.setTypeface(mTypeface_deleteDesc);

        mTypeface_ok = Typeface.createFromAsset(mText_ok.getContext().getAssets(), "font/font.otf");
        mText_ok.setTypeface(mTypeface_ok);

        mTypeface_cancel = Typeface.createFromAsset(mText_cancel.getContext().getAssets(), "font/font.otf");
        mText_cancel.setTypeface(mTypeface_cancel);
    } //setDeleteDialogFont

    /**
     * When state is false, the catalogue comes from the database, but only if the audio folder
     * holds at least one .mp3. Otherwise the retry panel is shown and a new fetch starts. Example:
     * the folder holds one .mp3 file, so hasCachedAudio is true and the stored audios are loaded.
     * Results are appended, not replaced.
     */
    public void getActivityResult(boolean state, String response) {

        DatabaseAdapter controller = new DatabaseAdapter(mainActivity);
        File mFile = ApplicationContexts.mFile;
        try {
            boolean hasCachedAudio = false;
            if (!state) {
                // If the folder is missing, listFiles() returns null. The loop then throws, the
                // catch below logs it, and refreshList is skipped, so the indicator keeps
                // spinning.
                for (File f : mFile.listFiles()) if (f.getName().endsWith(".mp3")) {
                    hasCachedAudio = true;
                    break;
                }
                if (hasCachedAudio) {
                    audios.addAll(controller.getAllAudios());
                    AudioManager.cacheAudios(mainActivity, audios);

                } else {
                    lay_retry.setVisibility(View.VISIBLE);
                    requestAudios();
                }
            } else {
                audios.addAll(JsonParser.jsonToAudios(response));
                lay_retry.setVisibility(View.GONE);
                Log.e(TAG, "audios size > " + audios.size());

                // commit() writes the count synchronously before the audios are cached.
                mPrefs.edit().putInt(PREFS_UPDATE, audios.size()).commit();
                AudioManager.cacheAudios(mainActivity, audios);


            }

            // The toast needs both a failed fetch and an empty database.
            if (controller.getAllAudios().size() == 0 && !state) {
                Toast.makeText(mainActivity, R.string.connection, Toast.LENGTH_LONG).show();
            }
            // Runs on both paths to redraw the list and stop the loading indicator.
            refreshList();

        } // try
        catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
        }

    }//getActivityResult

    /**
     * Builds the set-as dialog from a custom layout. Each option applies the track and shows a
     * toast but leaves the dialog open, and only quit dismisses it.
     */
    public void dialogAudio(final Audio mAudio) {
        AlertDialog.Builder mAudioDialog = new AlertDialog.Builder(MainActivity.this);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_audio_dialog, findViewById(R.id.layout_root));

        int width = getResources().getDimensionPixelSize(R.dimen.layout_root_width);
        int height = getResources().getDimensionPixelSize(R.dimen.layout_root_height);

        mText_ringtone = layout.findViewById(R.id.mText_ringtone);
        mText_alarm = layout.findViewById(R.id.mText_alarm);
        mText_notification = layout.findViewById(R.id.mText_notification);
        mText_quit = layout.findViewById(R.id.mText_quit);

        mAudioDialog.setView(layout);
        final AlertDialog alertDialog = mAudioDialog.create();
        // A transparent window background lets only the custom layout's own shape show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // The size is set after show(), because the dialog window applies its own layout size when
        // it is shown.
        alertDialog.getWindow().setLayout(width, height);

        setDialogFont();

        mText_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The RingtoneManager type constant chooses which system sound slot the track is
                // saved as.
                Utils.typeSaveAs(RingtoneManager.TYPE_RINGTONE, mAudio);
                Toast.makeText(mainActivity, R.string.set_ringtone, Toast.LENGTH_SHORT).show();
            }
        });

        mText_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.typeSaveAs(RingtoneManager.TYPE_ALARM, mAudio);
                Toast.makeText(mainActivity, R.string.set_alarm, Toast.LENGTH_SHORT).show();
            }
        });

        mText_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.typeSaveAs(RingtoneManager.TYPE_NOTIFICATION, mAudio);
                Toast.makeText(mainActivity, R.string.set_notification, Toast.LENGTH_SHORT).show();
            }
        });

        mText_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }//dialogAudio


    /**
     * Confirms and then deletes the track's file.
     */
    public void dialogDelete(final Audio mAudio, final ImageView mImageView, ImageView mImageViewMenu) {
        AlertDialog.Builder mDialogDelete = new AlertDialog.Builder(MainActivity.this);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layoutDelete = inflater.inflate(R.layout.custom_delete_dialog, findViewById(R.id.layoutDelete_root));

        final int mWidth = getResources().getDimensionPixelSize(R.dimen.layout_delete_width);
        final int mHeight = getResources().getDimensionPixelSize(R.dimen.layout_delete_height);

        mText_cancel = layoutDelete.findViewById(R.id.mText_cancel);
        mText_ok = layoutDelete.findViewById(R.id.mText_ok);
        mText_deleteDialog = layoutDelete.findViewById(R.id.mText_deleteDialog);

        mDialogDelete.setView(layoutDelete);
        final AlertDialog alertDialog = mDialogDelete.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(mWidth, mHeight);

        setDeleteDialogFont();

        mText_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        mText_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database update comes before notifyDataSetChanged, because onBindViewHolder
                // reloads download states from the database before it reads isDownload.
                Utils.deleteAudioFile(mAudio);
                mImageView.setImageResource(R.drawable.download);
                mAudio.setDownload(false);
                MainActivity.db.update(false, mAudio.getId());
                mRecyclerAdapter.notifyDataSetChanged();
                alertDialog.dismiss();

            }
        });


    }//dialogDelete

    public void stopAnim() {
        avi.hide();

    } //stopAnim

    /**
     * Static so other code can redraw the list without holding the activity. It needs
     * setupRecycler to have run.
     */
    public static void setDownloadedUI() {
        mRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * Takes a View so it can serve as a click handler. It opens the same app list as the toolbar
     * button.
     */
    public void apps(View view) {
        Pandora.get().displayAppList();
    }

    /**
     * Prefers the preloaded AdMob interstitial. Otherwise a new AppBrain interstitial is built,
     * preloaded and shown at once.
     */
    public void ad(View v) {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            interstitialBuilder = InterstitialBuilder.create()
                    .setAdId(AdId.HOME_SCREEN)
                    .preload(this);
            interstitialBuilder.show(this);
        }

    }


    /**
     * Shares plain text: the share message, a blank line, and a store link built from
     * getPackageName().
     */
    public void share(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, " ");
        String shareText = getResources().getString(R.string.share_message) + "\n\n";
        shareText = shareText + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "choose one"));
    }

    /**
     * Opens the privacy URL from string resources in whatever app handles ACTION_VIEW.
     */
    public void privacy(View v) {
        String url = getString(R.string.privacy_link);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Each resume requests a new AdView banner. Its visibility is set now and corrected later by
     * the AdView listener in onCreate.
     */
    @Override
    protected void onResume() {
        AdRequest request = new AdRequest.Builder()
                .setMaxAdContentRating(getResources().getString(R.string.content_rating))
                .build();
        mAdView.loadAd(request);


        // If Pandora's banner code is ready, the AdView is shown while still loading and the
        // Pandora banner otherwise. If it isn't ready, the AdView is shown outright.
        if (Pandora.get().is_Banner_Code_Ready()) {
            if (mAdView.isLoading()) {

                mAdView.setVisibility(View.VISIBLE);
                pandora_banner.setVisibility(View.GONE);
                appBrain.setVisibility((View.GONE));
                ads_logo.setVisibility((View.GONE));
            } else {
                pandora_banner.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                appBrain.setVisibility((View.GONE));
                ads_logo.setVisibility((View.GONE));
            }

        } else {
            mAdView.setVisibility(View.VISIBLE);
            pandora_banner.setVisibility(View.GONE);
            appBrain.setVisibility((View.GONE));
            ads_logo.setVisibility((View.GONE));
        }

        // If the app-list status isn't known yet, it is checked once more after 4 seconds. The
        // button is shown only when the status is true and is never hidden here.
        if(Pandora.get().is_ApplistStatus_Ready()){
            if(Pandora.get().get_ApplistStatus()){
                apps.setVisibility(View.VISIBLE);
            }
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(Pandora.get().is_ApplistStatus_Ready()){
                        if(Pandora.get().get_ApplistStatus()){
                            apps.setVisibility(View.VISIBLE);
                        }
                    }
                }
            },4000);
        }

        // A separate check at 20 seconds can also reveal the app-list button through the special
        // app-list flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Pandora.get().is_SpacialApplist_Ready()) {
                    if (Pandora.get().get_spacialApplist()) {
                        apps.setVisibility(View.VISIBLE);
                    }
                }
            }
        },20000);

        // The superclass onResume runs after all ad and button setup.
        super.onResume();
    }

    /**
     * An inner class, so it shares the activity's mPlayer, audios and starterintent.
     * mExpandedPosition is -1 when no row is expanded. currentIndex is the row whose countdown is
     * drawn, and playingPosition is the row drawn with a pause icon.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.AudioViewHolder> {
        String TAG = MyRecyclerAdapter.class.getSimpleName();
        private MainActivity context;
        List<Audio> audioList;
        boolean isPlaying = false;
        DatabaseAdapter db;
        /**
         * A ring of 1000 tap slots used by setPosition.
         */
        int[] oldPosition = new int[1000];
        Handler handler = new Handler();
        int tapCount = 0, playingPosition = -1, currentIndex = -1;
        /**
         * Maps each position to the holder most recently bound there. The expand and collapse
         * listeners use it to reach the expanded row's holder.
         */
        HashMap<Integer, AudioViewHolder> viewMap;
        int mExpandedPosition = -1;


        public MyRecyclerAdapter(MainActivity context, List<Audio> audioList) {
            this.context = context;
            this.audioList = audioList;
            db = new DatabaseAdapter(context);
            viewMap = new HashMap<>();
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View audioView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_audio, parent, false);
            return new AudioViewHolder(audioView);
        } // onCreateViewHolder

        @Override
        public void onBindViewHolder(final AudioViewHolder holder, final int position) {

            // Kept in the static mHolder field, which is overwritten on every bind.
            mHolder = holder;


            // Reloads download states from the database on every bind, so isDownload below
            // reflects the stored state.
            db.updateAudiosDownloadState();
            final boolean state = audioList.get(position).isDownload();

            if (!state) {
                holder.mDownload.setImageResource(R.drawable.download);
            } else {
                holder.mDownload.setImageResource(R.drawable.downloaded);
            }

            // Holders are recycled, so both modes and both play icons are set explicitly.
            // Otherwise a reused holder would keep another row's state.
            if (position == mExpandedPosition){
                switchToExpandMode(holder);
            }else {
                switchToCollapsedMode(holder,position);
            }
            if (position == playingPosition) {
                holder.mPlayPause.setImageResource(R.drawable.pause_big);
            } else {
                holder.mPlayPause.setImageResource(R.drawable.play_big);
            }

            // Each bind starts one more self-reposting countdown loop on the shared handler.
            // stopPlaying and playback completion clear them all with
            // removeCallbacksAndMessages(null).
            playingProcessUpdate(holder.mText_CurrentDuration, audioList.get(position), holder);
            // Collapses the row that was expanded before expanding this one. Example: row 2 is
            // expanded and row 5 is tapped, so viewMap.get(2) collapses, row 2's bigger flag is
            // cleared, mExpandedPosition becomes 5 and row 5 expands.
            holder.lay_adapter_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mExpandedPosition != -1) {
                        switchToCollapsedMode(MyRecyclerAdapter.this.viewMap.get(MyRecyclerAdapter.this.mExpandedPosition),
                                position);
                        audioList.get(mExpandedPosition).setBigger(false);
                    }
                    mExpandedPosition = position;
                    switchToExpandMode(holder);
                    audioList.get(mExpandedPosition).setBigger(true);
                }
            });

            // Tapping the expanded panel collapses it and resets mExpandedPosition to -1.
            holder.lay_setup_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToCollapsedMode(MyRecyclerAdapter.this.viewMap.get(MyRecyclerAdapter.this.mExpandedPosition),
                            position);
                    audioList.get(mExpandedPosition).setBigger(false);
                    mExpandedPosition = -1;
                }
            });


            holder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts on mExpandedPosition, not on the captured position. The delete button
                    // sits in the expanded panel, so both refer to the same row.
                    AudioManager.deleteAudio(audioList.get(mExpandedPosition));
                }
            });


            // Runs a chain of permission checks: storage read first, then on API 23 and above the
            // write-settings grant through the system screen. That screen returns to
            // onActivityResult with code 111, which restarts the activity. On API 22 and below the
            // track is set up directly.
            holder.mSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                                "permission_read_storage_rationale",
                                REQUEST_STORAGE_READ_ACCESS_PERMISSION);
                    } else {
                        starterintent = getIntent();
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            AudioManager.setupAudio(audios.get(mRecyclerAdapter.mExpandedPosition));
                        } else {
                            if (!Settings.System.canWrite(MainActivity.this)) {
                                flag_is_permission_set = false;
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
                            } else {
                                AudioManager.setupAudio(audios.get(mRecyclerAdapter.mExpandedPosition));
                            }

                        }

                    }


                }
            });




            // The title is written to both panels, so it shows whether the row is collapsed or
            // expanded.
            holder.mText_desc_adapter.setText(audioList.get(position).getTitle());
            holder.mText_desc_setup.setText(audioList.get(position).getTitle());

            holder.mDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the row's audio to Utils.checkFileExist. The row's icon is updated
                    // later when the list is redrawn.
                    Utils.checkFileExist(audioList.get(position), 2);
                }
            });




            holder.mPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The local copy of a track is stored as its id plus ".mp3" under
                    // Statistics.ROOT.
                    final File mFile = new File(Statistics.ROOT + "/" + audioList.get(position).getId() + ".mp3");
                    // Must run before the play or pause branch, because it may stop a player
                    // belonging to another row and flip isPlaying.
                    setPosition(position);
                    if (!isPlaying) {
                        currentIndex = position;
                        if (!Utils.isNetworkAvailable(mainActivity) && !(mFile.exists())) {
                            Toast.makeText(mainActivity, R.string.stream_connection_error, Toast.LENGTH_SHORT).show();
                            // Returning here skips the toggle below, so isPlaying stays false
                            // after a refused play.
                            return;
                        } else {
                            startPlaying(audioList.get(position), holder, position);
                        }
                    } else {
                        // Pauses rather than stops, so a later tap on the same row can resume with
                        // start().
                        stopPlaying(mPlayer);
                        switchToPlayMode(holder, audioList.get(position));
                    }
                    isPlaying = !isPlaying;
                }
            });
            viewMap.put(position, holder);
        }

        @Override
        public int getItemCount() {
            return audioList.size();
        } // getItemCount

        /**
         * Each play/pause tap is written to the next slot, wrapping around after the last, so
         * comparing with the previous slot shows whether the user moved to another row. mPlayer
         * is null until startPlaying first creates it, which happens after this call, and never on
         * a tap that played nothing.
         */
        private void setPosition(int position) {
            oldPosition[tapCount % oldPosition.length] = position;
            if (tapCount > 0 && oldPosition[(tapCount - 1) % oldPosition.length] != oldPosition[tapCount % oldPosition.length]) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.stop();
                    isPlaying = !isPlaying;
                    // playingPosition is set to the newly tapped row before the redraw.
                    playingPosition = position;
                    notifyDataSetChanged();
                }
            }
            tapCount++;
        }

        /**
         * Posts a loop that repeats every second on handler. It updates the remaining time only
         * while the player runs, the audio is marked playing and this holder's position equals
         * currentIndex. Example: duration 200000 ms and position 65000 ms give 135000 ms, shown as
         * "02:15".
         */
        private void playingProcessUpdate(final TextView mCurrentDuration, final Audio mAudio, final AudioViewHolder holder) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying() && mAudio.isPlaying()) {
                            if (currentIndex == holder.getAdapterPosition()) {
                                mCurrentDuration.setText(getTimeString(getDuration(mPlayer) - getCurrentDuration(mPlayer)));
                            }

                        }
                    }

                    handler.postDelayed(this, 1000);
                }
            });

        }//playingProcessUpdate

        /**
         * Requires mExpandedPosition to already name this row, because the lower menu's download
         * state is checked for audioList.get(mExpandedPosition).
         */
        private void switchToExpandMode(final AudioViewHolder holder) {
            holder.lay_setup_container.setVisibility(View.VISIBLE);
            holder.lay_adapter_container.setVisibility(View.GONE);
            Utils.checkDownloadStateLowerMenu(audioList.get(mExpandedPosition), db);
        }

        /**
         * Shows the collapsed row and hides the setup panel for the given holder.
         */
        private void switchToCollapsedMode(AudioViewHolder holder, int position) {
            holder.lay_setup_container.setVisibility(View.GONE);
            holder.lay_adapter_container.setVisibility(View.VISIBLE);
            if (mExpandedPosition != -1) {
                if (mExpandedPosition == position)
                    return;
            }
        }

        /**
         * Marks the audio as not playing, shows the play icon and hides the spinner.
         */
        private void switchToPlayMode(AudioViewHolder holder, Audio mAudio) {
            mAudio.setPlaying(false);
            holder.mPlayPause.setVisibility(View.VISIBLE);
            holder.mPlayPause.setImageResource(R.drawable.play_big);
            holder.mProgressbar.setVisibility(View.GONE);
        } //switchToPlayMode

        /**
         * Shows the spinner in place of the button while prepareAsync runs.
         */
        private void switchToPrepareMode(AudioViewHolder holder) {
            holder.mPlayPause.setVisibility(View.GONE);
            holder.mProgressbar.setVisibility(View.VISIBLE);

        } // switchToPrepareMode

        /**
         * Called from onPrepared once playback starts. If the remaining time is already zero or
         * less, for example when the duration is reported as 0, playback is stopped and the row
         * returns to play mode.
         */
        private void switchToStopMode(final AudioViewHolder holder, final Audio mAudio) {
            mAudio.setPlaying(true);
            holder.mPlayPause.setVisibility(View.VISIBLE);
            holder.mPlayPause.setImageResource(R.drawable.pause_big);
            holder.mProgressbar.setVisibility(View.GONE);
            if (getDuration(mPlayer) - getCurrentDuration(mPlayer) <= 0) {
                mPlayer.seekTo(0);
                mPlayer.stop();
                switchToPlayMode(holder, mAudio);
                isPlaying = false;
            }

            // On completion it clears every loop on the shared handler, including the countdowns,
            // and resets the icon. It sets the icon again after 200 ms on a separate local
            // handler, which that clearing call does not touch.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    handler.removeCallbacksAndMessages(null);
                    holder.mPlayPause.setImageResource(R.drawable.play_big);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.mPlayPause.setImageResource(R.drawable.play_big);
                        }
                    }, 200);
                    switchToPlayMode(holder, mAudio);
                    isPlaying = false;

                }
            });

        }//switchToStopMode

        /**
         * Returns 0 for a null player so the countdown math never dereferences null.
         */
        public long getDuration(MediaPlayer mediaPlayer) {
            return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        }

        /**
         * Like getDuration, returns 0 for a null player.
         */
        public long getCurrentDuration(MediaPlayer mediaPlayer) {
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        } // getCurrentDuration

        /**
         * Removes every pending runnable on handler, including all countdown loops. It expects
         * player to be non-null, which holds once a play has created it.
         */
        private void stopPlaying(MediaPlayer player) {
            handler.removeCallbacksAndMessages(null);
            player.pause();
        }// stopPlaying

        int playCount = 0;
        int playedPositions[] = new int[1000];

        /**
         * Plays the row's audio through the single shared mPlayer. playCount counts calls, and
         * playedPositions records the row of each call, wrapping around after the last slot, so a
         * call can tell a resume of the same row from a new row.
         */
        private void startPlaying(final Audio mAudio, final AudioViewHolder holder, int position) {

            // Data source rules below: online with no local file streams from getAudio(), a
            // non-empty local file plays from disk, and an empty local file streams instead.
            File mFile = new File(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
            playCount++;

            // Only the first call ever creates the player here. Later calls reuse it or replace it
            // further down.
            if (playCount == 1) {
                mPlayer = new MediaPlayer();
                try {
                    if (Utils.isNetworkAvailable(mainActivity)) {
                        if (!(mFile.exists()))
                            mPlayer.setDataSource(mAudio.getAudio());
                    }
                    if (mFile.exists() && mFile.length() != 0)
                        mPlayer.setDataSource(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");

                    if (mFile.exists() && mFile.length() == 0)
                        mPlayer.setDataSource(mAudio.getAudio());



                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {

                            mPlayer.start();
                            holder.mPlayPause.setImageResource(R.drawable.pause_big);
                            switchToStopMode(holder, mAudio);
                        }
                    });
                    switchToPrepareMode(holder);
                    // Prepares asynchronously. start() and the stop-mode switch happen in
                    // onPrepared.
                    mPlayer.prepareAsync();

                } catch (IOException e) {
                    Log.e(TAG, "" + e.getMessage());
                }
            }

            // After the first call prepareAsync is still running, so isPlaying() is false. Because
            // playCount is 1, the inner check is skipped and no second start happens.
            if (!mPlayer.isPlaying()) {
                // Compares this call's row with the previous call's row. Example: calls 2 and 3 on
                // row 4 store 4 and 4, so the paused player resumes. Row 4 followed by row 7
                // differs, so a new player is built.
                playedPositions[playCount % playedPositions.length] = position;
                if (playCount > 1) {
                    if (playedPositions[(playCount - 1) % playedPositions.length] == playedPositions[playCount % playedPositions.length]) {
                        mPlayer.start();
                        // Starts another countdown loop that repeats every second. stopPlaying
                        // removes it.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.mText_CurrentDuration.setText(getTimeString(getDuration(mPlayer) - getCurrentDuration(mPlayer)));
                                handler.postDelayed(this, 1000);
                            }
                        });

                        holder.mPlayPause.setImageResource(R.drawable.pause_big);
                    } else {
                        // Another row: the old player is reset and released, and a fresh one is
                        // prepared for this row with the same source rules as above.
                        mPlayer.reset();
                        mPlayer.release();
                        holder.mPlayPause.setImageResource(R.drawable.play_big);
                        mPlayer = new MediaPlayer();

                        try {
                            if (Utils.isNetworkAvailable(mainActivity)) {
                                if (!(mFile.exists()))
                                    mPlayer.setDataSource(mAudio.getAudio());
                            }
                            if (mFile.exists() && mFile.length() != 0)
                                mPlayer.setDataSource(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");

                            if (mFile.exists() && mFile.length() == 0)
                                mPlayer.setDataSource(mAudio.getAudio());


                            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    mPlayer.start();
                                    switchToStopMode(holder, mAudio);
                                }
                            });
                            switchToPrepareMode(holder);
                            mPlayer.prepareAsync();

                        } catch (IOException e) {
                            Log.e(TAG, "" + e.getMessage());
                        }
                    }

                }
            }
        } //startPlaying

        /**
         * Keeps only minutes and seconds within the hour. Example: 135000 ms gives "02:15", while
         * 3725000 ms (1 h 2 min 5 s) also drops the hour and gives "02:05".
         */
        public String getTimeString(long millis) {
            StringBuffer buf = new StringBuffer();

            int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
            int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

            buf
                    .append(String.format("%02d", minutes))
                    .append(":")
                    .append(String.format("%02d", seconds));

            return buf.toString();
        } //getTimeString

        /**
         * Each row has two panels: lay_adapter_container for the collapsed row and
         * lay_setup_container for the expanded setup view. The adapter shows one or the other.
         */
        public class AudioViewHolder extends RecyclerView.ViewHolder {

            ImageView mPlayPause, mDownload, mDelete, mSet;
            TextView mText_desc_adapter, mText_CurrentDuration, mText_desc_setup, mText_CurrentDuration1;
            ProgressBar mProgressbar;
            RelativeLayout lay_setup_container, lay_adapter_container;

            public AudioViewHolder(View itemView) {
                super(itemView);
                mPlayPause = itemView.findViewById(R.id.mPlayPause);
                mDownload = itemView.findViewById(R.id.mDownload);
                mDelete = itemView.findViewById(R.id.mDelete);
                mSet = itemView.findViewById(R.id.mSetup);
                lay_setup_container = itemView.findViewById(R.id.lay_setup_container);
                lay_adapter_container = itemView.findViewById(R.id.lay_adapter_container);
                mText_desc_adapter = itemView.findViewById(R.id.mText_desc_adapter);
                mText_CurrentDuration = itemView.findViewById(R.id.mText_CurrentDuration);
                mText_desc_setup = itemView.findViewById(R.id.mText_desc_setup);
                mProgressbar = itemView.findViewById(R.id.mProgressbar);

                // Each holder builds its own Typeface objects from the font assets.
                Typeface typeface_desc_adapter = Typeface.createFromAsset(mText_desc_adapter.getContext().getAssets(), "font/font.otf");
                mText_desc_adapter.setTypeface(typeface_desc_adapter);

                Typeface typeface_desc_setup = Typeface.createFromAsset(mText_desc_setup.getContext().getAssets(), "font/font.otf");
                mText_desc_setup.setTypeface(typeface_desc_setup);

                // The countdown uses a separate numeric font asset.
                Typeface typeface_CurrentDuration = Typeface.createFromAsset(mText_CurrentDuration.getContext().getAssets(), "font/number.ttf");
                mText_CurrentDuration.setTypeface(typeface_CurrentDuration);



            } //AudioViewHolder



        } // AudioViewHolder

    }//MyRecyclerAdapter

    /**
     * Shows the end splash, lets the superclass handle the back press, then stops any player so
     * audio doesn't keep sounding.
     */
    @Override
    public void onBackPressed() {
        Pandora.get().displayEndSplash();
        super.onBackPressed();


        if (mPlayer != null) {
            mPlayer.stop();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player goes with the screen. The adapter's countdown loop skips a null player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
