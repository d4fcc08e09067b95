/*
 * Makes a fresh 2048-bit RSA key pair and builds an order for a test item. It checks the amount
 * format and escaping in biz_content and the query-string encoding. It then verifies, with the
 * public key, the signatures getSign makes for both SHA256 and SHA1 over pairs sorted by key with
 * raw values. Last, it checks that an unusable key gives the bare "sign=".
 */
package com.evsavio.multiapp.alipay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.evsavio.multiapp.main.data.model.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoUtilTest {

    @Test
    public void orderIsSignedOverSortedPairsWithTheGivenKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);

        Map<String, String> params = OrderInfoUtil.buildOrderParamMap("app",
                true, new OrderItem("超级VIP", "a \"b\"", 159.9, 59.9, true, true));
        assertEquals("RSA2", params.get("sign_type"));
        // The payable 59.9, not the price 159.9, becomes "59.90"; the quotes in the body come out
        // escaped as \".
        assertTrue(params.get("biz_content").contains("\"total_amount\":\"59.90\",\"subject\":\"超级VIP\",\"body\":\"a \\\"b\\\"\""));
        String order = OrderInfoUtil.buildOrderParam(params);
        // HashMap order is unknown, so sign_type may be the first pair or follow an "&".
        assertTrue(order.contains("&sign_type=RSA2") || order.startsWith("sign_type=RSA2"));
        assertTrue(order.contains("timestamp=" + java.net.URLEncoder.encode(params.get("timestamp"), "UTF-8")));

        String sign = OrderInfoUtil.getSign(params, privateKey, true);
        assertTrue(sign.startsWith("sign="));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        // The expected text is written in sorted key order with raw, unencoded values, the same
        // form getSign signs.
        verifier.update(("app_id=app&biz_content=" + params.get("biz_content") + "&charset=utf-8"
                + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + params.get("timestamp")
                + "&version=1.0").getBytes("UTF-8"));
        // substring(5) drops "sign="; URL-decoding and then Base64-decoding give back the raw
        // signature bytes.
        assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), Base64.DEFAULT)));

        Signature sha1 = Signature.getInstance("SHA1withRSA");
        sha1.initVerify(keys.getPublic());
        sha1.update("a=1&b=2".getBytes("UTF-8"));
        Map<String, String> pairs = new java.util.HashMap<String, String>();
        pairs.put("b", "2");
        // Inserted as b then a; getSign must sort them so the signed text is "a=1&b=2".
        pairs.put("a", "1");
        String sign1 = OrderInfoUtil.getSign(pairs, privateKey, false);
        assertTrue(sha1.verify(Base64.decode(URLDecoder.decode(sign1.substring(5), "UTF-8"), Base64.DEFAULT)));

        // A string that is not Base64 PKCS#8 key data fails in getSign and leaves only the prefix.
        assertEquals("sign=", OrderInfoUtil.getSign(params, "YOUR_RSA2_PRIVATE_KEY", true));
    }
}
