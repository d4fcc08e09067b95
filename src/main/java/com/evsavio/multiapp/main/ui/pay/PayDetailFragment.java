/*
 * Shows a two-option purchase screen and runs an Alipay payment for the chosen option. onAttach
 * builds both order items, taking prices from remote config where present, and hands them to the
 * adapter. initViews binds that adapter to the list, and refreshPrices copies the selected item
 * into the detail and amount text. Tapping submit signs the order and calls the SDK on a worker
 * thread, and the result comes back through the handler. Every exit path goes through
 * finishWithResult, which hands the app position back to the caller with OK or CANCELED.
 */
package com.evsavio.multiapp.main.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evsavio.multiapp.R;
import com.evsavio.multiapp.util.CommonUtil;
import com.evsavio.multiapp.main.ui.widget.ActionBar;
import com.evsavio.multiapp.main.ui.widget.AtMostListView;
import com.evsavio.multiapp.alipay.util.OrderInfoUtil;
import com.evsavio.multiapp.alipay.util.PayResult;
import com.evsavio.multiapp.prefs.AppPrefs;
import com.evsavio.multiapp.config.AppConfig;
import com.evsavio.multiapp.main.data.model.OrderItem;

import java.util.ArrayList;
import java.util.Map;

public class PayDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = PayDetailFragment.class.getSimpleName();

    private Context appContext;
    private Activity activity;

    /**
     * Position passed in by the launching activity, or -1 when the extra is absent; it is returned
     * unchanged in the result so the caller can tell which entry this purchase was for.
     */
    private int appPos;

    private TextView orderDetailsView;
    private TextView orderPayableView;
    private AtMostListView orderListView;

    private OrderListAdapter adapter;

    // 接收支付线程返回的结果
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // msg.obj is the raw map returned by payV2 in startPay, and what == 1 is the only
                // code ever sent.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // resultStatus 为“9000”表示支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    CommonUtil.showToast(appContext, "支付成功");
                    // 实付 59.9 元的订单开通超级VIP
                    if (adapter.getSelectedItem().payable == 59.9) {
                        // The flag is set only when the selected item's payable is exactly 59.9,
                        // the default for the all-apps option; any other successful purchase just
                        // finishes.
                        AppPrefs.putBoolean(appContext, "super_vip", true);
                    }
                    // Success closes the screen with RESULT_OK, while failure leaves it open so
                    // the user can try again.
                    finishWithResult(true);
                } else {
                    CommonUtil.showToast(appContext, "支付失败");
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        this.activity = activity;

        Intent intent = activity.getIntent();
        appPos = intent.getIntExtra("extra_app_pos", -1);

        adapter = new OrderListAdapter(appContext);
        ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
        double payableOne = 19.9;
        // Defaults before config are priceOne = 19.9 + 30.0 = 49.9 and priceAll = 100.0 + 59.9 =
        // 159.9; prices are list prices and payables are the amounts shown as due. priceOne comes
        // from the default payableOne, not from a configured one.
        double priceOne = payableOne + 30.0, payableAll = 59.9, priceAll = 100.0 + payableAll;

        // Each key overrides its default only when non-empty; a value that fails to parse throws
        // out of the block, so that key and every later one keep their defaults.
        try {
            String priceOneStr = AppConfig.getString(appContext, "price_one_app");
            if (!TextUtils.isEmpty(priceOneStr)) {
                priceOne = Double.valueOf(priceOneStr);
            }
            String payableOneStr = AppConfig.getString(appContext, "payable_one_app");
            if (!TextUtils.isEmpty(payableOneStr)) {
                payableOne = Double.valueOf(payableOneStr);
            }
            String priceAllStr = AppConfig.getString(appContext, "price_all_app");
            if (!TextUtils.isEmpty(priceAllStr)) {
                priceAll = Double.valueOf(priceAllStr);
            }
            String payableAllStr = AppConfig.getString(appContext, "payable_all_app");
            if (!TextUtils.isEmpty(payableAllStr)) {
                payableAll = Double.valueOf(payableAllStr);
            }
        } catch (Exception e) {
        }

        // Position 0 is the single-app option and position 1 the all-apps one; onItemClick passes
        // these same positions to the adapter.
        orderItems.add(new OrderItem("单个激活",
                String.format("激活 [%s] 多开，永久使用", intent.getStringExtra("extra_app_name")), priceOne,
                payableOne, true, false));
        orderItems.add(new OrderItem("超级VIP", String.format("不限APP，随时激活，永久使用", intent.getStringExtra("extra_app_name")),
                priceAll, payableAll, false, true));
        adapter.setItems(orderItems);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_detail, container, false);
        initViews(view);
        // retained marks that the views exist; if the base class already flagged the fragment as
        // started, markStarted is replayed now that the views are ready.
        retained = true;
        if (started) {
            markStarted();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base call so markStarted no longer treats the views as present once
        // they are being torn down.
        retained = false;
        super.onDestroyView();
    }

    @Override
    public void markStarted() {
        super.markStarted();
        if (retained) {
        }
    }

    /**
     * Relies on the adapter built in onAttach, which runs before onCreateView calls this.
     */
    private void initViews(View view) {
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
        orderDetailsView = (TextView) view.findViewById(R.id.order_details);
        orderPayableView = (TextView) view.findViewById(R.id.order_payable);
        orderListView = (AtMostListView) view.findViewById(R.id.list_order);
        orderListView.setAdapter(adapter);
        orderListView.setOnItemClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        // Fills the summary from the adapter's current selection so the first render matches the
        // selected row.
        refreshPrices();
    }

    /**
     * Assumes getSelectedItem returns an item; notifyDataSetChanged redraws the rows so they
     * reflect the current selection.
     */
    private void refreshPrices() {
        OrderItem selectedItem = adapter.getSelectedItem();
        orderDetailsView.setText(selectedItem.description);
        orderPayableView.setText(String.format("%s元", CommonUtil.formatAmount(selectedItem.payable)));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            // Only the submit button is routed here; the back arrow has its own listener.
            case R.id.btn_submit:
                startPay();
                break;
            }
        }
    }

    /**
     * Builds the order parameters from the selected item, appends '&' and a signature computed
     * over the same map, then hands the whole string to the SDK.
     */
    private void startPay() {
        Map<String,String> params = OrderInfoUtil.buildOrderParamMap("YOUR_ALIPAY_APP_ID", true, adapter.getSelectedItem());
        final String orderInfo = OrderInfoUtil.buildOrderParam(params)
                +
                "&"
                +
                OrderInfoUtil.getSign(params, "YOUR_RSA2_PRIVATE_KEY",
                        true);

        // payV2 blocks until the Alipay flow finishes, so it runs off the UI thread; the true
        // argument lets the SDK show its own loading UI.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // what = 1 is the code the handler matches, and the whole result map travels as
                // obj.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public boolean handleBackPressed() {
        // Back always counts as a cancel; returning true tells the host the press was consumed.
        finishWithResult(false);
        return true;
    }

    private void finishWithResult(boolean success) {
        Intent data = new Intent();
        data.putExtra("extra_app_pos", appPos);
        activity.setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        activity.finish();
        // Called after finish so the exit uses a slide to the right instead of the default
        // animation.
        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection must change before refreshPrices, which reads it back.
        adapter.selectItem(position);
        refreshPrices();
    }
}
