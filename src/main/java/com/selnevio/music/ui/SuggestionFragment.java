/*
 * Shows the suggestion page: a search bar and a flow of "hot word" tags read from the
 * "music_hot_word_local" preference, stored as one semicolon-separated string. Tapping the search
 * bar or a tag publishes "event_main_layout_switch" with SWITCH_MUSIC_SEARCH_LAYOUT and logs an
 * analytics event. A tag tap first passes its word to MusicSearchFragment.setPendingKeyword. The
 * tags are reloaded whenever the "event_hot_words_refresh" topic is published, through a
 * subscriber that is registered in onCreateView and removed in onDestroyView.
 */
package com.selnevio.music.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selnevio.music.R;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.selnevio.music.base.BaseFragment;
import com.selnevio.music.widget.flowlayout.FlowLayout;
import com.selnevio.music.widget.flowlayout.TagAdapter;
import com.selnevio.music.widget.flowlayout.TagFlowLayout;
import com.wcc.framework.log.NLog;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;
import com.wcc.framework.util.PrefsUtils;

public class SuggestionFragment extends BaseFragment implements View.OnClickListener {

    private TextView popularSearchesText;
    private TagFlowLayout hotWordsLayout;
    private LinearLayout noContentLayout;
    private HotWordRefreshSubscriber hotWordSubscriber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_suggestion, container, false);
        this.initViews(rootView);
        hotWordSubscriber = new HotWordRefreshSubscriber();
        // A new subscriber is registered each time the view is created, and onDestroyView
        // unsubscribes it. This keeps a destroyed view's widgets from being updated.
        NotificationCenter.getInstance().subscribe("event_hot_words_refresh", hotWordSubscriber);
        loadHotWords();
        return rootView;
    }


    private void initViews(View rootView) {
        popularSearchesText = rootView.findViewById(R.id.txt_popular_searches);
        hotWordsLayout = rootView.findViewById(R.id.hot_words_list);
        noContentLayout = rootView.findViewById(R.id.no_content_layout);

        rootView.findViewById(R.id.search_layout).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
    }


    private void loadHotWords() {
        String newHotWords = PrefsUtils.getString(context, "music_hot_word_local");
        NLog.d("FirebaseRemoteConfig", "hotWordString = " + newHotWords);
        // With nothing stored, the popular-searches label and the no-content layout are left as
        // the layout inflated them.
        if (TextUtils.isEmpty(newHotWords)) {
            return;
        }
        // The string is used only if it contains at least one ';'. "rock;jazz" gives the tags rock
        // and jazz, and "rock;" gives just rock because split drops trailing empty parts. "rock"
        // alone shows nothing.
        if (!newHotWords.contains(";")) {
            return;
        }
        // The array is captured by both the adapter and the click listener, so a reload installs a
        // fresh pair built from the same new array.
        final String[] hotWords = newHotWords.split(";");
        popularSearchesText.setVisibility(View.VISIBLE);
        this.noContentLayout.setVisibility(View.GONE);
        TagAdapter<String> hotWordAdapter = new TagAdapter<String>(hotWords) {

            @Override
            public View getView(FlowLayout parent, int position, String value) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_hot_word_layout, hotWordsLayout, false);
                tv.setText(value);
                return tv;
            }
        };

        hotWordsLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The index check keeps a tap position outside this array from being looked up.
                if (hotWords.length > position) {
                    String keyword = hotWords[position];
                    // The keyword is stored before the layout switch is published.
                    MusicSearchFragment.setPendingKeyword(keyword);
                    NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.SWITCH_MUSIC_SEARCH_LAYOUT);
                    Bundle params = new Bundle();
                    // The analytics event records which hot word was tapped under the "word" key.
                    params.putString("word", keyword);
                    AnalyticsUtils.logEvent("hot_word", params);
                }
                return true;
            }
        });

        hotWordsLayout.setAdapter(hotWordAdapter);
    }


    @Override
    public void onClick(View v) {
        // Only the search bar has a case here, so the back button's clicks arrive but match
        // nothing.
        switch (v.getId()) {
            case R.id.search_layout: {
                this.openSearch();
            }
            break;
        }
    }

    private void openSearch() {
        // Opens the same search layout as a tag tap, but stores no keyword first.
        NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.SWITCH_MUSIC_SEARCH_LAYOUT);
        Bundle bundle = new Bundle();
        bundle.putString("event_key", "search_pv");
        AnalyticsUtils.logEvent("common_id", bundle);
    }


    class HotWordRefreshSubscriber implements TopicSubscriber<Object> {
        @Override
        public void onEvent(String topic, Object param) {
            // Repeats the topic filter used in the subscription, so only that topic triggers a
            // reload.
            if ("event_hot_words_refresh".equals(topic)) {
                loadHotWords();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().unsubscribe("event_hot_words_refresh", hotWordSubscriber);
    }


}
