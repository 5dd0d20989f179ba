/* Stand-in for the iAppPay SDK (a billing service not served by any registry): the cashier always answers unpaid. */
package com.iapppay.sdk.main;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Builds the order's trans data, "transdata=&lt;json&gt;&amp;sign=&lt;base64 RSA signature&gt;&amp;signtype=RSA",
 * signed with the given private key (PKCS#8, base64); a pay result's sign value has the same form and
 * checkPayResult verifies it with the public key (X.509, base64).
 */
public class IAppPayOrderUtils {
    private static final String ALGORITHM = "SHA256withRSA";
    private final JSONObject order = new JSONObject();

    public void setAppid(String appid) {
        put("appid", appid);
    }

    public void setWaresid(Integer waresid) {
        put("waresid", waresid);
    }

    public void setWaresname(String waresname) {
        put("waresname", waresname);
    }

    public void setCporderid(String cporderid) {
        put("cporderid", cporderid);
    }

    public void setAppuserid(String appuserid) {
        put("appuserid", appuserid);
    }

    public void setPrice(double price) {
        put("price", price);
    }

    public void setNotifyurl(String notifyurl) {
        put("notifyurl", notifyurl);
    }

    /** The signed trans data; the sign is empty when the key can't sign. */
    public String getTransdata(String privateKey) {
        String data = order.toString();
        String sign = "";
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(data.getBytes("UTF-8"));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            return "transdata=" + URLEncoder.encode(data, "UTF-8") + "&sign=" + URLEncoder.encode(sign, "UTF-8")
                    + "&signtype=RSA";
        } catch (Exception e) {
            return "transdata=" + data + "&sign=" + sign + "&signtype=RSA";
        }
    }

    public static boolean checkPayResult(String signValue, String publicKey) {
        if (signValue == null || publicKey == null) {
            return false;
        }
        try {
            String data = null;
            String sign = null;
            for (String pair : signValue.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (pair.startsWith("transdata=")) data = value;
                else if (pair.startsWith("sign=")) sign = value;
            }
            if (data == null || sign == null || sign.isEmpty()) {
                return false;
            }
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(data.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private void put(String key, Object value) {
        try {
            order.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
