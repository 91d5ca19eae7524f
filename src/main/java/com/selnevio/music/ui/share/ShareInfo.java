/*
 * Plain holder with public fields, one instance per share-sheet target, filled in by ShareUI.show.
 */
package com.selnevio.music.ui.share;

import android.content.pm.ResolveInfo;

/**
 * One share: what is shared, its text, and the app that receives it (one per cell of the share
 * sheet).
 */
public class ShareInfo {
    public ShareType type;
    public String content;
    public String description;
    /**
     * Names the activity that will receive this share.
     */
    public ResolveInfo resolveInfo;
}
