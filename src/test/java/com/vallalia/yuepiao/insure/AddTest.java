/*
 * Tests ticket entry for flight-delay insurance, using helpers from Insure such as click, type,
 * color, row and assertToast. It covers manual ticket rows, tickets read from SMS through a
 * provider that answers the "sms" authority, and the review screen's checks met one at a time. A
 * last test covers the ID card validator. Static lists are reused: InsuranceFillActivity.list sets
 * how many persons are already insured, and Inbox.rows is the message set.
 */
package com.vallalia.yuepiao.insure;

import static com.vallalia.yuepiao.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.InsuredPersonBean;
import com.vallalia.yuepiao.ui.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;
import java.util.stream.Collectors;

public class AddTest extends Insure {

    /** The device's SMS inbox, holding the rows a test gives. */
    public static class Inbox extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. Each row is address, person,
         * body and date, in the column order the query asserts.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The screen must ask for the inbox with a date cutoff and exactly these four columns,
            // or the assertion fails inside the query.
            assertEquals("content://sms/inbox date>? [address, person, body, date]",
                    uri + " " + selection + " " + Arrays.toString(columns));
            MatrixCursor c = new MatrixCursor(columns);
            for (Object[] r : rows) {
                // Keeps rows strictly newer than the cutoff, as the selection "date>?" asks.
                if ((Long) r[3] > Long.parseLong(args[0])) {
                    c.addRow(r);
                }
            }
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void inbox(String... bodies) { // body, age in days
        long now = System.currentTimeMillis();
        Inbox.rows = new Object[bodies.length / 2][];
        for (int i = 0; i < bodies.length; i += 2) {
            // Dates a message its age in days plus one minute back. An age of "8" means eight days
            // and a minute old, and "0" means one minute old.
            Inbox.rows[i / 2] = new Object[] {"95583", null, bodies[i], now - Long.parseLong(bodies[i + 1]) * 86400000 - 60000};
        }
        Robolectric.setupContentProvider(Inbox.class, "sms");
    }

    static String persons(Intent review) {
        // Unchecked cast of the serialized extra, and it reads as wrong if the extra holds another
        // type.
        List<InsuredPersonBean> l = (List<InsuredPersonBean>) review.getSerializableExtra("list");
        // Sorted, so the order of the review list does not matter.
        return l.stream().map(p -> p.getTicketNo() + " " + p.getPassengerName()).sorted().collect(Collectors.joining(", "));
    }

    static View et(ListView lv, int row) {
        // Offset by one child, since the list's first child is not a ticket row.
        return lv.getChildAt(row + 1).findViewById(R.id.et_ticket);
    }

    @Test
    public void ticketsLookUpPersons() {
        fill();
        assertEquals("781-0000000000 null, 781-2345678901 张伟, 781-2345678902 李娜",
                persons(tickets("781-2345678901", "781-2345678902", "781-0000000000")));
    }

