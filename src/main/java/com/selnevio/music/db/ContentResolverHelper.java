/*
 * Wraps an AsyncQueryHandler so subclasses can run ContentResolver queries, inserts, updates and
 * deletes off the calling thread and get the results through four abstract handleXComplete
 * methods. Subclasses start work through the protected handler field and tag each request with one
 * of the TOKEN constants. The inner QueryHandler passes each completion, with its token and
 * cookie, to the matching abstract method, where the token tells the subclass which request
 * finished. AsyncQueryHandler is a Handler, so the helper must be built on a thread with a Looper,
 * and completions arrive on that thread.
 */
package com.selnevio.music.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * 与ContentResolver交互相关操作封装
 */
public abstract class ContentResolverHelper {
    /**
     * The tokens run from 1 to 6, each one more than the last, so every kind of operation has its
     * own value for routing completions and for cancel.
     */
    public static final int TOKEN_QUERY = 1;
    public static final int TOKEN_QUERY_BY_PATHS = TOKEN_QUERY + 1;
    public static final int TOKEN_UPDATE = TOKEN_QUERY_BY_PATHS + 1;
    public static final int TOKEN_INSERT = TOKEN_UPDATE + 1;
    public static final int TOKEN_DELETE_BY_URI = TOKEN_INSERT + 1;
    public static final int TOKEN_DELETE_BY_PATH = TOKEN_DELETE_BY_URI + 1;

    protected QueryHandler handler;

    public ContentResolverHelper(ContentResolver resolver) {
        handler = new QueryHandler(resolver);
    }

    /**
     * 取消指定操作
     *
     * @param token 操作token
     */
    public void cancel(int token) {
        // Only requests with this token that have not started yet are dropped; one already running
        // still reports its completion.
        if (handler != null) {
            handler.cancelOperation(token);
        }
    }

    public abstract void handleUpdateComplete(int token, Object cookie, int result);

    public abstract void handleQueryComplete(int token, Object cookie, Cursor cursor);

    public abstract void handleInsertComplete(int token, Object cookie, Uri uri);

    public abstract void handleDeleteComplete(int token, Object cookie, int result);

    /**
     * This is an inner (non-static) class so it can call the enclosing helper's abstract handlers
     * directly.
     */
    public class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            handleQueryComplete(token, cookie, cursor);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
            handleUpdateComplete(token, cookie, result);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            handleInsertComplete(token, cookie, uri);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            handleDeleteComplete(token, cookie, result);
        }
    }
}
