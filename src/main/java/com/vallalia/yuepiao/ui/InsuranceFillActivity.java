/*
 * Screen where the user fills an insurance order for flight passengers. It loads the insurance
 * product details into a list header, shows the insured persons from the static list through the
 * adapter, and collects the contact name and phone in the list footer. Persons arrive through new
 * intents: they are either appended or, in edit mode, replace the entry with the same ticket
 * number, and each change refreshes the adapter and the remaining-count text. Tapping pay runs the
 * order task, whose onPre validates the contact, the list, duplicates and the deadline before the
 * list is sent as JSON. The static list is created in onCreate and nulled in onDestroy, so several
 * handlers check it for null.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import com.alibaba.fastjson.JSON;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.adapter.InsuredPersonAdapter;
import com.vallalia.yuepiao.bean.CreateOrderFailDupBean;
import com.vallalia.yuepiao.bean.CreateOrderResultBean;
import com.vallalia.yuepiao.bean.GetInsurInfoBean;
import com.vallalia.yuepiao.bean.InsuranceItemBean;
import com.vallalia.yuepiao.bean.InsuredPersonBean;
import com.vallalia.yuepiao.bean.ToPayBean;
import com.vallalia.yuepiao.utils.AsyncHttpTask;
import com.vallalia.yuepiao.utils.LogStatic;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.utils.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @brief 机票保险项目页
 */

public class InsuranceFillActivity extends Activity implements View.OnClickListener {

    // 常量
    private final int MAX_INSURE_PERSON_NUM = 100;  // 添加被保险人数量上限

    // 控件
    private Button backBtn;
    /**
     * Title bar container; it is looked up in onCreate but not otherwise used in the code shown.
     */
    private RelativeLayout mRyTitle;
    private Button mBtnPay;

    /**
     * The list scrolls the product header, the insured rows and the contact footer together, so
     * every header and footer view below is found inside the inflated header or footer layout
     * rather than the activity layout.
     */
    private ListView mListView;
    private LinearLayout mListHeader;   // head
    private LinearLayout mListFooter;   // footer

    private Button mBtnAddPersonInsured;
    private TextView mTvPersonRemainNum;

    /**
     * The collapsible product description; mLyFolder toggles it between VISIBLE and GONE.
     */
    private ScrollView mSvInsureDetail;

    private LinearLayout mLyFolder;
    private TextView mTvInsureDetail;
    private TextView mTvDetail;
    private ImageView mIvDetail;

    private LinearLayout mLyAddInsured;

    private TextView mTvInsureType;
    private TextView mTvInsureComPany;
    private TextView mTvInsureTel;
    private TextView mTvInsurePrice;
    private TextView mTvInsureToPay;

    private Button mBtnAddPersonInsure;
    private EditText mEtPersonInsureName;
    private EditText mEtPersonInsurePhone;

    /**
     * Bound to the same list instance that onNewIntent and onFail modify, so each change must be
     * followed by notifyDataSetChanged to show up.
     */
    private InsuredPersonAdapter mAdapter;

