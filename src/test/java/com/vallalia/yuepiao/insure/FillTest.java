/*
 * Checks the insurance fill screen end to end. fill() starts the servers and waits until the
 * product shows. add() pushes tickets through the ticket and review screens and hands the result
 * back with newIntent. pay() types a valid applicant and presses pay. Tests then read list rows by
 * their text, along with toasts, dialogs and the next started activity. The insured persons live
 * in the static InsuranceFillActivity.list, which the base class clears after every test. The fill
 * screen must exist before add() or pay() is called on its controller.
 */
package com.vallalia.yuepiao.insure;

import static com.vallalia.yuepiao.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalia.yuepiao.*;
import com.vallalia.yuepiao.ui.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;

/**
 * Inherits the shared helpers, the tall-screen qualifier that keeps every list row laid out, and
 * the reset of the static person list.
 */
public class FillTest extends Insure {

    @Test
    public void showsProductCountAndSimPhone() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The SIM number carries the +86 prefix, but the applicant phone field is expected below
        // to hold only the 11 digits 13912345678.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613912345678");
        // The application object already exists and has run onCreate once before the number was
        // set, so running it again lets it read this SIM.
        app.onCreate(); // the app starting with this SIM
        InsuranceFillActivity f = fill().get();
        // The six fields are joined with single spaces, so one comparison fixes both their values
        // and their order.
        assertEquals("航空意外险 平安保险 95511 20元 80万 保障乘机期间的意外身故、伤残，最高保额80万元。", String.join(" ",
                text(f, R.id.tv_insure_type), text(f, R.id.tv_insure_company_name), text(f, R.id.tv_insurance_phonenum),
                text(f, R.id.tv_insure_price), text(f, R.id.tv_insure_price_topay), text(f, R.id.tv_insure_desc)));
        Spanned remain = (Spanned) ((TextView) f.findViewById(R.id.tv_insure_person_remain)).getText();
        // Only the first colour span is read; in 还可以添加100位被保人 it runs from index 5 to 8, exactly
        // the three digits of the count 100.
        ForegroundColorSpan span = remain.getSpans(0, remain.length(), ForegroundColorSpan.class)[0];
        assertEquals("还可以添加100位被保人 5-8", remain + " " + remain.getSpanStart(span) + "-" + remain.getSpanEnd(span));
        assertEquals(0xFFFF6600, span.getForegroundColor());
        assertEquals("13912345678", text(f, R.id.et_person_insure_phone));

