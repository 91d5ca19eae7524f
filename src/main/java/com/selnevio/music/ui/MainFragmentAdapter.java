/*
 * Supplies the two pages of the home pager: a new SuggestionFragment at position 0 and a new
 * LocalMusicFragment at position 1, titled from tabTitleIds. getCount is the length of the title
 * array.
 */
package com.selnevio.music.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selnevio.music.R;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.ui.play.LocalMusicFragment;

public class MainFragmentAdapter extends FragmentPagerAdapter {

    private final int[] tabTitleIds = new int[] {
            R.string.finder,
            R.string.local
    };

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position; any
     * position above 1 returns null.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SuggestionFragment();
            case 1:
                return new LocalMusicFragment();
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tabTitleIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Resolved through the context from GlobalContext, so no activity is needed. An index
        // outside 0..1 throws ArrayIndexOutOfBoundsException.
        Context context = GlobalContext.getInstance().getContext();
        return context.getResources().getString(tabTitleIds[position]);
    }
}
