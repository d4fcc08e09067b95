/*
 * Builds an app-pay order request from an OrderItem, turns it into a URL-encoded query string and
 * signs it with an RSA private key. buildOrderParamMap fills the fixed fields and a JSON
 * biz_content. buildOrderParam and getSign then both read that same map, so build it once and pass
 * it to both. The signed text uses raw values in key order. The query string uses encoded values
 * in the HashMap's iteration order. rsa2 must be the same in buildOrderParamMap and getSign so
 * that sign_type names the algorithm actually used.
 */
package com.evsavio.multiapp.alipay.util;

import android.util.Base64;

import com.evsavio.multiapp.main.data.model.OrderItem;
import com.evsavio.multiapp.util.CommonUtil;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds and signs the app pay order request.
 */
public class OrderInfoUtil {

    /**
     * The request parameters; biz_content carries the item's payable, title and description.
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, OrderItem item) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        // JSONObject.quote escapes quotes and backslashes in title and description, so biz_content
        // stays valid JSON. total_amount is the payable, not the price, formatted to two decimals:
        // 59.9 becomes "59.90". Each call makes a new out_trade_no, so two maps for the same item
        // differ.
        params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"" + CommonUtil.formatAmount(item.payable) + "\","
                + "\"subject\":" + JSONObject.quote(item.title) + ","
                + "\"body\":" + JSONObject.quote(item.description) + ","
                + "\"out_trade_no\":\"" + getOutTradeNo() + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Local time to the second; Locale.US keeps the digits Western whatever the device locale
        // is.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /**
     * key=value pairs, values URL-encoded, joined with &amp;
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration is unordered, so the pairs here need not follow the sorted order that
        // getSign signs.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Only values are URL-encoded, so the space and colons in the timestamp become "+" and
            // "%3A". Keys are appended as they are.
            sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * "sign=" and the URL-encoded signature of the pairs sorted by key; "sign=" alone when the key
     * cannot sign.
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Sorted keys give app_id, biz_content, charset, method, sign_type, timestamp, version for
        // a map from buildOrderParamMap.
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            if (content.length() > 0) {
                content.append("&");
            }
            // Values go in raw here, unlike buildOrderParam, so the signature covers the unencoded
            // text.
            content.append(key).append("=").append(map.get(key));
        }
        try {
            // rsaKey must be Base64 of a PKCS#8 DER private key; a bad Base64 string or key spec
            // is caught below.
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(privateKey);
            signature.update(content.toString().getBytes("UTF-8"));
            // NO_WRAP keeps line breaks out of the signature. URL-encoding then protects its "+",
            // "/" and "=" inside the query string.
            return "sign=" + encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            // Any failure gives "sign=" with an empty value instead of an exception, so callers
            // must check for it themselves.
            return "sign=";
        }
    }

    /**
     * UTF-8 form encoding, so a space becomes "+"; any exception yields an empty string.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Month, day, hour, minute and second, followed by a random 0 to 99999 with no zero padding,
     * so the length varies. Two calls in the same second can collide only if they draw the same
     * number.
     */
    private static String getOutTradeNo() {
        return new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date())
                + new Random().nextInt(100000);
    }
}
