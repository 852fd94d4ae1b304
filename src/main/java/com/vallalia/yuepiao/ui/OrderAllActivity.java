/*
 * Entry screen for the user's orders: tapping the flight row opens OrderListActivity and tapping
 * the insurance row opens OrderInsureListActivity. The title back button only finishes this
 * screen, while the system back key goes through onBackPressed to MenuActivity.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vallalia.yuepiao.R;

public class OrderAllActivity extends Activity implements View.OnClickListener {
    private View lyFlight, lyInsure;
    private Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_all);
        lyFlight = findViewById(R.id.ly_order_flight);
        lyInsure = findViewById(R.id.ly_order_insure);
        // Both rows share the activity as listener, and onClick tells them apart by view id.
        lyFlight.setOnClickListener(this);
        lyInsure.setOnClickListener(this);

        // Unlike the system back key, this button just finishes, returning to whatever activity
        // sits below this one on the stack.
        backBtn = (Button) findViewById(R.id.back_bt);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two row ids are registered here, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.ly_order_flight:
                startActivity(new Intent(this, OrderListActivity.class));
                break;

            case R.id.ly_order_insure:
                startActivity(new Intent(this, OrderInsureListActivity.class));
                break;
        }
    }

    /**
     * Back returns to MenuActivity, the one already on the back stack if there is one, and closes
     * this activity and any above that menu.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MenuActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }
}
