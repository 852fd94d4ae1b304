package com.vallalia.yuepiao.insure;

import static com.vallalia.yuepiao.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.ui.*;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the insurance tests; a tall screen keeps every list row on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public abstract class Insure {

    /**
     * The list is static and would otherwise carry persons into the next test.
     */
    @After
    public void clearList() {
        InsuranceFillActivity.list = null;
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void assertToast(String text) {
        // Posted work runs first, so a toast shown from a handler is counted.
        idleFor(100);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idleFor(100);
    }

    /** Presses a button of the dialog last shown. */
    static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idleFor(100);
    }

    /** Presses the button showing the label. */
    static void press(Activity a, String label) {
        java.util.ArrayList<View> v = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(v, label, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the label. It fails if none does.
        v.get(0).performClick();
        idleFor(100);
    }

    static void type(View v, String text) {
        ((TextView) v).setText(text);
        idleFor(100);
    }

    static int color(View v) {
        // Gives 0 for any background that is not a plain colour, so such rows never equal RED.
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }

    static final int RED = 0xFFFFD6D6; // R.color.light_red

    /** The row of the list showing text in the view with the given id. */
    static View row(ListView lv, int id, String text) {
        // Only rows that are laid out are children, which is why the class asks for a tall screen.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The fill screen, reached from the menu, once it shows the product. */
    static ActivityController<InsuranceFillActivity> fill() {
        // Servers start once per test. fillAgain reuses them.
        startServers();
        return fillAgain();
    }

    static ActivityController<InsuranceFillActivity> fillAgain() {
        ActivityController<InsuranceFillActivity> c = Robolectric.buildActivity(InsuranceFillActivity.class).setup();
        // The product loads asynchronously, and the type field stays empty until it arrives.
        waitUntil(() -> ((TextView) c.get().findViewById(R.id.tv_insure_type)).length() > 0);
        return c;
    }

    /** Types the tickets on the ticket screen and goes on: the intent of the review screen. */
    static Intent tickets(String... t) {
        AddInsuredTicketActivity a = Robolectric.buildActivity(AddInsuredTicketActivity.class).setup().get();
        idleFor(100);
        ListView lv = a.findViewById(R.id.lv_add_ticket);
        for (int i = 0; i < t.length; i++) {
            // Child 0 is not a ticket row. The first row exists from the start, and each further
            // one needs btn_add_more.
            if (i > 0) {
                click(a, R.id.btn_add_more);
            }
            type(lv.getChildAt(i + 1).findViewById(R.id.et_ticket), t[i]);
        }
        click(a, R.id.btn_ticket_next);
        // Going on waits for the tickets to be checked, so the review screen starts later.
        waitUntil(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        return nextIntent(AddInsuredActivity.class);
    }

    /** Adds the ticket holders to the fill screen through the ticket and review screens. */
    static void add(ActivityController<InsuranceFillActivity> fill, String... t) {
        // Confirms the review screen unchanged.
        click(Robolectric.buildActivity(AddInsuredActivity.class, tickets(t)).setup().get(), R.id.btn_ticket_next);
        // The persons reach the open fill screen as a new intent, not a new activity.
        fill.newIntent(nextIntent(InsuranceFillActivity.class));
        idleFor(100);
    }

    /** The intent as another activity gets it on a device: through a Parcel, extras copied. */
    static Intent parcel(Intent i) {
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        // Rewinds so reading starts at the first byte written.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Lets Serializable extras of the app's classes be resolved when they are read.
        copy.setExtrasClassLoader(Insure.class.getClassLoader());
        return copy;
    }
}
