/*
 * Holds shared constants: string keys whose values are the lowercase form of their names, covering
 * search, event, ad config, rating dialog, platform, hot word and update entries, plus four
 * loop-style codes and a two-day duration in milliseconds. No string value repeats another, so all
 * these keys can share one namespace without clashing.
 */
package com.selnevio.music.util;

public class ConstantUtils {

    public static final String SEARCH_HISTORY = "search_history";
    public static final String SHOW_QUICK_CONTROL = "show_quick_control";
    // 定时播放定时器事件
    public static final String EVENT_COUNT_DOWN_TIMER = "event_count_down_timer";

    /**
     * Like the countdown timer entry, these event names carry the event_ prefix in both the name
     * and the value.
     */
    public static final String EVENT_REFRESH_FAVOURITE = "event_refresh_favourite";
    public static final String EVENT_PLAY_ERROR = "event_play_error";
    public static final String SWIPE_HINT_HAS_SHOWN = "swipe_hint_has_shown";
    public static final String ADCONFIG_FIRST_TIME = "adconfig_first_time";
    public static final String ADCONFIG = "adconfig";

    /**
     * The loop-style codes that follow are the consecutive ints 0 to 3, listed directly after this
     * key.
     */
    public static final String PREF_PLAYLIST_LOOP_STYLE = "pref_playlist_loop_style";
    public static final int LOOP_STYLE_0 = 0;
    public static final int LOOP_STYLE_1 = 1;
    public static final int LOOP_STYLE_2 = 2;
    public static final int LOOP_STYLE_3 = 3;
    /**
     * Computed in int arithmetic as 2*24*60*60*1000 = 172,800,000, which fits in an int, and then
     * widened to long.
     */
    public static final long TWO_DAYS_MILLIS = 2*24*60 * 60 * 1000;
    public static final String DOWNLOAD_CLICK_TIMES = "download_click_times";
    public static final String RATING_DIALOG_NEED_SHOW = "rating_dialog_need_show";
    public static final String RATING_DIALOG_AUTO_SHOW = "rating_dialog_auto_show";
    public static final String RATING_DIALOG_AUTO_SHOW_LAST_TIME = "rating_dialog_auto_show_last_time";
    public static final String MUSIC_PLATFORMS = "music_platforms";
    public static final String PLATFORMS_LOCAL = "platforms_local";
    public static final String CLICK_SHARE_PLATFORM = "click_share_platform";
    public static final String MUSIC_HOT_WORD = "music_hot_word";
    public static final String MUSIC_HOT_WORD_LOCAL = "music_hot_word_local";
    public static final String MUSIC_UPDATE = "music_update";
    public static final String MUSIC_UPDATE_LOCAL = "music_update_local";
    public static final String SC_ID = "sc_id";
    /**
     * The event constants resume here with the same event_ prefix convention.
     */
    public static final String EVENT_MAIN_LAYOUT_SWITCH = "event_main_layout_switch";
    public static final String EVENT_SWITCH_CURRENT_PLAYING_BY_HAND = "event_switch_current_playing_by_hand";
    public static final String EVENT_PUSH_SEARCH = "event_push_search";
    public static final String EVENT_SWITCH_CURRENT_PLAYING_ALL = "event_switch_current_playing_all";
    public static final String EVENT_SEARCH_NOW = "event_search_now";
    public static final String EVENT_MEDIA_PLAYER_INIT = "event_media_player_init";
    public static final String EVENT_MUSIC_DOWNLOAD_COMPLETE = "event_music_download_complete";
    public static final String EVENT_HOT_WORDS_REFRESH = "event_hot_words_refresh";
}
