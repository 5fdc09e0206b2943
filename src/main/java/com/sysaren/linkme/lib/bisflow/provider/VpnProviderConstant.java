/*
 * Shared contract between the provider, its database helper and clients: the authority, the table
 * URI, MIME types and column names.
 */
package com.sysaren.linkme.lib.bisflow.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class VpnProviderConstant {

    public static final String AUTHORITY = "com.sysaren.linkme.lib.bisflow.provider.tf";

    public static final class TFColumns implements BaseColumns {

        /**
         * Collection URI, matched as TrafficFlows; append an id, for example with
         * ContentUris.withAppendedId, to address one row.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/rt");

        /**
         * Returned by getType for the collection and single-row URIs respectively.
         */
        public static final String CONTENT_LIST = "vnd.android.cursor.dir/" + AUTHORITY + ".VpnTrafficFlow";
        public static final String CONTENT_ITEM = "vnd.android.cursor.item/" + AUTHORITY + ".VpnTrafficFlow";

        public static final String ID = "_id";

        public static final String PN = "_package";
        public static final String IP = "_ip";
        public static final String RX = "_rx";
        public static final String TX = "_tx";
        public static final String ST = "_startTime";
        public static final String OP = "_openId";
        public static final String DNS = "_dns";
    }
}
