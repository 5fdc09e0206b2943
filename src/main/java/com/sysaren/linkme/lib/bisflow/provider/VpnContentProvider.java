/*
 * Makes the traffic-flow table of VpnDBHelper's SQLite database available through ContentResolver
 * URIs for insert, query, update and delete. A static UriMatcher sorts each URI into either the
 * whole table or a single row addressed by numeric id. For a single row, the id becomes an _id
 * clause joined to any caller selection. onCreate builds the helper, and each data method opens a
 * connection through it on every call. The data methods catch their own exceptions, log them and
 * return a sentinel (-1 or null) instead of throwing. Insert, update and delete notify observers
 * of the URI after the write.
 */
package com.sysaren.linkme.lib.bisflow.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.util.Arrays;

public class VpnContentProvider extends ContentProvider {

    /**
     * Match codes returned by uriMatcher: TrafficFlow for a single-row URI ending in a numeric id,
     * TrafficFlows for the whole table.
     */
    public static final int TrafficFlow = 1;
    public static final int TrafficFlows = 2;

    /**
     * Built once in the static block and shared by all instances; an unmatched URI yields
     * UriMatcher.NO_MATCH, which falls to each switch's default branch.
     */
    private static UriMatcher uriMatcher;
    private Context appContext;
    private VpnDBHelper dbHelper;
    /**
     * Reassigned from dbHelper by each data method before use.
     */
    private SQLiteDatabase database;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(VpnProviderConstant.AUTHORITY, "rt/", TrafficFlows);
        uriMatcher.addURI(VpnProviderConstant.AUTHORITY, "rt/#", TrafficFlow);
    }

    public VpnContentProvider() {
        DLog.i("Constructor");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Stays -1 when anything fails, including an unknown URI, because the
        // IllegalArgumentException below is thrown inside the try and caught, so delete never
        // throws to its caller.
        int retVal = -1;
        try {
            database = dbHelper.getWritableDatabase();
            String where;
            switch (uriMatcher.match(uri)) {
                case TrafficFlow:
                    // Example: for .../rt/7 with selection "_package=?" the clause becomes
                    // "_package=? and _id=7"; selectionArgs still bind only the caller's
                    // placeholders, since the id is written into the text.
                    String primaryKey_where = VpnProviderConstant.TFColumns.ID + "=" + ContentUris.parseId(uri);
                    where = TextUtils.isEmpty(selection) ? primaryKey_where : selection + " and " + primaryKey_where;
                    DLog.i("1 delete " + uri + " selection " + where);
                    retVal = database.delete(VpnDBHelper.TF_TABLE_NAME, where, selectionArgs);
                    break;
                case TrafficFlows:
                    DLog.i("2 delete " + uri + " selection " + selection);
                    retVal = database.delete(VpnDBHelper.TF_TABLE_NAME, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("UnKnown this uri " + uri);
            }
            // Observers of the exact URI passed in are notified only when the delete ran without
            // throwing.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            DLog.e("VpnContentProvider\tdelete Exception", e);
        }
        return retVal;
    }

    @Override
    public String getType(Uri uri) {
        // Unlike the data methods, getType lets the IllegalArgumentException for an unknown URI
        // reach the caller.
        switch (uriMatcher.match(uri)) {
            case TrafficFlow:
                return VpnProviderConstant.TFColumns.CONTENT_ITEM;
            case TrafficFlows:
                return VpnProviderConstant.TFColumns.CONTENT_LIST;
            default:
                throw new IllegalArgumentException("This is a unKnow Uri" + uri.toString());
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Uri insertUri = null;
        // Only a null map is rejected here; missing NOT NULL columns are left for SQLite's
        // constraints to reject.
        if (null == values) {
            DLog.i("insert error uri " + uri + " or values is null");
            return null;
        }
        try {
            // Only the whole-table URI accepts inserts; a single-row or unknown URI hits the
            // default branch, whose exception is caught, so null is returned.
            switch (uriMatcher.match(uri)) {
                case TrafficFlows:
                    // 打开连接
                    database = dbHelper.getWritableDatabase();
                    // 插入数据
                    long id = database.insert(VpnDBHelper.TF_TABLE_NAME, "_id", values);
                    // 根据id 构造插入的uri，插入失败（id 为 -1）时返回 null
                    insertUri = id == -1 ? null : ContentUris.withAppendedId(uri, id);
                    DLog.i("insertUri:" + insertUri.toString());
                    // 通知 uri 对应的数据已变化
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown this uri " + uri);
            }
        } catch (Exception e) {
            DLog.e("VpnContentProvider\tinsert Exception", e);
        }
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        appContext = getContext();
        DLog.i("onCreate : " + appContext);
        try {
            dbHelper = new VpnDBHelper(appContext);
            DLog.i("mDbHelper : " + dbHelper);
        } catch (Exception e) {
            DLog.e("VpnContentProvider\tVpnContentProvider onCreate Exception", e);
        }
        // Constructing the helper does not open the file; the database opens on the first
        // getReadableDatabase or getWritableDatabase call. Returning false reports a failed start,
        // and with a null helper each later data call fails inside its try and returns its
        // sentinel.
        return dbHelper != null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        try {
            String where;
            // 打开读连接
            database = dbHelper.getReadableDatabase();
            switch (uriMatcher.match(uri)) {
                case TrafficFlow:
                    // Same id merging as delete: the numeric id is joined with "and" to any caller
                    // selection.
                    String primaryKey_where = VpnProviderConstant.TFColumns.ID + "=" + ContentUris.parseId(uri);
                    where = TextUtils.isEmpty(selection) ? primaryKey_where : selection + " and " + primaryKey_where;
                    // 查询数据
                    cursor = database.query(VpnDBHelper.TF_TABLE_NAME, projection, where, selectionArgs, null, null,
                            sortOrder);
                    break;
                case TrafficFlows:
                    // 查询数据
                    cursor = database.query(VpnDBHelper.TF_TABLE_NAME, projection, selection, selectionArgs, null, null,
                            sortOrder);
                    break;
                default:
                    throw new IllegalArgumentException("UnKnown this Uri" + uri.toString());
            }
        } catch (Exception e) {
            DLog.e("VpnContentProvider\tquery Exception ", e);
        }
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // -1 signals an error or unknown URI; otherwise it is the count of rows SQLite changed,
        // which can be 0 when nothing matched.
        int retCount = -1;
        try {
            String where;
            // 打开写连接
            database = dbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case TrafficFlow:
                    String primaryKey_where = VpnProviderConstant.TFColumns.ID + "=" + ContentUris.parseId(uri);
                    where = TextUtils.isEmpty(selection) ? primaryKey_where : selection + " and " + primaryKey_where;
                    DLog.i("1 update " + uri + " selection " + where + " args " + Arrays.toString(selectionArgs));
                    retCount = database.update(VpnDBHelper.TF_TABLE_NAME, values, where, selectionArgs);
                    break;
                case TrafficFlows:
                    DLog.i("2 update " + uri + " selection " + selection + " args " + Arrays.toString(selectionArgs));
                    retCount = database.update(VpnDBHelper.TF_TABLE_NAME, values, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("This is a unKnow Uri" + uri);
            }
            // Notifies observers even when zero rows changed, as long as no exception occurred.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            DLog.e("VpnContentProvider\tupdate Exception", e);
        }
        return retCount;
    }
}
