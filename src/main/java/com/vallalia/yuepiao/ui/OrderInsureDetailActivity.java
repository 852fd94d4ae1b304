/*
 * Shows one flight-insurance order read-only and lets the user pay it, open its invoice, read its
 * rules or call the insurer. onCreate reads the orderNo and isPayed extras and starts the detail
 * request; its onSuccess hands the data to updateInfoView, which stores orderBean, builds the list
 * with its header and two footers, hides the pay bar unless status is "1" and fills the insurance
 * fields. One onClick serves the pay button and the invoice-footer buttons. Paying first checks
 * the order number, that orderBean is loaded and that no passenger's flight leaves within an hour,
 * then opens a built pay URL in WebActivity. LogStatic.BTIME set in onCreate and ETIME set in
 * onStop bound the time logged for this page.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.adapter.InsureOrderPsnAdapter;
import com.vallalia.yuepiao.bean.InsuranceItemBean;
import com.vallalia.yuepiao.bean.InsureOrderInfoBean;
import com.vallalia.yuepiao.bean.InsuredInfoBean;
import com.vallalia.yuepiao.bean.OrderInsureDetailBean;
import com.vallalia.yuepiao.bean.ToPayBean;
import com.vallalia.yuepiao.utils.AsyncHttpTask;
import com.vallalia.yuepiao.utils.LogStatic;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.utils.Preferences;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的订单 -> 机票险订单详情页
 */
public class OrderInsureDetailActivity extends Activity implements View.OnClickListener {
    private Button mBtnPay, mBtnAddPersonInsured, mBtnAddPersonInsure;

    private ListView mListView;

    private LinearLayout mListHeader, mListFooter, mLyFolder, mLyAddInsured;
    private ScrollView mSvInsureDetail;

    private InsureOrderPsnAdapter mAdapter;
    /**
     * Passenger rows for the adapter; null until changeToOrderStyle copies them from orderBean,
     * which happens before the adapter is built.
     */
    private List<InsuredInfoBean> list;
    private TextView mTvPersonRemainNum;
    private LinearLayout mLyout;

    /**
     * Order number from the launching intent, used both for the detail request and for the pay
     * URL.
     */
    private String orderNo;

    private TextView mTvInsureType, mTvInsureComPany, mTvInsureTel, mTvInsurePrice, mTvInsureDetail;
    private TextView mTvInsureToPay;
    private TextView mTvDetail;
    private ImageView mIvDetail;
    /**
     * Order data from the detail request, null until onSuccess runs updateInfoView; the
     * invoice-footer handlers read it without a check, which holds because those buttons are only
     * inflated after it is set.
     */
    private OrderInsureDetailBean orderBean;
    private EditText mEtPersonInsureName, mEtPersonInsurePhone;
    private RelativeLayout mRyTitle;
    private Button backBtn;

    /**
     * False unless the caller passes true, as OrderInsureListActivity does for every status except
     * "1"; handed to InsureOrderPsnAdapter when the list is built.
     */
    private boolean isPayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start mark paired with LogStatic.ETIME, which onStop sets just before sending the
        // residence-time log.
        LogStatic.BTIME = System.currentTimeMillis();
        setContentView(R.layout.activity_insurance_fill);
        // May be null when the extra is absent; the detail task's onPre then shows a toast and
        // returns false, and the pay button shows its own toast.
        orderNo = getIntent().getStringExtra("orderNo");
        isPayed = getIntent().getBooleanExtra("isPayed", false);

        mRyTitle = (RelativeLayout) findViewById(R.id.rl_title);
        mBtnPay = (Button) findViewById(R.id.btn_insure_pay);
        mLyout = (LinearLayout) findViewById(R.id.ly_out);

        // 支付
        mBtnPay.setOnClickListener(this);

