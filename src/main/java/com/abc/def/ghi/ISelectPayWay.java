package com.abc.def.ghi;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * The pay-way picker. Way types are the numbers the pay server sends as mType and takes back as pay_type.
 */
public interface ISelectPayWay {

    void showSelectUi(Activity activity, int amount, String subject, List<PayWay> payWays,
                      Map<PayWay, String> discountMsgs, OnSelectResult result);

    interface OnSelectResult {
        /** The chosen way, or null when the picker was closed. */
        void startPay(PayWay way);
    }

    enum PayWay {
        ALI_PAY(1), WE_CHAT_PAY(2), UNION_PAY(3), QQ_PAY(4), JD_PAY(5), SHORT_TERM_PAY(6), BAZAAR(7), GOOGLE_PAY(8);

        private final int type;

        PayWay(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static PayWay get(int type) {
            for (PayWay way : values()) {
                if (way.type == type) {
                    return way;
                }
            }
            return null;
        }
    }
}
