/*
 * Abstract source of a tab row's contents: subclasses give the tab count, build each title view
 * and the one indicator, and call notifyDataSetChanged so every registered DataSetObserver
 * receives onChanged.
 */
package com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Supplies a CommonNavigator's titles and indicator.
 */
public abstract class CommonNavigatorAdapter {

    /**
     * DataSetObservable throws if null or an already registered observer is registered, and if an
     * observer that isn't registered is unregistered.
     */
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /**
     * Makes the navigators showing this adapter build their titles again.
     */
    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