        backBtn = (Button) findViewById(R.id.back_bt);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All list, header and footer setup waits for this request, because it needs orderBean.
        // The pay button does nothing until it has finished.
        getOrderDetailTask(orderNo).exe();
    }

    /**
     * 加载listView组件
     */
    private void initListView() {
        // Runs only from updateInfoView after orderBean is set, because changeToOrderStyle and
        // initInvoiceFooter read it. Builds the header and footers, wires the fold toggle, then
        // creates the adapter.
        mListView = (ListView) findViewById(R.id.lv_insure_person);

        // 加载headerView以及footerView
        mListHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_insure_header, null);
        mListFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_insure_footer, null);

        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passing false lets the parent intercept the gesture again, and returning false
                // leaves the event to the ListView's own handling.
                v.getParent().requestDisallowInterceptTouchEvent(false);

                return false;
            }
        });

        // 初始化headerView
        mBtnAddPersonInsured = (Button) mListHeader.findViewById(R.id.btn_add_person_insured);
        mTvPersonRemainNum = (TextView) mListHeader.findViewById(R.id.tv_insure_person_remain);
        // A ScrollView inside the header that holds the product description; the folder row
        // toggles its visibility.
        mSvInsureDetail = (ScrollView) mListHeader.findViewById(R.id.ly_insure_detail);
        mLyFolder = (LinearLayout) mListHeader.findViewById(R.id.ly_insure_folder);
        mTvDetail = (TextView) mLyFolder.findViewById(R.id.tv_insure_detail);
        mIvDetail = (ImageView) mLyFolder.findViewById(R.id.iv_insure_detail);

        mLyAddInsured = (LinearLayout) mListHeader.findViewById(R.id.ly_add_insured);
        mTvInsureType = (TextView) mListHeader.findViewById(R.id.tv_insure_type);
        mTvInsureComPany = (TextView) mListHeader.findViewById(R.id.tv_insure_company_name);
        mTvInsurePrice = (TextView) mListHeader.findViewById(R.id.tv_insure_price);
        mTvInsureToPay = (TextView) mListHeader.findViewById(R.id.tv_insure_price_topay);
        mTvInsureTel = (TextView) mListHeader.findViewById(R.id.tv_insurance_phonenum);
        mTvInsureDetail = (TextView) mListHeader.findViewById(R.id.tv_insure_desc);

        mBtnAddPersonInsured.setOnClickListener(this);

        mLyFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle reads the current visibility, so its first state comes from the
                // header layout: VISIBLE means the next tap folds, while GONE or INVISIBLE means
                // it unfolds.
                if (mSvInsureDetail.getVisibility() == View.VISIBLE) {
                    mSvInsureDetail.setVisibility(View.GONE);
                    mTvDetail.setText(R.string.insure_unfold_detail);
                    mIvDetail.setImageResource(R.drawable.insure_unfold);
                } else {
                    mSvInsureDetail.setVisibility(View.VISIBLE);
                    mTvDetail.setText(R.string.insure_fold_detail);
                    mIvDetail.setImageResource(R.drawable.insure_fold);
                }
            }
        });

        // 初始化footerView
        mBtnAddPersonInsure = (Button) mListFooter.findViewById(R.id.btn_add_person_insure);
        mEtPersonInsureName = (EditText) mListFooter.findViewById(R.id.et_person_insure_name);
        mEtPersonInsurePhone = (EditText) mListFooter.findViewById(R.id.et_person_insure_phone);

        // Header and footers are added before setAdapter; on older Android versions adding a
        // header after an adapter is set throws IllegalStateException.
        mListView.addHeaderView(mListHeader);
        mListView.addFooterView(mListFooter);

        // Must run before the adapter is created because it assigns list; it also adds the invoice
        // footer, which therefore sits below mListFooter.
        changeToOrderStyle();

        mAdapter = new InsureOrderPsnAdapter(this, list, isPayed);
        mListView.setAdapter(mAdapter);
        mListView.setFooterDividersEnabled(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });

    }

    /**
     * 订单状态样式
     */
    private void changeToOrderStyle() {

        // Turns the header and footer into a read-only view of an existing order: the add buttons
        // and remaining-count label become INVISIBLE, which keeps their space, and the contact
        // fields are filled from orderBean.
        mListView.addFooterView(initInvoiceFooter());
        list = orderBean.getInsuredInfoBean();

        mBtnAddPersonInsured.setVisibility(View.INVISIBLE);
        mBtnAddPersonInsure.setVisibility(View.INVISIBLE);
        mEtPersonInsureName.setText(orderBean.getContactName());
        mEtPersonInsurePhone.setText(orderBean.getContactMobile());
        // Not focusable, so the contact name and phone stay visible but cannot be edited.
        mEtPersonInsurePhone.setFocusable(false);
        mEtPersonInsureName.setFocusable(false);
        mTvPersonRemainNum.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStop runs each time the page leaves the foreground, while BTIME is set only in
        // onCreate, so every later log measures from creation.
        LogStatic.ETIME = System.currentTimeMillis();

        LogStatic.sendInsurLog("ORDER_PAGE_RESIDENCE_TIME",
                 "");
    }

    @Override
    public void onClick(View v) {
        // Shared by the pay button wired in onCreate and the four buttons of the invoice footer.
        switch (v.getId()) {
            case R.id.btn_insure_pay:
                // Checks run in order: an empty order number gives a toast, an unloaded orderBean
                // makes the tap a no-op, and a flight within one hour gives another toast; only
                // then is the click logged and the pay page opened.
                if (MiscUtils.isEmptyString(orderNo)) {
                    Toast.makeText(this, "订单号为空", Toast.LENGTH_SHORT).show();
                } else if (orderBean == null) {
                    // 订单详情未加载，无法核对起飞时间
                } else if (!checkTimeDeadLine(orderBean.getInsuredInfoBean())) {
                    Toast.makeText(this, "距起飞一小时内,无法支付保险", Toast.LENGTH_SHORT).show();
                } else {
                    LogStatic.sendInsurLog("CLICK_SUBMIT_INSURE_ORDER",
                             "");
                    requestPayUrlFromWebView();
                }

                break;
            case R.id.btn_get_invoice:
                String url = orderBean.getInsureInfo().getpInvoice();
                if (!MiscUtils.isEmptyString(url)) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }

                break;
            case R.id.btn_addr_invoice:
                // Shows the same pInvoice value as the get-invoice button, but as dialog text
                // instead of opening it.
                if (!MiscUtils.isEmptyString(orderBean.getInsureInfo().getpInvoice())) {
                    showDescDialog(orderBean.getInsureInfo().getpInvoice());
                }
                break;
            case R.id.btn_question:
                if (!MiscUtils.isEmptyString(orderBean.getInsureInfo().getSurrenderRule())) {
                    showDescDialog(orderBean.getInsureInfo().getSurrenderRule());
                }
                break;
            case R.id.btn_call:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderBean.getInsureInfo().getTel()));
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;

        }

    }

    /**
     * 拼接支付url并在WebActivity中打开
     */
    private void requestPayUrlFromWebView() {

        // Builds a GET-style URL on Config.URL_INSURE_TOPAY with the same three parameters
        // getPayTask supplies, and lets WebActivity load it directly rather than requesting a pay
        // URL first.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderNo", orderNo)); // 订单号
        params.add(new BasicNameValuePair("b2bToken", Global.DEVICE_ID)); // 设备id
        // The stored login token goes in b2bUserName and the device id in b2bToken.
        params.add(new BasicNameValuePair("b2bUserName", new Preferences(this).getYuePiaoToken())); // 用户token

        // Values are URL-encoded and leave a trailing "&". Example:
        // "...?orderNo=A1&b2bToken=X&b2bUserName=Y&".
        String para = new String();
        for (NameValuePair p : params) {
            para += p.getName() + "=" + Uri.encode(p.getValue()) + "&";
        }
        String payUrl = Config.URL_INSURE_TOPAY + "?" + para;

        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        intent.putExtra("url", payUrl);

        startActivity(intent);
    }

    /**
     * 显示描述
     */
    private void showDescDialog(String desc) {
        // 创建一个AlertDialog对话框
        AlertDialog.Builder descAlert = new AlertDialog.Builder(this);

        // A null listener on the positive button just lets the dialog dismiss when tapped.
        descAlert.setMessage(desc).setPositiveButton("确定", null);
        descAlert.create().show();
    }

    /**
     * Builds the second list footer with invoice, rules and call buttons, all sent to onClick, and
     * needs orderBean. Invoice buttons show only for status "3"; for other statuses they are
     * INVISIBLE, keeping their space, while the rules and call buttons always show.
     */
    private LinearLayout initInvoiceFooter() {

        LinearLayout lyInvoiceFooter = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.layout_item_insurance_invoice, null);

        Button btnGetInvoice = (Button) lyInvoiceFooter.findViewById(R.id.btn_get_invoice);
        Button btnInvoiceAddr = (Button) lyInvoiceFooter.findViewById(R.id.btn_addr_invoice);
        Button btnQues = (Button) lyInvoiceFooter.findViewById(R.id.btn_question);
        TextView tvPhone = (TextView) lyInvoiceFooter.findViewById(R.id.tv_insure_phone);
        Button btnCall = (Button) lyInvoiceFooter.findViewById(R.id.btn_call);

        tvPhone.setText(orderBean.getInsureInfo().getTel());

        btnGetInvoice.setOnClickListener(this);
        btnInvoiceAddr.setOnClickListener(this);
        btnQues.setOnClickListener(this);
        btnCall.setOnClickListener(this);

        if (orderBean.getStatus().equals("3")) {
            btnGetInvoice.setVisibility(View.VISIBLE);
            btnInvoiceAddr.setVisibility(View.VISIBLE);
        } else {
            btnGetInvoice.setVisibility(View.INVISIBLE);
            btnInvoiceAddr.setVisibility(View.INVISIBLE);
        }

        return lyInvoiceFooter;
    }

    /**
     * 获取到数据后更新界面
     */
    private void updateInfoView(OrderInsureDetailBean bean) {

        // Must be stored before initListView, which reads orderBean through changeToOrderStyle and
        // initInvoiceFooter.
        orderBean = bean;

        initListView();

        // 非待支付状态隐藏支付栏
        if (!orderBean.getStatus().equals("1")) {
            mLyout.setVisibility(View.GONE);
            mListView.setPadding(0, 0, 0, 10);
        }

        updateInsurInfo(bean.getInsureInfo());
    }

    private void updateInsurInfo(InsuranceItemBean bean) {
        mTvInsureType.setText(bean.getProShortName());
        mTvInsureComPany.setText(bean.getShortName());
        mTvInsureTel.setText(bean.getTel());

        // Float.parseFloat throws NumberFormatException on a non-numeric price. The pattern
        // "#0.##" drops trailing zeros: "30.50" shows as 30.5元 and "20" as 20元.
        float price = Float.parseFloat(bean.getUnitPrice());

        DecimalFormat df = new DecimalFormat("#0.##");

        mTvInsurePrice.setText(df.format(price) + "元");

        // The cast applies to the parsed float before integer division, so the amount is cut to
        // whole ten-thousands: "800000" gives 80万 and "15000" gives 1万.
        mTvInsureToPay.setText((int) Float.parseFloat(bean.getSumInsured()) / 10000 + "万");

        mTvInsureDetail.setText(bean.getProDesc());
    }

    @Override
    public void onBackPressed() {
        // Goes to the insurance order list and finishes; that list refetches in its onResume, so
        // it shows current statuses.
        Intent intent = new Intent(OrderInsureDetailActivity.this, OrderInsureListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 判断是否距离起飞一小时
     */
    public static boolean checkTimeDeadLine(List<InsuredInfoBean> list) {

        // Returns false as soon as any passenger's flight leaves within one hour of now, including
        // flights already gone, since the difference is then negative. Example: now 10:00 and
        // flight 10:45 give 45 minutes, which is at most 60, so false. Rows whose date and time
        // fail to parse are skipped, an empty list gives true, and a null list makes the loop
        // throw.
        Long nowTime = System.currentTimeMillis();

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        boolean result = true;

        for (InsuredInfoBean bean : list) {
            try {
                // Date and time are joined with a space to match "yyyy-MM-dd HH:mm" and are read
                // in the device's default time zone.
                Date d = sf.parse(bean.getFlightDate() + " " + bean.getFlightTime());
                Long leaveTime = d.getTime();
                // 60 * 60 * 1000 is 3,600,000 ms; a flight exactly one hour ahead also counts as
                // too late.
                if (leaveTime - nowTime <= 60 * 60 * 1000) {
                    result = false;
                    break;
                }
            } catch (Exception e) {

            }
        }

        return result;
    }

    // /////////////////////// http client //////////////////////////
    private AsyncHttpTask<ToPayBean> getPayTask(final String orderNo) {

        // Request-based pay path: onPre repeats the order-number and one-hour checks, getParams
        // sends the same three fields as the URL built in requestPayUrlFromWebView, and onSuccess
        // opens the returned data URL in WebActivity. onFail does nothing.
        return new AsyncHttpTask<ToPayBean>(this, Config.URL_INSURE_TOPAY,
                ToPayBean.class) {

            @Override
            protected boolean onPre() {
                if (MiscUtils.isEmptyString(orderNo)) {
                    Toast.makeText(OrderInsureDetailActivity.this, "订单号为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (!checkTimeDeadLine(orderBean.getInsuredInfoBean())) {
                    Toast.makeText(OrderInsureDetailActivity.this, "距起飞一小时内,无法支付保险", Toast.LENGTH_SHORT).show();
                    return false;
                }

                return true;
            }

            @Override
            protected List<NameValuePair> getParams() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("orderNo", orderNo)); // 订单号
                params.add(new BasicNameValuePair("b2bToken", Global.DEVICE_ID)); // 设备id
                params.add(new BasicNameValuePair("b2bUserName", new Preferences(OrderInsureDetailActivity.this)
                        .getYuePiaoToken())); // 用户token

                return params;
            };

            @Override
            protected void onFail(String msg, String htmlstr) {

            };

            @Override
            protected void onSuccess(ToPayBean result) {
                String url = result.getData().getUrl();
                Intent intent = new Intent();
                intent.setClass(OrderInsureDetailActivity.this, WebActivity.class);
                intent.putExtra("url", url);

                OrderInsureDetailActivity.this.startActivity(intent);
            };
        };
    }

    /**
     * 获取保险订单详情数据
     */
    private AsyncHttpTask<InsureOrderInfoBean> getOrderDetailTask(final String orderNo) {

        // Fetches the order detail with device id, token and order number. onFail finishes the
        // activity, so the page never stays open without data; onSuccess passes the response's
        // data to updateInfoView.
        return new AsyncHttpTask<InsureOrderInfoBean>(this,
                Config.URL_INSURE_ORDER_DETAIL, InsureOrderInfoBean.class) {

            @Override
            protected boolean onPre() {
                if (MiscUtils.isEmptyString(orderNo)){
                    Toast.makeText(OrderInsureDetailActivity.this, "订单号不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }


                return true;
            }

            @Override
            protected List<NameValuePair> getParams() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("b2bToken", Global.DEVICE_ID)); // 设备id
                params.add(new BasicNameValuePair("b2bUserName", new Preferences(OrderInsureDetailActivity.this)
                        .getYuePiaoToken())); // 用户token
                params.add(new BasicNameValuePair("orderNo", orderNo));

                return params;
            };

            @Override
            protected void onFail(String msg, String htmlstr) {
                OrderInsureDetailActivity.this.finish();
            };

            @Override
            protected void onSuccess(InsureOrderInfoBean result) {
                OrderInsureDetailBean bean = result.getData();
                updateInfoView(bean);
            };
        };
    }

}
