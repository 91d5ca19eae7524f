/*
 * Pager adapter for the playback artwork that turns page changes into switch callbacks.
 * onPageScrolled marks a scroll in progress and calls onSwitchStart. onPageSelected compares the
 * new page with the stored position to pick a direction. onPageScrollStateChanged reports
 * onSwitchEnd and then onSwitch once the pager goes idle. setPosition lets the owner align the
 * stored position with the current song before scrolling starts.
 */
package com.selnevio.music.ui.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.selnevio.music.R;
import com.selnevio.music.bean.Song;
import com.selnevio.music.widget.LoopVPAdapter;
import com.wcc.framework.log.NLog;

public class PlaybackImageAdapter extends LoopVPAdapter {

    @Override
    @SuppressLint("InflateParams")
    protected View createItemView(Object object) {
        return createView((Song) object);
    }

    private IOnSwitchListener switchListener;

    private boolean scrolling = false;
    /**
     * Set by onPageSelected, then consumed and cleared when the pager goes idle; toLeft leads to
     * onSwitch(true) and toRight to onSwitch(false).
     */
    private boolean toLeft = false;
    private boolean toRight = false;
    /**
     * Last page selected, compared against each new selection.
     */
    private int position = 0;

    PlaybackImageAdapter(Context context, ViewPager viewPager) {
        super(context, viewPager);
    }

    @SuppressLint("InflateParams")
    protected View createView(Song song) {
        // The song argument is not read, so every page inflates the same layout.
        return LayoutInflater.from(context).inflate(R.layout.playback_image_layout,
                null, false);
    }

    private View currentView;

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Records the page view the pager treats as current, returned by getCurrentView; super is
        // not called.
        currentView = (View) object;
    }

    View getCurrentView() {
        return currentView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // Set on every scroll callback, so onSwitchStart can fire many times during one swipe.
        scrolling = true;
        if (switchListener != null) {
            switchListener.onSwitchStart();
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Selecting the first or last entry of dataList leaves the stored position and the
        // direction flags untouched.
        if (position == 0 || position == dataList.size() - 1) {
            return; // just ignore them
        }

        if (position > this.position) {


            // A forward jump equal to the playlist size minus one counts as going back. With 5
            // songs, page 1 to page 5 is a jump of 4 and sets toRight, which gives
            // onSwitch(false), while page 2 to 3 sets toLeft, which gives onSwitch(true).
            if ((position - this.position) == (PlaylistManager.getInstance().getPlaylist().size() - 1)) {
                this.position = position;
                toLeft = false;
                toRight = true;
            } else {
                this.position = position;
                toRight = false;
                toLeft = true;
            }

        } else if (position < this.position) {

            // Mirrors the forward case: with 5 songs, page 5 to page 1 sets toLeft and gives
            // onSwitch(true), while page 3 to 2 sets toRight.
            if ((this.position - position) == (PlaylistManager.getInstance().getPlaylist().size() - 1)) {
                this.position = position;
                toRight = false;
                toLeft = true;
            } else {
                this.position = position;
                toLeft = false;
                toRight = true;
            }
        } else {
            NLog.d("PlaybackImageAdapter", "no left, no right");
            toLeft = false;
            toRight = false;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);

        // Without a listener this returns before scrolling is cleared.
        if (switchListener == null) {
            return; // just ignore
        }

        // Only the idle state reports. onSwitchEnd always comes before onSwitch, and both flags
        // reset so a later idle without a new selection sends no onSwitch.
        if (scrolling) {
            switch (state) {
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                case ViewPager.SCROLL_STATE_IDLE:

                    switchListener.onSwitchEnd();

                    if (toLeft) {
                        switchListener.onSwitch(true);
                    } else if (toRight) {
                        switchListener.onSwitch(false);
                    }

                    toLeft = false;
                    toRight = false;
                    break;
            }

            // Cleared after any state change during a scroll, including dragging and settling;
            // later onPageScrolled calls set it again before idle arrives.
            scrolling = false;
        }

    }

    void setPosition(int position) {
        this.position = position;
    }

    void setSwitchListener(IOnSwitchListener listener) {
        this.switchListener = listener;
    }

    public interface IOnSwitchListener {
        void onSwitchStart();

        void onSwitchEnd();

        void onSwitch(boolean next);
    }
}
