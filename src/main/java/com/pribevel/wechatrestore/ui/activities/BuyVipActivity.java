/*
 * Lets the user pick a membership product for the product type passed in the intent, enter a
 * contact, and pay through either the Alipay SDK or the WeChat OpenSDK, then polls the server
 * until the order is paid, closed or the polling gives up. Network calls run on
 * AppExecutors.runOnMulti worker threads and report back through postUIMessage, whose codes
 * processUIMessage handles on the UI thread by hiding the loading dialog, showing toasts,
 * navigating or finishing. The blocking Alipay result and the EventBus WxPayResultEvent both lead
 * into getOrderStatus. A notice line cycles through recovery history fetched in onStart,
 * rescheduling itself every five seconds.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cylanor.myword.base.App;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.constants.SysConfigEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.PayResult;
import com.pribevel.wechatrestore.http.response.PayStateEnum;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.http.response.WxPayAppOrderResult;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.VipListAdapter;
import com.pribevel.wechatrestore.ui.beans.WxPayExtraData;
import com.pribevel.wechatrestore.ui.beans.WxPayResultEvent;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.DialogUtils;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyVipActivity extends BaseActivity {
    public static final String ERROR_TOKEN_EXPIRED = "1000";// token过期
    /**
     * Message what codes posted from worker threads and dispatched in processUIMessage; each of
     * these ten values is distinct, which is all the switch relies on.
     */
    private static final int MSG_LOAD_VIP_COMPLETE = 37;
    private static final int MSG_PAY_STOP_GET_PAY_INFO = 590;
    private static final int MSG_PAY_FAILED = 710;
    private static final int MSG_LOCAL_PAY_ERROR = 430;
    private static final int MSG_GO_PAY_STATE_ACTIVITY = 387;
    private static final int MSG_GET_ORDER_STATUS = 1111;
    private static final int MSG_GET_RECOVERHISTORY_SUCCESS = 555;
    private static final int MSG_PAY_SUCCESS = 9000;
    private static final int MSG_PAY_CLOSED = 10000;
    private static final int MSG_GET_ORDER_STATUS_TIMEOUT = 123456;

    private EditText etContactPhone;
    private TextView tvPrice;
    private TextView tvbtnPay;
    private RecyclerView rvVipList;
    private TextView tvNotice;
    private ImageView ivAlipayCheckbox;
    private ImageView ivWxPayCheckbox;


    /**
     * Set by the adapter listener and kept across list reloads, so the reload in onStart
     * re-selects the user's choice instead of jumping back to the first item.
     */
    private ProductData   selectedProduct;
    private VipListAdapter vipListAdapter;
    /**
     * Starts empty so updateNotice returns early until the first successful history load; the
     * worker thread replaces the whole list rather than adding to it.
     */
    private List<RecoverHistoryData> historyData = new ArrayList<>();
    /**
     * Grows by one per displayed notice and is reduced modulo the list size when used, so it wraps
     * around the history.
     */
    private int noticeIndex = 0;
    /**
     * One final instance, so uiHandler.removeCallbacks in updateNotice can find and drop the
     * pending post.
     */
    private final Runnable noticeRunnable = () -> updateNotice();
    private int        producttypeno = ProductTypeEnum.UNKOWN.getTypeno();

    /**
     * The initial ALIPAY value is overwritten by showHidePayButton at the end of initView.
     */
    private PayEnum payEnum = PayEnum.ALIPAY;

    @Override
    protected void initView() {
        super.initView();
        // Registration is needed to receive WxPayResultEvent in onWxPayResult and is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        String title = getIntent().getStringExtra("title");
        setToolbarTitle(TextUtils.isEmpty(title) ? "购买会员" : title)
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        etContactPhone = findViewById(R.id.etContactPhone);
        tvbtnPay = findViewById(R.id.tvbtnPay);
        rvVipList = findViewById(R.id.rvVipList);
        tvPrice = findViewById(R.id.tvPrice);
        tvNotice = findViewById(R.id.tvNotice);
        ivAlipayCheckbox = findViewById(R.id.ivAlipayCheckbox);
        ivWxPayCheckbox = findViewById(R.id.ivWxPayCheckbox);
        btn_alipay = findViewById(R.id.flAlipay);
        btn_wxpay = findViewById(R.id.flWxPay);
        paySpliter = findViewById(R.id.paySpliter);
        vipListAdapter = new VipListAdapter();
        // Every selection change updates both the remembered product and the price label,
        // formatted as the yuan sign followed by the current price.
        vipListAdapter.setOnVipSelectChangedListener(new VipListAdapter.OnVipSelectChangedListener() {
            @Override
            public void onVipSelectedChanged(ProductData item) {
                selectedProduct = item;
                tvPrice.setText("￥" + item.getCurrentprice());
            }
        });

        rvVipList.setLayoutManager(new LinearLayoutManager(this));
        rvVipList.setAdapter(vipListAdapter);
        tvbtnPay.setOnClickListener((v) -> {
            onPayClick();
        });

        producttypeno = getIntent().getIntExtra("producttypeno", ProductTypeEnum.UNKOWN.getTypeno());
        // finish() only schedules the activity to close, so the rest of initView still runs when
        // the intent carries no product type.
        if (producttypeno == ProductTypeEnum.UNKOWN.getTypeno())
            finish();

        findViewById(R.id.vbtnAliPay).setOnClickListener(v -> changePayType(PayEnum.ALIPAY));
        findViewById(R.id.vbtnWxPay).setOnClickListener(v -> changePayType(PayEnum.WEIXINPAY));

        // Must run after the view lookups above because it toggles btn_alipay, btn_wxpay and
        // paySpliter.
        showHidePayButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, including on return from a payment app, so
        // the product list and notices are refreshed each time.
        loadViplist();
        getRecoverHistory();
    }

    @Override
    protected void onDestroy() {
        shouldGetOrderStatus.set(false);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy_vip;
    }

    public void loadViplist() {
        DialogUtils.showLoading(this, "正在加载会员信息...", false);
        // The product request runs off the UI thread; its DataResponse travels as msg.obj to the
        // MSG_LOAD_VIP_COMPLETE case.
        AppExecutors.runOnMulti(() -> {
            postUIMessage(MSG_LOAD_VIP_COMPLETE, 0, 0, HttpManager.getProducts(producttypeno));
        });
    }

    @Override
    public void processUIMessage(Message msg) {
        super.processUIMessage(msg);
        switch (msg.what) {
            case MSG_LOAD_VIP_COMPLETE: {// 加载会员列表完成
                // The unchecked cast holds because only loadViplist posts this code.
                DataResponse<List<ProductData>> result = (DataResponse<List<ProductData>>) msg.obj;
                if (result.isOk()) {
                    vipListAdapter.setList(result.getData());
                    // 设置选中的项目
                    if (result.getData().size() > 0) {
                        // An empty product list selects nothing and leaves the price label
                        // unchanged.
                        if (selectedProduct != null) {
                            vipListAdapter.selectItem(selectedProduct);
                            tvPrice.setText("￥" + selectedProduct.getCurrentprice());
                        } else {

                            vipListAdapter.selectItem(0);
                            tvPrice.setText("￥" + result.getData().get(0).getCurrentprice());
                        }
                    }
                } else {
                    showToast(result.getMessage());
                }
                DialogUtils.hideLoading();
            }
            break;
            case MSG_PAY_STOP_GET_PAY_INFO:// 止于获取支付信息
                DialogUtils.hideLoading();
                break;
            case MSG_PAY_FAILED:// 平台支付失败
                DialogUtils.hideLoading();
                // String.valueOf turns a null obj into the text "null" instead of throwing.
                String resultInfo = String.valueOf(msg.obj);
                showToast(resultInfo);
                break;
            case MSG_LOCAL_PAY_ERROR:// 本地支付出错
                String errorInfo = String.valueOf(msg.obj);
                DialogUtils.hideLoading();
                showToast(errorInfo);
                break;
            case MSG_GET_RECOVERHISTORY_SUCCESS:// 数据恢复历史
                updateNotice();
                break;

            // Reached from alipay() on its worker thread; getOrderStatus starts its own worker, so
            // the UI thread only hands over the order number.
            case MSG_GET_ORDER_STATUS: {
                String payOrderNo = (String) msg.obj;
                getOrderStatus(payOrderNo);
            }
            break;
            case MSG_GO_PAY_STATE_ACTIVITY: {
                // Expects a Bundle carrying "name", "price" and "payorderno" before opening the
                // order status screen.
                Bundle bundle = msg.getData();
                String title = bundle.getString("name");
                float price = bundle.getFloat("price");
                String payorderno = bundle.getString("payorderno");
                NavigateUtil.goOrderStatusActivity(
                        App.getContext(),
                        title,
                        price,
                        payorderno);
                finish();
            }
            break;
            // A paid order closes this screen; the user product cache is refreshed separately by
            // the polling thread.
            case MSG_PAY_SUCCESS:
                DialogUtils.hideLoading();
                showToast("购买成功");
                finish();
                break;

            case MSG_PAY_CLOSED:
                DialogUtils.hideLoading();
                showToast("订单已关闭，请重新支付。");
                break;

            case MSG_GET_ORDER_STATUS_TIMEOUT:
                DialogUtils.hideLoading();
                showToast("获取订单状态超时，如果已支付，请关闭软件重新打开即可。");
                break;
        }

    }

    /**
     * @return : true 安装了支付
     * 检查是否存在指定包名的App
     */
    public boolean isAlipayInstall() {
        return PublicUtil.checkApkExist("com.eg.android.AlipayGphone");
    }

    public boolean isWxInstall() {
        return PublicUtil.checkApkExist("com.tencent.mm");
    }

    View btn_alipay , btn_wxpay, paySpliter;

    /**
     * Decides which payment methods to offer. Alipay shows unless disabled in config; WeChat needs
     * a configured WX_APPID and then shows either when Alipay is hidden or when the WeChat app is
     * installed and the Alipay app is not. Example: Alipay enabled, app id set, both apps
     * installed gives Alipay only; only WeChat installed gives both, with the splitter.
     */
    void showHidePayButton() {
        // Both buttons start hidden so only the computed ones become visible.
        btn_alipay.setVisibility(View.GONE);
        btn_wxpay.setVisibility(View.GONE);

        boolean disable_alipay = CacheUtil.getConfigBoolean(SysConfigEnum.DISABLE_ALIPAY);
        boolean hide_wxpay = TextUtils.isEmpty(CacheUtil.getConfig(SysConfigEnum.WX_APPID));

        boolean show_alipay = !disable_alipay;
        if (show_alipay) {
            btn_alipay.setVisibility(View.VISIBLE);
        }

        boolean show_wxpay = !hide_wxpay && (!show_alipay || (isWxInstall() && !isAlipayInstall()));//没有配置WxAppId的不可用或有支付宝时不可用
        if (show_wxpay) {
            btn_wxpay.setVisibility(View.VISIBLE);
        }
        if (show_alipay && show_wxpay) {
            paySpliter.setVisibility(View.VISIBLE);
        } else {
            paySpliter.setVisibility(View.GONE);
        }

        // The default method is Alipay when shown, otherwise WeChat, even in the case where
        // neither button is visible.
        if (show_alipay) {
            changePayType(PayEnum.ALIPAY);
        } else {
            changePayType(PayEnum.WEIXINPAY);
        }
    }

    /**
     * Only records the method and swaps the two checkbox images; it does not check whether that
     * method's button is visible.
     */
    void changePayType(PayEnum paytype) {
        payEnum = paytype;
        if (payEnum == PayEnum.ALIPAY) {
            ivAlipayCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
            ivWxPayCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_unchecked));
        } else {
            ivWxPayCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
            ivAlipayCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_unchecked));
        }
    }

    /**
     * Validates the contact first, then the selected product, and only then shows the loading
     * dialog and starts the payment request on a worker thread.
     */
    public void onPayClick() {
        final String contactPhone = etContactPhone.getText().toString().trim();
        if (TextUtils.isEmpty(contactPhone)) {
            showToast("请填写联系方式。");
            return;
        }

        // Reads the selection from the adapter rather than the selectedProduct field.
        ProductData product = vipListAdapter.getSelectedItem();
        if (product == null) {
            showToast("请您选择其中一项进行支付.");
            return;
        }
        // 开始获取支付参数
        onPayStartGetPayInfo();
        AppExecutors.runOnMulti(() -> {
            // The request sends the product SKU, the contact, the chosen method and the
            // installed-apps text from getPaydesc.
            DataResponse<PayData> payDataDataResponse = HttpManager.pay(product.getProductSku(), contactPhone, payEnum, getPaydesc());
            if (!payDataDataResponse.isOk()) {
                // Posts two messages: the first hides the dialog, the second hides it again and
                // shows the server message.
                onPayStopGetPayInfo();
                postUIMessage(MSG_PAY_FAILED, 0, 0, payDataDataResponse.getMessage());
            } else {
                if (payEnum == PayEnum.ALIPAY) {
                    // alipay() runs on this same worker thread because payV2 blocks; the loading
                    // dialog stays up until a later status message hides it.
                    alipay(product, payDataDataResponse);
                    return;
                }
                if (payEnum == PayEnum.WEIXINPAY) {
                    wxPay(product, payDataDataResponse);
                    return;
                } else {
                    // Any method other than the two handled above just hides the loading dialog.
                    onPayStopGetPayInfo();
                }
            }
        });
    }

    // 在后台线程中调用，payV2 会阻塞直到支付结束
    private void alipay(ProductData product, DataResponse<PayData> payDataDataResponse) {
        final String payorderno = payDataDataResponse.getData().getPayorderno();
        final String payOrderData = payDataDataResponse.getData().getPayorder();
        PayTask alipay = new PayTask(BuyVipActivity.this);
        Map<String, String> result = alipay.payV2(payOrderData, true);

        PayResult payResult = new PayResult(result);
        // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
        payResult.getResult();// 同步返回需要验证的信息
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        // 判断resultStatus 为非9000则代表可能支付失败
        if (TextUtils.equals(resultStatus, "9000")) {
            postUIMessage(MSG_GET_ORDER_STATUS, 0, 0, payorderno);
        } else {
            if (TextUtils.equals(resultStatus, "6001")) {
                onPayError("", "用户取消");
            } else if (TextUtils.equals(resultStatus, "6002")) {
                onPayError("", "网络错误");
            } else {
                postUIMessage(MSG_GET_ORDER_STATUS, 0, 0, payorderno);
            }
        }
    }


    /**
     * Builds a PayReq from the server's JSON order and hands it to the WeChat app; the payment
     * result does not return here but arrives later as a WxPayResultEvent.
     */
    private void wxPay(ProductData product, DataResponse<PayData> payDataDataResponse) {
        Gson gson = new Gson();
        WxPayAppOrderResult wxod = gson.fromJson(payDataDataResponse.getData().getPayorder(), WxPayAppOrderResult.class);
        // The API object is created with the app id from config, while request.appId comes from
        // the server order.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, CacheUtil.getConfig(SysConfigEnum.WX_APPID));
        PayReq request = new PayReq();
        request.appId = wxod.getAppId();
        request.partnerId = wxod.getPartnerId();
        request.prepayId = wxod.getPrepayId();
        request.packageValue = wxod.getPackageValue();
        request.nonceStr = wxod.getNonceStr();
        request.timeStamp = wxod.getTimeStamp();
        request.sign = wxod.getSign();
        // The extra data carries the order number, product name and price so onWxPayResult can
        // poll for the same order.
        request.extData = new Gson().toJson(new WxPayExtraData(payDataDataResponse.getData().getPayorderno(), product.getName(), product.getCurrentprice()));

        request.checkArgs();
        // A false return from sendReq is shown as a failure; on success the loading dialog stays
        // until the result event or polling hides it.
        if (!wxApi.sendReq(request)) {
            postUIMessage(MSG_PAY_FAILED, 0, 0, "支付失败");
        }
    }

    // 开始获取支付参数
    public void onPayStartGetPayInfo() {
        DialogUtils.showLoading(this, "正在支付，请稍候...", false);
    }

    // 获取支付参数完成
    public void onPayStopGetPayInfo() {
        // Posting instead of touching the dialog directly lets worker threads call this.
        postUIMessage(MSG_PAY_STOP_GET_PAY_INFO);
    }

    public void onPayError(String errorCode, String desc) {
        // Only desc reaches the toast.
        postUIMessage(MSG_LOCAL_PAY_ERROR, 0, 0, desc);
    }

    /**
     * Replaces the cached user products only on an ok response; a failure leaves the cache as it
     * was.
     */
    public void getUserProducts() {
        DataResponse<List<UserProduct>> response = HttpManager.getUserProducts();
        if (response.isOk()) {
            CacheUtil.setUserProducts(response.getData());
        }
    }

    /**
     * Reports which payment apps are installed. Example: Alipay present and WeChat absent gives "有
     * 支付宝；无 微信。".
     */
    private String getPaydesc() {
        StringBuffer payDesc = new StringBuffer();
        if (PublicUtil.checkApkExist("com.eg.android.AlipayGphone")) {
            payDesc.append("有 支付宝；");
        } else {
            payDesc.append("无 支付宝；");
        }
        if (PublicUtil.checkApkExist("com.tencent.mm")) {
            payDesc.append("有 微信。");
        } else {
            payDesc.append("无 微信。");
        }
        return payDesc.toString();
    }

    public void getRecoverHistory() {
        // A failed response leaves the previous list and triggers no notice update.
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<RecoverHistoryData>> response = HttpManager.getRecoveryHistory();
            if (response.isOk()) {
                historyData = response.getData();
                postUIMessage(MSG_GET_RECOVERHISTORY_SUCCESS);
            }
        });
    }

    /**
     * Shows one history entry with a rough age. Example: 90,000,000 ms ago gives day 1 and "1天前";
     * 5,400,000 ms gives hour 1 and "1小时前"; under a minute, or a time in the future, gives "1分钟前".
     */
    public void updateNotice() {
        if (historyData.size() == 0) {
            return;
        }
        // Example: with 3 entries and noticeIndex 7, index is 1.
        int index = noticeIndex % historyData.size();
        RecoverHistoryData history = historyData.get(index);
        long minus = System.currentTimeMillis() - history.getTime();
        long day = minus / (1000 * 60 * 60 * 24);
        long hour = minus / (1000 * 60 * 60);
        long minute = minus / (1000 * 60);
        String timeStr = "";
        if (day > 0) {
            timeStr = day + "天前";
        } else {
            if (hour > 0) {
                timeStr = hour + "小时前";
            } else if (minute > 0) {
                timeStr = minute + "分钟前";
            } else {
                timeStr = "1分钟前";
            }
        }
        tvNotice.setText(history.getContactPhone() + "  " + history.getRecoverDesc() + "  " + timeStr);
        noticeIndex++;
        // This reschedules itself every 5 seconds on uiHandler. A pending update is removed
        // first, so a new history load restarts the one chain instead of adding another.
        uiHandler.removeCallbacks(noticeRunnable);
        uiHandler.postDelayed(noticeRunnable, 5000);
    }

    /**
     * MAIN_ORDERED delivers on the main thread, so the dialog and toast calls are on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onWxPayResult(WxPayResultEvent event) {
        if (event.isSuccess()) {
            // Polls using the order number carried in the payment request's extra data.
            getOrderStatus(event.getPayExtraData().getPayOrderNo());
        } else {
            DialogUtils.hideLoading();
            showToast(event.getErrorMsg());
        }
    }

    /**
     * Shared by every polling thread; onDestroy sets it false so each loop exits at its next
     * check, and nothing sets it back to true.
     */
    AtomicBoolean shouldGetOrderStatus = new AtomicBoolean(true);

    /**
     * Polls the order on a worker thread every 1.5 seconds. A paid state posts success, refreshes
     * the cached user products and stops; a closed state posts MSG_PAY_CLOSED and stops; a non-ok
     * response or any other state just counts as a round.
     */
    private void getOrderStatus(String payOrderNo) {
        AppExecutors.runOnMulti(() -> {
            int try_times = 0;
            while (shouldGetOrderStatus.get()) {
                DataResponse<OrderStatusData> response = HttpManager.orderStatus(payOrderNo);
                if (response.isOk()) {
                    OrderStatusData orderStatusData = response.getData();
                    if (orderStatusData.getPaystate() == PayStateEnum.PAY_STATE_SUCCESS.getPayStateNo()) {
                        // Success is posted before the user product refresh, so the screen may
                        // finish while the cache update is still running on this thread.
                        postUIMessage(MSG_PAY_SUCCESS, 0, 0, orderStatusData);

                        // 获取用户会员列表，并缓存
                        DataResponse<List<UserProduct>> respon1 = HttpManager.getUserProducts();
                        if (respon1.isOk()) {
                            CacheUtil.setUserProducts(respon1.getData());
                        }
                        break;//结束线程
                    }
                    if (orderStatusData.getPaystate() == PayStateEnum.PAY_STATE_CLOSE.getPayStateNo()) {
                        postUIMessage(MSG_PAY_CLOSED, 0, 0, orderStatusData);
                        // 订单已关闭，停止循环
                        break;
                    }
                }
                try {
                    // An interrupt is printed and the loop carries on.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try_times++;
                // try_times exceeds 60 after 61 sleeps, so polling gives up after roughly 91.5
                // seconds plus request time.
                if (try_times > 60) {// 超过一分半，停止获取
                    postUIMessage(MSG_GET_ORDER_STATUS_TIMEOUT, 0, 0, null);
                    break;
                }
            }
        });
    }
}
