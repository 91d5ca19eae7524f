/*
 * Shows the download choices for one track, which arrives in the intent as a serialized TrackBean.
 * onCreate builds the layout, requests an optional banner ad and asks the platform's
 * DownloadExtractor for download links while a progress view is shown. On success each
 * MediaResource becomes a tappable row. Tapping a row starts the download through DownloadHelper,
 * counts the tap in preferences and closes the screen shortly after. A missing track, an exception
 * while starting extraction or an empty result replaces the progress view with an error message.
 */
package com.selnevio.music.ui;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevio.music.R;
import com.selnevio.music.ad.ADStat;
import com.selnevio.music.ad.AdManager;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.BaseActivity;
import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.DownloadExtractor;
import com.selnevio.music.platform.ExtractorGetter;
import com.selnevio.music.platform.SearchPlatformManager;
import com.selnevio.music.wink.MediaResource;
import com.selnevio.music.wink.Video;
import com.selnevio.music.wink.download.DownloadHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.wcc.framework.util.DeviceManager;
import com.wcc.framework.util.PrefsUtils;

public class DownloadActivity extends BaseActivity {
    /**
     * Intent extra key under which callers put the TrackBean as a Serializable.
     */
    public static final String EXTRA_DATA_TRACK = "extra_data_track";

    private TrackBean track;

    private LinearLayout mainLayout;
    private FrameLayout progressLayout;
    private FrameLayout adLayout;

    /**
     * Chosen by the track's platform on first use and kept, so later extract calls reuse the same
     * extractor.
     */
    private DownloadExtractor extractor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sample_download);

        initImmersiveTitle();

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        progressLayout = (FrameLayout) findViewById(R.id.progress_layout);
        adLayout = (FrameLayout) findViewById(R.id.ad_layout);

        // The ad is requested before the track is read, so it loads even when the track turns out
        // to be missing.
        loadAd();


        // Tapping the blank area around the content closes the screen, using the transition-aware
        // finish on API 21 and up.
        findViewById(R.id.blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });

        track = (TrackBean) getIntent().getSerializableExtra(EXTRA_DATA_TRACK);

        // The error is shown here only; extractDownloadUrl returns at once for a null track, so
        // the message is not added twice.
        if (track == null) { // fail
            showError();
        }

        // Exceptions thrown while getting or starting the extractor are turned into the error
        // message instead of escaping onCreate.
        try {
            extractDownloadUrl();
        } catch (Exception e) {
            showError();
        }
    }

    private void extractDownloadUrl() {
        if (track == null) return;

        if (extractor == null) {
            extractor = ExtractorGetter.getExtractor(this, track.getPlatform());
        }
        // The callback is set before extract is called, so a result delivered at any time reaches
        // this screen.
        extractor.setCallback(new DownloadExtractor.IOnGetDownloadUrlCallBack() {
            @Override
            public void onSuccess(Video video) {
                // Results that arrive once the screen is gone or finishing are dropped, so views
                // of a closed screen are not touched.
                if (isGoneOrFinishing()) return;

                progressLayout.setVisibility(View.GONE);
                // A null video, a null resource list and an empty list all count as no result.
                if (video == null || video.resources == null || video.resources.size() == 0) {
                    showError();
                } else {
                    addResources(video);

                    // This analytics event is logged only when at least one resource row has been
                    // added.
                    Bundle bundle = new Bundle();
                    bundle.putString("event_key", "download_popup");
                    AnalyticsUtils.logEvent("common_id", bundle);
                }
            }

            @Override
            public void onFailure() {
            }
        });

        extractor.extract(track);
    }

    /**
     * Builds a centred text view with 16dp padding on every side and appends it below the main
     * content; LinkMovementMethod makes links inside the hint text tappable.
     */
    private void showError() {
        progressLayout.setVisibility(View.GONE);

        TextView text = new TextView(this);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        text.setPadding(DeviceManager.dpToPx(this, 16),
                DeviceManager.dpToPx(this, 16),
                DeviceManager.dpToPx(this, 16),
                DeviceManager.dpToPx(this, 16));
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.extract_error_hint);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setTextColor(getResources().getColor(R.color.white_8a));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        mainLayout.addView(text);
    }

    private void addResources(Video video) {
        for (MediaResource resource : video.resources) {
            addResource(resource);
        }
    }

    private void addResource(MediaResource resource) {
        // A non-empty resource name is used; a null or empty name falls back to the track title.
        final String title = (!TextUtils.isEmpty(resource.name)) ? resource.name : track.getTitle();

        final TextView resourceView = new TextView(this);
        final MediaResource resourceTemp = resource;
        // Each row is 48dp high with 16dp side padding, shows one line and ends in an ellipsis
        // when the title is too long.
        resourceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceManager.dpToPx(this, 48)));
        resourceView.setPadding(DeviceManager.dpToPx(this, 16), 0, DeviceManager.dpToPx(this, 16), 0);
        resourceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        resourceView.setTextColor(getResources().getColor(R.color.white_de));
        resourceView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        resourceView.setText(title);
        resourceView.setMaxLines(1);
        resourceView.setEllipsize(TextUtils.TruncateAt.END);
        resourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("search_platform", SearchPlatformManager.getPlatformName(track.getPlatform()));
                AnalyticsUtils.logEvent("audio_download", bundle);

                // The tapped row is marked as chosen with a dark background and a check icon on
                // its right before the download starts.
                resourceView.setBackgroundColor(getResources().getColor(R.color.bg_black));
                Drawable drawable = getResources().getDrawable(R.drawable.ic_check);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resourceView.setCompoundDrawables(null, null, drawable, null);
                DownloadHelper.download(DownloadActivity.this, resourceTemp);

                // Running count of download taps kept in preferences; a stored 4 becomes 5 after
                // this tap.
                int click = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "download_click_times", 0);
                PrefsUtils.putInt(GlobalContext.getInstance().getContext(), "download_click_times", ++click);
                // Closing 200 ms later keeps the check mark on screen for a moment before the
                // screen goes away.
                resourceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });

        mainLayout.addView(resourceView);
    }


    private void loadAd() {
        // Nothing is built or requested unless AdManager.isAdEnabled(3) returns true.
        if (!AdManager.getInstance().isAdEnabled(3)) {
            return;
        }
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Each stage of the ad is logged under download_dialog: request here, then show, fail,
        // open, click, left and closed from the listener.
        ADStat.logAdStat("download_dialog", "request");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // On load, any earlier view in the container is removed so it holds only this
                // banner.
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                    ADStat.logAdStat("download_dialog", "show");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ADStat.logAdStat("download_dialog", "fail");
            }

            @Override
            public void onAdOpened() {
                ADStat.logAdStat("download_dialog", "open");
            }

            @Override
            public void onAdClicked() {
                ADStat.logAdStat("download_dialog", "click");
            }

            @Override
            public void onAdLeftApplication() {
                ADStat.logAdStat("download_dialog", "left");
            }

            @Override
            public void onAdClosed() {
                ADStat.logAdStat("download_dialog", "closed");
            }
        });
    }
}
