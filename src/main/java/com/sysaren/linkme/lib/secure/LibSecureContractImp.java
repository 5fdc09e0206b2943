/*
 * Signs requests with HMAC-SHA256. The parameters are joined in order, and the key is built from
 * the key type name and the product and environment stored by init. The digest is returned as
 * lowercase hex, and any failure in the crypto calls gives an empty string.
 */
package com.sysaren.linkme.lib.secure;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 签名，密钥由密钥类型、产品与环境决定
 */
public class LibSecureContractImp implements ILibSecureContract {

    /**
     * Both start as "", so signing before init uses a key such as "SDK_BILLING||".
     */
    private String product = "";
    private String environment = "";

    @Override
    public void init(Context context, String product, String versionName, String environment) {
        this.product = product;
        this.environment = environment;
    }

    @Override
    public String getSignature(SingleKeyType keyType, String[] params) {
        StringBuilder content = new StringBuilder();
        // Joined with no separator, so ["ab","c"] and ["a","bc"] both sign "abc". A null element
        // appends "null", and a null array throws before the try.
        for (String param : params) {
            content.append(param);
        }
        try {
            // For example APP_NEW with product "linkme" in "stg" gives the key
            // "APP_NEW|linkme|stg".
            String key = keyType.name() + "|" + product + "|" + environment;
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte; the 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
