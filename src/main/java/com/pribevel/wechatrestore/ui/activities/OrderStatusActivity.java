/*
 * Reads name, price and payorderno from the extras that NavigateUtil.goOrderStatusActivity puts
 * and shows a placeholder status. It then asks HttpManager.orderStatus on a background thread and
 * posts the resulting text back on the UI thread. A missing price extra shows as 0.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayStateEnum;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;

/**
 * Shows an order's name, price and its status from the backend.
 */
public class OrderStatusActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);
        setTitle("订单状态");
        ((TextView) findViewById(R.id.tvName)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tvPrice)).setText("￥" + getIntent().getFloatExtra("price", 0));
        TextView tvStatus = findViewById(R.id.tvStatus);
        tvStatus.setText("正在查询订单状态...");
        // A missing extra is passed on as null.
        String payorderno = getIntent().getStringExtra("payorderno");
        AppExecutors.runOnMulti(() -> {
            DataResponse<OrderStatusData> response = HttpManager.orderStatus(payorderno);
            // Success shows the state's label, for example paystate 1 gives the paid text and an
            // unlisted 7 the unknown-state text. A failed response shows the backend's message
            // instead.
            runOnUiThread(() -> tvStatus.setText(response.isOk() ? PayStateEnum.getDesc(response.getData().getPaystate()) : response.getMessage()));
        });
    }
}