        View detail = f.findViewById(R.id.ly_insure_detail);
        ImageView icon = f.findViewById(R.id.iv_insure_detail);
        // The details start shown, so the first click folds them and the second unfolds them; the
        // label and the arrow icon switch together each time.
        click(f, R.id.ly_insure_folder);
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals("展开保险详情", text(f, R.id.tv_insure_detail));
        // getCreatedFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.insure_unfold, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(f, R.id.ly_insure_folder);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("收起保险详情", text(f, R.id.tv_insure_detail));
        assertEquals(R.drawable.insure_fold, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reviewedPersonsAreListed() {
        ActivityController<InsuranceFillActivity> c = fill();
        // Two tickets give two persons, so the remaining count drops from 100 to 98.
        add(c, "781-2345678901", "781-2345678902");
        ListView lv = c.get().findViewById(R.id.lv_insure_person);
        // Rows are found by the person's name, not by index, because the list starts with a header
        // row.
        assertEquals("CA1501", text(row(lv, R.id.tv_insured_person, "张伟"), R.id.tv_insured_person_flight));
        assertEquals("31010419851215002X", text(row(lv, R.id.tv_insured_person, "李娜"), R.id.tv_insured_person_id));
        assertEquals("还可以添加98位被保人", text(c.get(), R.id.tv_insure_person_remain));
    }

    @Test
    public void editReplacesThePerson() {
        ActivityController<InsuranceFillActivity> c = fill();
        add(c, "781-2345678901", "781-2345678902");
        ListView lv = c.get().findViewById(R.id.lv_insure_person);
        View li = row(lv, R.id.tv_insured_person, "李娜");
        // Passing the row's adapter position makes the click reach the item listener the way a
        // real tap would.
        lv.performItemClick(li, lv.getPositionForView(li), 0);
        Intent edit = nextIntent(AddInsuredActivity.class);
        assertEquals("edit", edit.getStringExtra("act"));
        // parcel() sends the extras through a Parcel, so the review screen works on copies, as it
        // would on a device.
        AddInsuredActivity a = Robolectric.buildActivity(AddInsuredActivity.class, parcel(edit)).setup().get();
        idleFor(100);
        assertEquals("781-2345678902", text(a, R.id.tv_psn_tk));
        type(a.findViewById(R.id.et_psn_num), "110101199001011237");
        click(a, R.id.btn_ticket_next);
        // The edited person comes back through newIntent to the same fill controller; the size
        // check below shows it replaced the old entry rather than being appended.
        c.newIntent(parcel(nextIntent(InsuranceFillActivity.class)));
        idleFor(100);
        assertEquals(2, InsuranceFillActivity.list.size());
        assertEquals("110101199001011237", text(row(lv, R.id.tv_insured_person, "李娜"), R.id.tv_insured_person_id));
        // The other person keeps the identity number it had before the edit.
        assertEquals("110105199003071239", text(row(lv, R.id.tv_insured_person, "张伟"), R.id.tv_insured_person_id));
    }

    @Test
    public void applicantFromSelectScreen() {
        InsuranceFillActivity f = fill().get();
        f.startActivityForResult(new Intent(f, SelectInsurePsnActivity.class), 0); // as btn_add_person_insure does
        // The recorded intent is kept so the select screen's result can be routed back to this
        // request.
        Intent i = nextIntent(SelectInsurePsnActivity.class);
        SelectInsurePsnActivity s = Robolectric.buildActivity(SelectInsurePsnActivity.class, i).setup().get();
        type(s.findViewById(R.id.et_name), "王五");
        click(s, R.id.btn_ok);
        // A name without a phone is refused with a toast, and the select screen stays open.
        assertToast("投保人信息不能为空");
        assertFalse(s.isFinishing());
        type(s.findViewById(R.id.et_phone), "13700137000");
        click(s, R.id.btn_ok);
        assertTrue(s.isFinishing());
        // Robolectric does not pass results between separately built activities, so the result is
        // handed to the fill screen by hand.
        shadowOf(f).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("王五 13700137000", text(f, R.id.et_person_insure_name) + " " + text(f, R.id.et_person_insure_phone));
    }

    /**
     * Types a valid applicant (a two-character name and an 11-digit phone), presses pay and
     * returns the fill activity; persons must already be in the list.
     */
    static InsuranceFillActivity pay(ActivityController<InsuranceFillActivity> c) {
        type(c.get().findViewById(R.id.et_person_insure_name), "王五");
        type(c.get().findViewById(R.id.et_person_insure_phone), "13700137000");
        click(c.get(), R.id.btn_insure_pay);
        return c.get();
    }

    @Test
    public void submitOpensPaymentAndAsksResult() {
        ActivityController<InsuranceFillActivity> c = fill();
        add(c, "781-2345678901");
        InsuranceFillActivity f = pay(c);
        // The order is submitted in the background, so the test waits until an activity start is
        // recorded.
        waitUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
        String url = nextIntent(WebActivity.class).getStringExtra("url");
        // The result dialog appears together with the payment page: the positive button means
        // paid, the negative means a problem.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("遇到问题", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("支付完成", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        answer(AlertDialog.BUTTON_POSITIVE);
        String no = nextIntent(OrderInsureDetailActivity.class).getStringExtra("orderNo");
        assertTrue(no, no.matches("I\\d{14}"));
        // The payment URL carries the order number, the device ID as token and an empty user name.
        assertEquals(Config.URL_INSURE_TOPAY + "?orderNo=" + no + "&b2bToken=" + Global.DEVICE_ID + "&b2bUserName=&", url);
        assertTrue(f.isFinishing());
    }

    @Test
    public void alreadyInsuredPersonsAreMarked() {
        ActivityController<InsuranceFillActivity> c = fill();
        add(c, "781-2345678901");
        InsuranceFillActivity f = pay(c);
        waitUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
        nextIntent(WebActivity.class);
        // The negative answer also leads to the order detail screen and closes the fill screen.
        answer(AlertDialog.BUTTON_NEGATIVE);
        nextIntent(OrderInsureDetailActivity.class);
        assertTrue(f.isFinishing());
        // The first screen is torn down; fillAgain() skips starting the servers, so the order
        // placed above stays on the server for the second attempt.
        c.pause().stop().destroy();

        c = fillAgain();
        add(c, "781-2345678901", "781-2345678907");
        pay(c);
        // The refusal toast names the already insured person; only that row turns red, the new
        // person's row does not, and no payment page opens.
        waitUntil(() -> "张伟 已投保该航班".equals(ShadowToast.getTextOfLatestToast()));
        ListView lv = c.get().findViewById(R.id.lv_insure_person);
        assertEquals(RED, color(row(lv, R.id.tv_insured_person, "张伟")));
        assertNotEquals(RED, color(row(lv, R.id.tv_insured_person, "赵磊")));
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
    }

    @Test
    public void submitRefusedBeforeAnyRequest() {
        ActivityController<InsuranceFillActivity> c = fill();
        InsuranceFillActivity f = c.get();
        // Refusals come in order: empty applicant, one-character name, ten-digit phone, then an
        // empty person list, each as a toast before any request.
        click(f, R.id.btn_insure_pay);
        assertToast("投保人信息不能为空");
        type(f.findViewById(R.id.et_person_insure_name), "王");
        type(f.findViewById(R.id.et_person_insure_phone), "13700137000");
        click(f, R.id.btn_insure_pay);
        assertToast("请填写正确的投保人信息");
        type(f.findViewById(R.id.et_person_insure_name), "王五");
        type(f.findViewById(R.id.et_person_insure_phone), "1370013700");
        click(f, R.id.btn_insure_pay);
        assertToast("请填写正确的投保人信息");
        type(f.findViewById(R.id.et_person_insure_phone), "13700137000");
        click(f, R.id.btn_insure_pay);
        assertToast("请添加被保人");
        // listed earlier, its departure has since come within the hour
        List<?> late = (List<?>) tickets("781-2345678906").getSerializableExtra("list");
        c.newIntent(new Intent(f, InsuranceFillActivity.class).putExtra("list", (Serializable) late));
        click(f, R.id.btn_insure_pay);
        // The late person is refused with the no-time message, and that row is marked red.
        assertToast(str(R.string.insure_notime));
        assertEquals(RED, color(row(f.findViewById(R.id.lv_insure_person), R.id.tv_insured_person, "陈静")));
        // A full second gives any request time to open a screen; none may open.
        idleFor(1000);
        assertNull(shadowOf(f).peekNextStartedActivity());

        // Back asks for confirmation first, and only the positive answer closes the screen.
        f.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要放弃填写保单么？", String.valueOf(shadowOf(d).getTitle()));
        assertFalse(f.isFinishing());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(f.isFinishing());
    }

    @Test
    public void personAddedAgainRefusedUntilDeleted() {
        ActivityController<InsuranceFillActivity> c = fill();
        add(c, "781-2345678901", "781-2345678902");
        // Adding the same ticket in a second batch puts the same person in the list twice.
        add(c, "781-2345678901");
        InsuranceFillActivity f = pay(c);
        assertToast(str(R.string.insure_dup));
        ListView lv = f.findViewById(R.id.lv_insure_person); // a header, then the rows
        // Children 1 and 3 both show the repeated person, and only the later copy at child 3 is
        // marked red.
        assertEquals("张伟 张伟", text(lv.getChildAt(1), R.id.tv_insured_person) + " " + text(lv.getChildAt(3), R.id.tv_insured_person));
        assertNotEquals(RED, color(lv.getChildAt(1)));
        assertEquals(RED, color(lv.getChildAt(3)));
        idleFor(1000);
        assertNull(shadowOf(f).peekNextStartedActivity());
        // The device's order list on the server holds no order number, so the duplicate was caught
        // before any order was created.
        assertFalse(post("/b2b/insur/api/orderList", "b2bToken", Global.DEVICE_ID).contains("orderno"));

        // Deleting the red copy clears the duplicate, and the next pay press reaches the payment
        // page.
        lv.getChildAt(3).findViewById(R.id.btn_del_person_insured).performClick();
        click(f, R.id.btn_insure_pay);
        waitUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
        nextIntent(WebActivity.class);
    }
}