    @Test
    public void ticketRowsAreChecked() {
        // 98 persons are already insured, so the limit is hit once two ticket rows exist.
        InsuranceFillActivity.list = new ArrayList<>(Collections.nCopies(98, new InsuredPersonBean()));
        AddInsuredTicketActivity a = Robolectric.buildActivity(AddInsuredTicketActivity.class).setup().get();
        idleFor(100);
        ListView lv = a.findViewById(R.id.lv_add_ticket);
        click(a, R.id.btn_ticket_next);
        assertToast("请先输入票号");
        // Too short a number, so it is the illegal-ticket check that fires.
        type(et(lv, 0), "781-23456789");
        click(a, R.id.btn_add_more);
        type(et(lv, 1), "781-2345678901");
        click(a, R.id.btn_ticket_next);
        assertToast(str(R.string.ticket_not_legal));
        assertEquals(RED, color(lv.getChildAt(1)));
        assertNotEquals(RED, color(lv.getChildAt(2)));
        type(et(lv, 0), "781-2345678901");
        click(a, R.id.btn_ticket_next);
        assertToast(str(R.string.ticket_dup));
        assertEquals(RED, color(lv.getChildAt(1)) & color(lv.getChildAt(2)));
        lv.getChildAt(1).findViewById(R.id.btn_del).performClick();
        idleFor(100);
        assertEquals("", text(lv.getChildAt(1), R.id.et_ticket));
        click(a, R.id.btn_add_more); // 98 listed + 2 rows
        assertToast("被保人数量已达上限，无法添加");
        // Subtracts the two non-ticket children, leaving the two ticket rows.
        assertEquals(2, lv.getAdapter().getCount() - 2);
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void ticketsFromSms() {
        fill();
        String body = "您的电子客票781-2345678901、781-2345678902已出票";
        // Pairs of body and age. The phone-bill message and the eight-day-old ticket message must
        // not be listed.
        inbox(body, "0", "本月话费20元", "0", "电子客票781-2345678907已出票", "8");
        AddInsuredTicketActivity t = Robolectric.buildActivity(AddInsuredTicketActivity.class).setup().get();
        click(t, R.id.btn_add_ticket_sms);
        InsuranceSmsActivity s = next(InsuranceSmsActivity.class);
        ListView lv = s.findViewById(R.id.lv_sms);
        waitUntil(() -> lv.getChildCount() > 0);
        assertEquals(1, lv.getCount());
        assertEquals("95583 " + body, text(lv.getChildAt(0), R.id.tv_sms_num) + " " + text(lv.getChildAt(0), R.id.tv_sms_content));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent i = nextIntent(InsuranceSmsConfirmActivity.class);
        assertEquals(body, i.getStringExtra("sms_body"));
        assertEquals(List.of("781-2345678901", "781-2345678902"), i.getSerializableExtra("sms_tickets"));
        InsuranceSmsConfirmActivity c = Robolectric.buildActivity(InsuranceSmsConfirmActivity.class, i).setup().get();
        idleFor(100);
        assertEquals(body, text(c, R.id.et_sms_content));
        press(c, "下一步");
        // The person lookup finishes later, so the test waits for the next screen to start.
        waitUntil(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals("781-2345678901 张伟, 781-2345678902 李娜", persons(nextIntent(AddInsuredActivity.class)));
    }

    @Test
    public void smsChecks() {
        inbox("本月话费20元", "0", "电子客票781-2345678907已出票", "8");
        InsuranceSmsActivity s = Robolectric.buildActivity(InsuranceSmsActivity.class).setup().get();
        // With no matching message the screen closes itself after its toast.
        waitUntil(s::isFinishing);
        assertToast("抱歉，无匹配短信，请手动添加票号");

        Intent i = new Intent(s, InsuranceSmsConfirmActivity.class).putExtra("sms_body", "")
                .putExtra("sms_tickets", new ArrayList<>(List.of("781-2345678901", "781-2345678901")));
        InsuranceSmsConfirmActivity c = Robolectric.buildActivity(InsuranceSmsConfirmActivity.class, i).setup().get();
        idleFor(100);
        ListView lv = c.findViewById(R.id.lv_sms_tickets);
        press(c, "下一步");
        assertToast(str(R.string.ticket_dup));
        assertEquals(RED, color(lv.getChildAt(1)) & color(lv.getChildAt(2)));
        // The second row is now too short, so the duplicate mark leaves the first row and only the
        // illegal row stays red.
        type(et(lv, 1), "781-234567");
        press(c, "下一步");
        assertToast(str(R.string.ticket_not_legal));
        assertNotEquals(RED, color(lv.getChildAt(1)));
        assertEquals(RED, color(lv.getChildAt(2)));
        lv.getChildAt(1).findViewById(R.id.btn_del).performClick();
        lv.getChildAt(2).findViewById(R.id.btn_del).performClick();
        // Deleting both rows leaves no tickets, so the empty-input toast returns.
        press(c, "下一步");
        assertToast("请先输入票号");
        assertNull(shadowOf(c).peekNextStartedActivity());
    }

    static View psn(ListView lv, String ticket) {
        // Picks a person row by the last digit of its ticket, for example "3" for 781-2345678903.
        return row(lv, R.id.tv_psn_tk, "781-234567890" + ticket);
    }

    @Test
    public void reviewRefusesUntilEveryCheckPasses() {
        fill();
        AddInsuredActivity a = Robolectric.buildActivity(AddInsuredActivity.class, tickets("781-0000000000",
                "781-2345678905", "781-2345678906", "781-2345678903", "781-2345678904", "781-2345678902",
                "781-2345678901")).setup().get();
        idleFor(100);
        ListView lv = a.findViewById(R.id.lv_psn);
        click(a, R.id.btn_ticket_next);
        assertToast("请删除不合法票号");
        row(lv, R.id.tv_psn_tk, "781-0000000000").findViewById(R.id.btn_psn_del).performClick();
        click(a, R.id.btn_ticket_next);
        assertToast("暂不支持往返票号，请删除");
        psn(lv, "5").findViewById(R.id.btn_psn_del).performClick();
        click(a, R.id.btn_ticket_next);
        assertToast(str(R.string.insure_notime));
        assertFalse(psn(lv, "6").findViewById(R.id.et_psn_num).isFocusable()); // no longer editable
        psn(lv, "6").findViewById(R.id.btn_psn_del).performClick();
        click(a, R.id.btn_ticket_next);
        assertToast(str(R.string.cardnum_not_legal));
        View p1 = psn(lv, "1"); // its view showed 906
        assertTrue(p1.findViewById(R.id.et_psn_num).isFocusableInTouchMode());
        assertEquals("110105199003071239", text(p1, R.id.et_psn_num));
        assertEquals(RED, color(psn(lv, "3").findViewById(R.id.et_psn_num)));
        type(psn(lv, "3").findViewById(R.id.et_psn_num), "440304197811024563");
        click(a, R.id.btn_ticket_next);
        assertToast(str(R.string.insure_birth_null));
        assertEquals(RED, color(psn(lv, "4").findViewById(R.id.btn_psn_birth)));
        psn(lv, "4").findViewById(R.id.btn_psn_birth).performClick();
        // Confirms the dialog as it opens, which fills a value for the row.
        answer(AlertDialog.BUTTON_POSITIVE);
        click(a, R.id.btn_ticket_next);
        assertToast(str(R.string.insure_gender_null));
        psn(lv, "4").findViewById(R.id.btn_psn_sex).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        type(psn(lv, "2").findViewById(R.id.et_psn_num), "110105199003071239"); // 901's holder
        click(a, R.id.btn_ticket_next);
        assertToast(str(R.string.insure_dup));
        assertEquals(RED, color(psn(lv, "2").findViewById(R.id.tv_psn_tk))); // listed after 901
        assertNull(shadowOf(a).peekNextStartedActivity());

        a.onBackPressed();
        assertEquals("您确定要放弃添加被保人么？", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Back asks for confirmation instead of closing.
        assertFalse(a.isFinishing());
    }

    @Test
    public void idCardRule() {
        // An 18-digit number, one ending in X and a 15-digit number each give the empty string,
        // meaning valid.
        assertEquals("", com.vallalia.yuepiao.utils.Validators.IDCardValidate("110105199003071239")
                + com.vallalia.yuepiao.utils.Validators.IDCardValidate("31010419851215002X")
                + com.vallalia.yuepiao.utils.Validators.IDCardValidate("110105900307123"));
        // The first case differs from a valid number only in its last digit, and the third has 17
        // digits. Each must give a non-empty message.
        for (String bad : new String[] {"110105199003071238", "110105199002301236", "11010519900307123"}) {
            assertNotEquals(bad, "", com.vallalia.yuepiao.utils.Validators.IDCardValidate(bad));
        }
    }
}
