/*
 * Creates and versions the SQLite file behind VpnContentProvider, holding one traffic-flow table
 * whose column names come from VpnProviderConstant.TFColumns.
 */
package com.sysaren.linkme.lib.bisflow.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sysaren.linkme.lib.bisflow.utils.DLog;

public class VpnDBHelper extends SQLiteOpenHelper {
    public static final String TAG = "VpnDBHelper\t";

    /**
     * The version is also part of the file name, so version 2 gives VpnConfig-2.db; raising it
     * opens a new file, where onCreate runs instead of onUpgrade.
     */
    public static int version = 2;

    public static String DATABASE_NAME = "VpnConfig-" + version + ".db";
    public static String TF_TABLE_NAME = "TrafficFlowTable";

    /**
     * _id autoincrements; every other column is NOT NULL with no default, so an insert must supply
     * all seven of them or SQLite rejects it.
     */
    private static final String createTableSql = "create table " + TF_TABLE_NAME + " ("
            + VpnProviderConstant.TFColumns.ID + " integer primary key autoincrement, "
            + VpnProviderConstant.TFColumns.PN + " text not null, "
            + VpnProviderConstant.TFColumns.IP + " text not null, "
            + VpnProviderConstant.TFColumns.RX + " integer not null, "
            + VpnProviderConstant.TFColumns.TX + " integer not null, "
            + VpnProviderConstant.TFColumns.ST + " text not null, "
            + VpnProviderConstant.TFColumns.OP + " text not null, "
            + VpnProviderConstant.TFColumns.DNS + " text not null);";

    public VpnDBHelper(Context context) {
        super(context, DATABASE_NAME, null, version);
        DLog.i("Constructor");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DLog.i("DB_CREATE : " + createTableSql);
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal or lower versions return early; only a strictly newer version reaches the steps
        // below.
        if (newVersion <= oldVersion) {
            DLog.i("needn't upgrade , because old : " + oldVersion + "> new : " + newVersion);
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
        onCreate(db);
    }
}
