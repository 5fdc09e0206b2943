/*
 * Defines the POST request that uploads flow-billing data: its annotated public string fields are
 * the request parameters, and the URL comes from AppUrlConfig. The nested FTInfo holds one usage
 * record with device, location, carrier and traffic fields. The common headers and the
 * send-and-parse cycle come from CommonHeaderHttpRequest and HttpRequest, and the reply is parsed
 * into FlowBillResponse.
 */
package com.sysaren.linkme.lib.bisflow.net.bill;

import android.support.annotation.Keep;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppGlobalConfig;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.config.BillConfigResponse;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

import java.io.Serializable;

@Keep
public class FlowBillRequest extends CommonHeaderHttpRequest<BillConfigResponse> {
    /**
     * Each parameter field starts as an empty string rather than null, so it holds a non-null
     * value until a caller assigns one.
     */
    @RequestParameter
    public String json = "";              //流量计费上传json字符串
    @RequestParameter
    public String timestamp = "";         // 时间戳
    @RequestParameter
    public String nonce = "";             // 随机串
    @RequestParameter
    public String signature = "";         // 签名
    /**
     * userSource is read from AppGlobalConfig once, when this object is constructed, not when the
     * request is sent.
     */
    @RequestParameter
    public String userSource = AppGlobalConfig.getUserSource();

    /**
     * FlowBillResponse is the class HttpRequest gives to Gson to parse a 2xx body, and the
     * callback then receives that object on the main thread.
     */
    public FlowBillRequest(IRequestCallBack callBack) {
        super(FlowBillResponse.class, callBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getFlowBillUrl();
    }

    /**
     * Serializable record of one usage sample; deviceType defaults to android, every other field
     * starts null, and toString prints a null field as the text null.
     */
    public static class FTInfo implements Serializable {
        public String ffChannel;          //来源标识
        public String uploadTime;         //采集时间
        public String version;            //版本号
        public String deviceId;           //设备唯一id
        public String deviceType = "android";       //设备类型
        public String diffTime;
        public String openid;
        public String lat;                // 纬度
        public String freeFlow;           //免流总次数
        public String upFlow;             //上传流量
        public String downFlow;           //下载流量
        public String lng;                // 经度
        public String startTime;          //免流开始使用时间
        public String carrier;            // 运营商数值
        public String orderPackName;      // 运营商订购的包
        public String packageName;        //包名

        @Override
        public String toString() {
            return "FTInfo{" +
                    "ffChannel='" + ffChannel + '\'' +
                    ", uploadTime='" + uploadTime + '\'' +
                    ", version='" + version + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", diffTime='" + diffTime + '\'' +
                    ", openid='" + openid + '\'' +
                    ", lat='" + lat + '\'' +
                    ", freeFlow='" + freeFlow + '\'' +
                    ", upFlow='" + upFlow + '\'' +
                    ", downFlow='" + downFlow + '\'' +
                    ", lng='" + lng + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", carrier='" + carrier + '\'' +
                    ", orderPackName='" + orderPackName + '\'' +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }
    }
}
