/*
 * Shows the payment choice dialog: a title, goods name, formatted price and a grid of pay way
 * buttons with optional discount labels. It reports the user's pick through OnSelectResult.
 * showSelectUi stores the amount, ways, discounts and callback, then shows the dialog; onCreate
 * reads those fields, so they must be set before the first show. Icons and names come from static
 * maps of resource names resolved through Res. Picking an item reports that way and closing
 * reports null; either way the dialog then dismisses itself.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayWayDialog extends Dialog implements View.OnClickListener, ISelectPayWay {
    private OnSelectResult selectResult;
    private int amount;
    private String goodsName;
    private List<PayWay> payWays;
    private Res res;
    private Map<PayWay, String> discountMsgs;
    /**
     * Every PayWay that can be shown needs an entry here and in payWayNames, because the view
     * holder looks up both.
     */
    private static final Map<PayWay, String> payWayIcons = new HashMap<PayWay, String>() {
        {
            put(PayWay.ALI_PAY, Rm.drawable.ali_pay);
            put(PayWay.SHORT_TERM_PAY, Rm.drawable.short_term_pay);
            put(PayWay.WE_CHAT_PAY, Rm.drawable.we_chat_pay);
            put(PayWay.UNION_PAY, Rm.drawable.union_pay);
            put(PayWay.QQ_PAY, Rm.drawable.qq_pay);
            put(PayWay.JD_PAY, Rm.drawable.jd_pay);
            put(PayWay.BAZAAR, Rm.drawable.bazaar_pay);
            put(PayWay.GOOGLE_PAY, Rm.drawable.google_pay);
        }
    };
    private static final Map<PayWay, String> payWayNames = new HashMap<PayWay, String>() {
        {
            put(PayWay.ALI_PAY, Rm.string.ali_pay);
            put(PayWay.SHORT_TERM_PAY, Rm.string.short_term_name);
            put(PayWay.WE_CHAT_PAY, Rm.string.we_chat_pay);
            put(PayWay.UNION_PAY, Rm.string.union_pay);
            put(PayWay.QQ_PAY, Rm.string.qq_pay);
            put(PayWay.JD_PAY, Rm.string.jd_pay);
            put(PayWay.BAZAAR, Rm.string.bazaar_pay);
            put(PayWay.GOOGLE_PAY, Rm.string.google_pay);
        }
    };

    PayWayDialog(Context context) {
        super(context, Res.getInstance(context.getApplicationContext())
                .getStyle(Rm.style.ChoiceDialog));
    }

    /**
     * These helpers use res, which onCreate assigns, so they only work once the dialog has been
     * created.
     */
    private View findViewByName(String name) {
        return findViewById(res.getId(name));
    }

    private int getLayoutId(String name) {
        return res.getLayout(name);
    }

    // Resolves a string resource by name, falling back to the name itself
    private String getText(String id) {
        int str = res.getString(id);
        return str > 0 ? getContext().getString(str) : id;
    }

    private int getIdRes(String id) {
        return res.getId(id);
    }

    private int getDrawableId(PayWay way) {
        return res.getDrawable(payWayIcons.get(way));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // res is assigned first because every view and string lookup below goes through it.
        res = Res.getInstance(getContext().getApplicationContext());
        setContentView(getLayoutId(Rm.layout.dialog_default_choice));
        ImageView closeButton = (ImageView) findViewByName(Rm.id.close_btn);
        TextView title = (TextView) findViewByName(Rm.id.pay_title);
        TextView price = (TextView) findViewByName(Rm.id.price);
        TextView goods = (TextView) findViewByName(Rm.id.goods);
        GridView choicesContainer = (GridView) findViewByName(Rm.id.choices_container);
        ViewGroup root = (ViewGroup) findViewByName(Rm.id.root_container);
        closeButton.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        price.setTextColor(0xFFFF00FF);
        goods.setTextColor(0xFFFF00FF);

        Window window;
        // When shown through showSelectUi, wayCount is at least 1, so the division below has a
        // non-zero divisor.
        int wayCount = payWays.size();
        if ((window = getWindow()) != null) {
            window.setGravity(Gravity.CENTER);
            int orientation = getContext().getResources().getConfiguration().orientation;
            WindowManager.LayoutParams p = window.getAttributes();
            // Horizontal padding in dp shrinks as ways increase, widening the dialog. Landscape
            // uses 200 for one way, 180 for two and 100 for three or more. Portrait uses 80
            // divided by the count, e.g. 40 for two and 26 for three after integer division.
            int landScapeW = wayCount >= 3 ? 100 : wayCount == 2 ? 180 : 200;
            int portraitW = 80 / wayCount;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.getDecorView().setPadding(Utils.dp2px(getContext(), landScapeW), 0,
                        Utils.dp2px(getContext(), landScapeW), 0);
            } else {
                window.getDecorView().setPadding(Utils.dp2px(getContext(), portraitW), 0,
                        Utils.dp2px(getContext(), portraitW), 0);
            }
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(p);
        }
        // With fewer than three ways, each way gets its own column so they fill one row; with
        // three or more, the layout's column setting is kept.
        if (wayCount < 3) {
            choicesContainer.setNumColumns(wayCount);
            choicesContainer.requestLayout();
        }
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // The root is 275 dp tall for more than three ways and 275 × 0.7 = 192.5 dp otherwise,
        // converted through Utils.dp2px.
        layoutParams.height = Utils.dp2px(getContext(),
                275 * (wayCount > 3 ? 1.00f : 0.7f));
        root.setLayoutParams(layoutParams);

        title.setText(getText(Rm.string.dialog_title));
        String factor = getText(Rm.string.currency_factor);
        // The currency factor divides the amount for display, and 100 is used if the resource text
        // is not a number. Example: amount 850 with factor 100 passes 8.5 to the price format.
        Float f = 100f;
        try {
            f = Float.parseFloat(factor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String msg = getText(Rm.string.dialog_good_label);
        // Both labels are format strings that are logged and then rendered as HTML.
        goods.setText(Html.fromHtml(logText(String.format(msg, goodsName))));
        String fms = getText(Rm.string.dialog_price_fmt);
        String p = String.format(Locale.CHINA, fms, amount / f);
        msg = getText(Rm.string.dialog_price_label);
        price.setText(Html.fromHtml(logText(String.format(msg, p))));
        choicesContainer
                .setAdapter(new PayWayAdapter(getContext(), payWays, discountMsgs));
        choicesContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen way is reported before the dialog dismisses.
                selectResult.startPay(payWays.get(position));
                dismiss();
            }
        });
    }

    private String logText(String log) {
        Logger.debug(log);
        return log;
    }

    @Override
    public void showSelectUi(
            Activity context,
            int amount,
            String subject,
            List<PayWay> payWays,
            Map<PayWay, String> discountMsg,
            OnSelectResult selectResult) {
        // An empty list reports null at once, which PayProcessor treats as a close, and nothing is
        // shown.
        if (payWays.size() < 1) {
            selectResult.startPay(null);
            return;
        }
        this.amount = amount;
        this.goodsName = subject;
        this.payWays = payWays;
        this.discountMsgs = discountMsg;
        this.selectResult = selectResult;
        // Dialog runs onCreate only on the first show of an instance, so a reused dialog keeps the
        // layout and adapter built from the data given on that first show.
        show();
    }

    @Override
    public void onClick(View v) {
        // Besides picking a way, the close button is the only exit, since onCreate disables back
        // and outside-touch cancel. It reports null.
        selectResult.startPay(null);
        this.dismiss();
    }

    /**
     * Binds the name and icon for one grid cell when constructed; getView builds a new holder on
     * every call.
     */
    private class PayWayViewHolder {
        PayWay payWay;
        ImageView icon;
        TextView msg;
        TextView discount;
        ImageView discountBg;

        PayWayViewHolder(PayWay payWay, View v) {
            this.payWay = payWay;
            this.icon = v.findViewById(getIdRes(Rm.id.img_btn));
            this.msg = v.findViewById(getIdRes(Rm.id.pay_way_name));
            this.discount = v.findViewById(getIdRes(Rm.id.discount));
            this.discountBg = v.findViewById(getIdRes(Rm.id.discount_bg));
            this.msg.setText(getText(payWayNames.get(payWay)));
            this.icon.setImageResource(getDrawableId(payWay));
        }
    }

    private class PayWayAdapter extends BaseAdapter {
        private List<PayWay> payWays;
        private Map<PayWay, String> discounts;
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return payWays == null ? 0 : payWays.size();
        }

        @Override
        public Object getItem(int position) {
            return getPayWay(position);
        }

        public PayWay getPayWay(int position) {
            return payWays == null ? null : payWays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        PayWayAdapter(Context context, List<PayWay> payWays,
                      Map<PayWay, String> discounts) {
            this.payWays = payWays;
            this.discounts = discounts;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is rebound in full, so an old discount label is cleared or replaced
            // below.
            if (convertView == null) {
                convertView = inflater.inflate(getLayoutId(Rm.layout.choice_item),
                        parent, false);
            }
            PayWay payWay = getPayWay(position);
            PayWayViewHolder vh = new PayWayViewHolder(payWay, convertView);
            // Ways with no discount entry get null here, and both the label and its background are
            // hidden.
            String discount = discounts.get(payWay);
            if (TextUtils.isEmpty(discount)) {
                vh.discount.setVisibility(View.GONE);
                vh.discountBg.setVisibility(View.GONE);
            } else {
                vh.discount.setVisibility(View.VISIBLE);
                vh.discountBg.setVisibility(View.VISIBLE);
                vh.discount.setText(discount);
            }

            return convertView;
        }
    }
}
