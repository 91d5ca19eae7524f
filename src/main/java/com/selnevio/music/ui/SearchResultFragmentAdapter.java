/*
 * Supplies a view pager with one search-result page for each search platform, building each page
 * with SearchResultFragment.newInstance from its index. The page count is read from
 * SearchPlatformManager on every getCount call. Because getItemPosition always returns
 * POSITION_NONE, notifyDataSetChanged drops and rebuilds every page instead of keeping fragments
 * that may be out of date.
 */
package com.selnevio.music.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selnevio.music.platform.SearchPlatformManager;

public class SearchResultFragmentAdapter extends FragmentStatePagerAdapter {

    public SearchResultFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return SearchResultFragment.newInstance(position);
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Read live, so a change in the platform count shows up on the next notifyDataSetChanged.
        return SearchPlatformManager.getInstance().getPlatformCount();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