    // 数据
    public static List<InsuredPersonBean> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_fill);

        // 基本控件
        mRyTitle = (RelativeLayout) findViewById(R.id.rl_title);
        // The pay button is dispatched through this activity's onClick, which starts the
        // order-creation task.
        mBtnPay = (Button) findViewById(R.id.btn_insure_pay);
        mBtnPay.setOnClickListener(this);

        // 初始化链表
        list = new ArrayList<InsuredPersonBean>();
        backBtn = (Button) this.findViewById(R.id.back_bt);
        // The title back button follows the same rule as onBackPressed: it asks for confirmation
        // only when at least one insured person would be lost.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list != null && list.size() > 0) {
                    showQueryDialog();
                } else {
                    finish();
                }
            }
        });
        // The order matters: initListView binds the adapter to the list created just above, and
        // the info request runs after the header views exist because its onSuccess writes into
        // them.
        initListView();
        getInsurInfoTask().exe();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an intent is delivered to this already-created activity; a missing "list"
        // extra, or a list already nulled by onDestroy, leaves everything unchanged.
        List<InsuredPersonBean> newPersons = (List<InsuredPersonBean>) intent.getSerializableExtra("list");
        if (list == null || newPersons == null) {
            return;
        }
        if ("edit".equals(intent.getStringExtra("act")))    // 编辑被保人
        {
            // Edit mode replaces the listed person that has the edited person's ticket number.
            String tickNo = newPersons.get(0).getTicketNo();
            for (InsuredPersonBean bean : list) // 原列表
            {
                if (bean.getTicketNo().equals(tickNo)) // 找到对应作为已编辑项
                {
                    // set changes no structure, so the loop keeps iterating, and every entry with
                    // a matching ticket number is replaced by the first incoming person.
                    list.set(list.indexOf(bean), newPersons.get(0));    // 新bean
                }
            }
        } else
        // 追加被保人
        {
            // Appending does not check MAX_INSURE_PERSON_NUM; the limit is checked only before the
            // add screen is opened.
            list.addAll(newPersons);
        }
        // Refreshes both the rows and the remaining-count text in the header.
        updateListView();
    }

    /**
     * @fn initListView
     * @brief ListView 初始化
     */
    private void initListView() {
        mListView = (ListView) findViewById(R.id.lv_insure_person);

        mListHeader = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_insure_header, null);
        mListFooter = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_insure_footer, null);

        // Returning false leaves the event to the ListView's own handling, while the parent is
        // again allowed to intercept it.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 允许ListView的父容器拦截触摸事件
                v.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // 列表头（head）
        mBtnAddPersonInsured = (Button) mListHeader
                .findViewById(R.id.btn_add_person_insured);

        mTvPersonRemainNum = (TextView) mListHeader
                .findViewById(R.id.tv_insure_person_remain);

        mSvInsureDetail = (ScrollView) mListHeader
                .findViewById(R.id.ly_insure_detail);

        mLyFolder = (LinearLayout) mListHeader
                .findViewById(R.id.ly_insure_folder);
        mTvDetail = (TextView) mLyFolder
                .findViewById(R.id.tv_insure_detail);
        mIvDetail = (ImageView) mLyFolder
                .findViewById(R.id.iv_insure_detail);

        mLyAddInsured = (LinearLayout) mListHeader
                .findViewById(R.id.ly_add_insured);

        mTvInsureType = (TextView) mListHeader
                .findViewById(R.id.tv_insure_type);

        mTvInsureComPany = (TextView) mListHeader
                .findViewById(R.id.tv_insure_company_name);
        mTvInsurePrice = (TextView) mListHeader
                .findViewById(R.id.tv_insure_price);
        mTvInsureToPay = (TextView) mListHeader
                .findViewById(R.id.tv_insure_price_topay);
        mTvInsureTel = (TextView) mListHeader
                .findViewById(R.id.tv_insurance_phonenum);

        mTvInsureDetail = (TextView) mListHeader
                .findViewById(R.id.tv_insure_desc);

        // 添加监听器
        mBtnAddPersonInsured.setOnClickListener(this);
        mLyFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click flips the detail between shown and hidden and swaps the label and
                // arrow icon to match the new state.
                if (mSvInsureDetail.getVisibility() == View.VISIBLE) {
                    mSvInsureDetail.setVisibility(View.GONE);
                    mTvDetail.setText(R.string.insure_unfold_detail);
                    mIvDetail
                            .setImageResource(R.drawable.insure_unfold);
                } else {
                    mSvInsureDetail.setVisibility(View.VISIBLE);
                    mTvDetail.setText(R.string.insure_fold_detail);
                    mIvDetail
                            .setImageResource(R.drawable.insure_fold);
                }
            }
        });

        // 列表尾（footer）
        mBtnAddPersonInsure = (Button) mListFooter
                .findViewById(R.id.btn_add_person_insure);
        mEtPersonInsureName = (EditText) mListFooter
                .findViewById(R.id.et_person_insure_name);
        mEtPersonInsurePhone = (EditText) mListFooter
                .findViewById(R.id.et_person_insure_phone);

        // A number stored as "+86" followed by 11 digits becomes just the 11 digits, which is the
        // length onPre requires for the contact phone.
        String phoneNum = Global.PHONE_NUMBER;
        if (!MiscUtils.isEmptyString(phoneNum)
                && phoneNum.startsWith("+86")) {
            phoneNum = phoneNum.replace("+86", "");
        }
        mEtPersonInsurePhone.setText(phoneNum);
        mBtnAddPersonInsure.setOnClickListener(this);
        // The footer's contact picker button starts hidden, and onResume can set it hidden again;
        // a click on it opens SelectInsurePsnActivity with request code 0.
        mBtnAddPersonInsure.setVisibility(View.INVISIBLE); // 默认隐藏
        // 设置链表
        mListView.addHeaderView(mListHeader); // 设置列表头部
        mListView.addFooterView(mListFooter); // 设置列表尾部

        // 设置列表适配器
        mAdapter = new InsuredPersonAdapter(this, list);
        mListView.setAdapter(mAdapter);
        mListView.setFooterDividersEnabled(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 位置包含列表头，需换算为数据下标
                int index = position - mListView.getHeaderViewsCount();
                // Positions of the header and footer fall outside the data range and are ignored;
                // with one header, tapping position 3 opens the person at index 2.
                if (index < 0 || index >= list.size()) {
                    return;
                }
                // The edit screen reads its persons from the "list" extra: here the one person
                // tapped.
                ArrayList<InsuredPersonBean> tapped = new ArrayList<InsuredPersonBean>();
                tapped.add(list.get(index));
                Intent intent = new Intent(InsuranceFillActivity.this, AddInsuredActivity.class);
                intent.putExtra("list", tapped);
                intent.putExtra("act", "edit");
                // The edit result comes back through onNewIntent with act "edit", where it
                // replaces the entry with the same ticket number.
                startActivity(intent);
            }
        });
        // Called once at setup so the remaining-count text is filled before any person is added.
        updateListView();
    }

    private void updateListView() {
        // Thin wrapper that keeps internal callers on one refresh path.
        notifyListChanged();
    }

    public void notifyListChanged() {
        // Besides refreshing the rows, it recomputes how many persons may still be added,
        // remainPerson = 100 minus the list size.
        mAdapter.notifyDataSetChanged();
        // 更新文字
        int remainPerson = MAX_INSURE_PERSON_NUM - list.size();

        // 前景色替换
        int span = 3;
        // span is the number of characters to color, meant to match the digit count of
        // remainPerson: 100 remaining gives 3, 95 gives 2, and 7 gives 1.
        if (remainPerson > 9 && remainPerson < MAX_INSURE_PERSON_NUM) {
            span = 2;
        } else if (remainPerson < 10) {
            span = 1;
        } else if (remainPerson == MAX_INSURE_PERSON_NUM) {
            span = 3;
        }

        String strRemainPerson = getString(R.string.insure_list_remain_persion, remainPerson);
        SpannableString ss = new SpannableString(strRemainPerson);
        // The color starts at character index 5 of the formatted string, so the resource text must
        // put the number at that position; with 95 remaining, indexes 5 and 6 are colored.
        ss.setSpan(new ForegroundColorSpan(0xFFFF6600), 5, 5 + span,
                0);
        mTvPersonRemainNum.setText(ss, TextView.BufferType.SPANNABLE);

    }

    // 显示保险信息
    private void updateInsurInfo(InsuranceItemBean bean) {
        // Fills the header from the product bean returned by the info request.
        mTvInsureType.setText(bean.getProShortName());
        mTvInsureComPany.setText(bean.getShortName());
        mTvInsureTel.setText(bean.getTel());

        // Float.parseFloat throws when the price string is null or not numeric, and nothing here
        // catches it.
        float price = Float.parseFloat(bean.getUnitPrice());

        // "#0.##" drops trailing zeros and keeps at most two decimals, so 20.0 shows as "20" and
        // 20.5 shows as "20.5".
        DecimalFormat df = new DecimalFormat("#0.##");
        mTvInsurePrice.setText(df.format(price) + "元");
        // The sum insured is cast to int, then divided by 10000 as an integer to give a count of
        // 万; "400000" shows as "40万", and any remainder is dropped.
        mTvInsureToPay.setText((int) Float.parseFloat(bean.getSumInsured())
                / 10000 + "万");
        mTvInsureDetail.setText(bean.getProDesc());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Preferences preferences = new Preferences(this);
        // Only when the stored login flag equals Global.hasLogin is the footer picker button set
        // hidden; otherwise its visibility is left as it is.
        if (Global.hasLogin == preferences.getLoginFlag()) {
            mBtnAddPersonInsure.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static list so a later instance starts empty; handlers that may run
        // after this check list for null.
        list = null;
    }

    @Override
    public void onBackPressed() {
        if (list != null && list.size() > 0) {
            showQueryDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks before leaving a screen that has unsaved persons. The dialog cannot be dismissed by the
     * back key, so the user must choose: "确定" finishes the activity and "取消" does nothing.
     */
    private void showQueryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.setTitle("您确定要放弃填写保单么？");
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the result from SelectInsurePsnActivity; its "name" and "phone" extras
        // overwrite the footer contact fields.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle bd = data.getExtras();
            mEtPersonInsureName.setText(bd.getString("name"));
            mEtPersonInsurePhone.setText(bd.getString("phone"));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_insure_pay: {
                // Logs the click before validation, so a submit that onPre rejects is still
                // logged.
                LogStatic.sendInsurLog("CLICK_SUBMIT_INSURE_ORDER", "");

                getOrderNoTask().exe();

            }
            break;

            case R.id.btn_add_person_insure: {
                Intent intent = new Intent(this, SelectInsurePsnActivity.class);
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.btn_add_person_insured: {
                // The limit of 100 applies only here, before the add screen opens; persons added
                // later arrive through onNewIntent.
                if (list != null && list.size() >= MAX_INSURE_PERSON_NUM) {
                    Toast.makeText(this, "被保人数量已达上限，无法添加", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, AddInsuredTicketActivity.class);
                startActivity(intent);
            }
            break;

            default:
                break;

        }
    }

    // 检查添加重复身份证
    private boolean checkDupCardNum() {
        // Returns true when no two persons share the same flight number, card number and departure
        // date. The key is these three values joined; when a key is seen again, that later person
        // is marked with setDupCardNum(true) and the result becomes false. For two identical
        // persons, only the second is marked. Marks set earlier are never cleared here.
        boolean result = true;
        Object o = new Object();
        Map<String, Object> map = new HashMap<String, Object>();
        for (InsuredPersonBean bean : list) {
            String key = bean.getFlightNum() + bean.getCardNum()
                    + bean.getDepartureDate();
            if (map.get(key) != null) {
                result = false;
                bean.setDupCardNum(true);
            } else {
                map.put(key, o);
            }
        }
        if (!result && mAdapter != null) {
            Toast.makeText(this, R.string.insure_dup, Toast.LENGTH_SHORT)
                    .show();
        }
        // Redraws the rows so that the duplicate marks just set become visible.
        mAdapter.notifyDataSetChanged();
        return result;
    }

    /**
     * 获取保险详情
     */
    private AsyncHttpTask<GetInsurInfoBean> getInsurInfoTask() {
        // Fetches the product description with no parameters; failures are ignored, so the header
        // keeps its layout defaults.
        return new AsyncHttpTask<GetInsurInfoBean>(this,
                Config.URL_INSURE_INSURINFO, GetInsurInfoBean.class) {

            @Override
            protected boolean onPre() {
                return true;
            }

            @Override
            protected List<NameValuePair> getParams() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                return params;
            }

            @Override
            protected void onFail(String msg, String json) {
            }

            @Override
            protected void onSuccess(GetInsurInfoBean o) {
                InsuranceItemBean bean = o.getBean();
                updateInsurInfo(bean);
            }

        };
    }

    /**
     * Creates the insurance order for the current contact and insured list. On success it opens
     * the payment page; on failure it marks persons the server reports as duplicates.
     */
    private AsyncHttpTask<CreateOrderResultBean> getOrderNoTask() {
        return new AsyncHttpTask<CreateOrderResultBean>(
                this, Config.URL_INSURE_CREATE_ORDER,
                CreateOrderResultBean.class) {

            @Override
            protected boolean onPre() {

                // The checks run in a fixed order, and each failing one shows its own toast and
                // returns false: empty contact fields, then name and phone format, then an empty
                // list, then duplicates, then the deadline. Only when all pass does it return
                // true.
                if (MiscUtils.isEmptyString(mEtPersonInsureName.getText()
                        .toString())
                        || MiscUtils.isEmptyString(mEtPersonInsurePhone
                        .getText().toString())) {
                    Toast.makeText(InsuranceFillActivity.this, "投保人信息不能为空",
                            Toast.LENGTH_SHORT).show();
                    return false;

                } else if (mEtPersonInsureName.getText().toString().length() < 2
                        || mEtPersonInsurePhone.getText().toString().length() != 11) {
                    Toast.makeText(InsuranceFillActivity.this,
                            "请填写正确的投保人信息", Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (list == null || list.size() == 0) // 被保人
                {
                    Toast.makeText(InsuranceFillActivity.this, "请添加被保人",
                            Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (!checkDupCardNum()) // 重复被保人
                {
                    return false;
                }

                // MiscUtils.checkTimeDeadLine receives the whole list; the rows are redrawn
                // afterwards so any state it sets on the beans becomes visible.
                boolean re = MiscUtils.checkTimeDeadLine(list); // 检查投保截止时间
                if (!re && mAdapter != null) {
                    Toast.makeText(InsuranceFillActivity.this, R.string.insure_notime, Toast.LENGTH_SHORT)
                            .show();
                    mAdapter.notifyDataSetChanged();
                    return false;
                }

                mAdapter.notifyDataSetChanged();

                return true;
            }

            @Override
            protected List<NameValuePair> getParams() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String yuePiaoToken = new Preferences(
                        InsuranceFillActivity.this).getYuePiaoToken();
                // b2bToken carries the device id, and b2bUserName carries the stored token, not a
                // user name.
                params.add(new BasicNameValuePair("b2bToken", Global.DEVICE_ID));
                params.add(new BasicNameValuePair("b2bUserName", yuePiaoToken));
                params.add(new BasicNameValuePair("contactMobile", mEtPersonInsurePhone
                        .getText().toString()));
                params.add(new BasicNameValuePair("contactName", mEtPersonInsureName
                        .getText().toString()));
                // The whole insured list, including its duplicate flags, is serialized by fastjson
                // as a JSON array.
                params.add(new BasicNameValuePair("insureds",
                        JSON.toJSONString(list)));
                return params;
            }

            @Override
            protected void onFail(String msg, String json) {
                // A failure body is read as a list of duplicate persons. Every local person whose
                // card number matches one of them is flagged with setDupInsured(true), then the
                // server message is shown and the list refreshed. Any exception while parsing or
                // matching ends the handler silently.
                if (!MiscUtils.isEmptyString(json)) {
                    try {
                        CreateOrderFailDupBean bean = JSON.parseObject(json,
                                CreateOrderFailDupBean.class);
                        List<InsuredPersonBean> dupPersons = bean.getData();
                        for (InsuredPersonBean dup : dupPersons) {
                            for (InsuredPersonBean person : list) {
                                if (dup.getCardNum().equals(person.getCardNum())) {
                                    person.setDupInsured(true);
                                }
                            }
                        }
                        Toast.makeText(InsuranceFillActivity.this, bean.getErrmsg(), Toast.LENGTH_SHORT).show();
                        updateListView();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected void onSuccess(CreateOrderResultBean o) {
                String orderNo = o.getOrderNo();

                // The dialog is created on this activity before the web page starts, so it is
                // waiting when the user comes back from payment.
                showPayResultDialog(orderNo);

                requestPayUrlFromWebView(orderNo);
            }

        };
    }

    /**
     * Opens the payment page in WebActivity with a GET query built by hand. Each value is
     * URL-encoded and followed by "&", giving for example "?orderNo=1&b2bToken=x&b2bUserName=y&".
     */
    private void requestPayUrlFromWebView(String orderNo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderNo", orderNo));
        params.add(new BasicNameValuePair("b2bToken", Global.DEVICE_ID));
        params.add(new BasicNameValuePair("b2bUserName", new Preferences(
                this).getYuePiaoToken()));
        String para = new String();
        for (NameValuePair p : params) {
            // Values are URL-encoded and joined with a trailing "&", e.g.
            // "orderNo=1&b2bToken=x&b2bUserName=y&".
            para = para + p.getName() + "=" + Uri.encode(p.getValue()) + "&";
        }
        String payUrl = Config.URL_INSURE_TOPAY + "?" + para;
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        intent.putExtra("url", payUrl);

        startActivity(intent);
    }

    /**
     * Another payment path, which posts the order number to the same pay URL and opens the URL
     * returned in the response. An empty order number is stopped in onPre with a toast.
     */
    private AsyncHttpTask<ToPayBean> getPayTask(final String orderNo) {
        return new AsyncHttpTask<ToPayBean>(
                this, Config.URL_INSURE_TOPAY, ToPayBean.class) {

            @Override
            protected boolean onPre() {
                if (MiscUtils.isEmptyString(orderNo)) {
                    Toast.makeText(InsuranceFillActivity.this, "订单号为空",
                            Toast.LENGTH_SHORT).show();
                    return false;

                }
                return true;
            }

            @Override
            protected List<NameValuePair> getParams() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("orderNo", orderNo));
                params.add(new BasicNameValuePair("b2bUserName",
                        new Preferences(InsuranceFillActivity.this)
                                .getYuePiaoToken()));
                params.add(new BasicNameValuePair("b2bToken",
                        Global.DEVICE_ID));
                return params;
            }

            @Override
            protected void onFail(String msg, String json) {
            }

            @Override
            protected void onSuccess(ToPayBean o) {
                // getData() and getUrl() are dereferenced without a null check.
                String url = o.getData().getUrl();

                Intent intent = new Intent();
                intent.setClass(InsuranceFillActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }

        };
    }

    /**
     * Both buttons do the same thing: they open the order detail for orderNo and close this
     * screen. The dialog cannot be cancelled, so one of them must be chosen.
     */
    private void showPayResultDialog(String orderNo) {
        final Intent intent = new Intent(this, OrderInsureDetailActivity.class);
        intent.putExtra("orderNo", orderNo);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("遇到问题", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
