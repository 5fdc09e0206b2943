/*
 * Holds the parsed reply to the flow-billing upload: the BaseResponse fields plus a header object
 * whose code, message and success flag are all strings. Both toString methods feed the debug log
 * that HttpRequest writes after parsing.
 */
package com.sysaren.linkme.lib.bisflow.net.bill;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

import java.io.Serializable;

public class FlowBillResponse extends BaseResponse {
    public DataFreeFlow header;

    @Override
    public String toString() {
        return "FlowBillResponse{" +
                "header=" + header +
                "} " + super.toString();
    }

    public static class DataFreeFlow implements Serializable {
        public String code;
        public String msg;
        public String success;

        @Override
        public String toString() {
            return "DataFreeFlow{" +
                    "code='" + code + '\'' +
                    ", msg='" + msg + '\'' +
                    ", success='" + success + '\'' +
                    '}';
        }
    }
}
