/*
 * Formats tracking payloads and forwards each one, together with a DataRecordType.Actions value,
 * to the data recorder fetched from ILibTrackingContract.Factory.getSingleInstance() on every
 * call. A payload is passed through as given, left empty, or built as JSON: recordMultiKeyValue
 * turns alternating key and value arguments into one object, and recordMultiMsg stores the
 * arguments under "msg" keys.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *         record data
 */
public class TraceUtils {


    /***
     * @param args length is even and args's Key-Value pair.
     */
    private static String toMultiKeyValue(String... args) {
        // Logging happens before validation, so a null or odd-length array is logged too.
        DLog.i("toMultiKeyValue " + Arrays.toString(args));
        JSONObject jsonObject = new JSONObject();

        // A null array or an odd count logs an IllegalArgumentException and returns an empty
        // string, which recordMultiKeyValue still records as the payload.
        if (args == null || args.length % 2 != 0) {
            String msg = "args is null, or args length is incorrect" + Arrays.toString(args);
            Lg.e("record error ", new IllegalArgumentException(msg));
            return "";
        }

        for (int i = 0; i < args.length; i += 2) {
            try {
                // A repeated key keeps only the last value put for it.
                jsonObject.put(args[i], args[i + 1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Removes the backslashes JSONObject places before '/'; other escapes stay.
        String value = jsonObject.toString().replace("\\/", "/");
        return value;
    }

    /**
     * Puts a single arg under "msg", several under "msg1", "msg2", ...
     */
    private static String toMultiMsgJson(String... args) {
        // For two arguments the keys are msg1 and msg2; with no arguments the object stays empty
        // and "{}" is returned.
        JSONObject jsonObject = new JSONObject();

        if (args.length == 1) {
            try {
                jsonObject.put("msg", args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            int i = 1;
            for (String s : args) {
                try {
                    // i increments after each key is built, so numbering starts at msg1.
                    jsonObject.put("msg" + i++, s);
                } catch (JSONException e) {
                }
            }
        }

        return jsonObject.toString();
    }

    /**
     * @param actions
     */
    public static void record(DataRecordType.Actions actions) {
        // Records the action with an empty payload string.
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(actions, "");
    }

    /**
     * @param actions
     * @param msg
     */
    public static void record(DataRecordType.Actions actions, String msg) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(actions, msg);
    }

    /***
     * @param actions
     * @param args    length is even and args's Key-Value pair.
     */
    public static void recordMultiKeyValue(DataRecordType.Actions actions, String... args) {
        // An invalid args array still records the action, with an empty payload.
        String json = toMultiKeyValue(args);
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(actions, json);
    }

    /**
     * @param actions
     * @param args    json params
     */
    public static void recordMultiMsg(DataRecordType.Actions actions, String... args) {
        String json = toMultiMsgJson(args);
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(actions, json);
    }
}
