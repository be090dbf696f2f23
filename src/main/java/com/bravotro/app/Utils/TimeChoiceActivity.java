/*
 * Lets the user pick an hour and minute on two snapping circular number lists and returns the
 * choice as a zero-padded "HH:mm" string under "ParamsDataIntent". The starting position comes
 * from the same extra when the caller sends one, otherwise from getCurrentTime. Cancel finishes
 * without setting a result.
 */
package com.bravotro.app.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.gharzolhasaneh.android.R;

import com.bravotro.base.activity.BaseActivity;
import app.ui.list.CircularNumberAdapter;
import app.ui.list.SnapScrollHelper;

public class TimeChoiceActivity extends BaseActivity {
    private CircularNumberAdapter hourAdapter;
    private CircularNumberAdapter minuteAdapter;
    private int initialHour = 0;
    private int initialMinute = 0;
    /**
     * Makes the delayed afterFirstResume call happen on the first onResume only, not on later
     * returns to the activity.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_time_selected_layout);
        this.prepareWindow();
        this.initBaseLayout();
        // Must run before the helpers are attached, since they start at initialHour and
        // initialMinute.
        this.readInitialTime();
        this.hourAdapter = new CircularNumberAdapter(this, 0, 23);
        this.minuteAdapter = new CircularNumberAdapter(this, 0, 59);
        RecyclerView hourRecycler = (RecyclerView)this.findViewById(R.id.date_recycler_view);
        RecyclerView minuteRecycler = (RecyclerView)this.findViewById(R.id.time_recycler_view);
        // The counts 24 and 60 match the 0-23 and 0-59 ranges given to the adapters.
        new SnapScrollHelper(this, this.hourAdapter).attach(hourRecycler, this.hourAdapter, 24, this.initialHour);
        new SnapScrollHelper(this, this.minuteAdapter).attach(minuteRecycler, this.minuteAdapter, 60, this.initialMinute);
        TextViewSpecial save = (TextViewSpecial)this.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // Returns the picked time as zero-padded "HH:mm"
                String finalTime = TimeChoiceActivity.this.hourAdapter.getSelectedItem().length() == 1 ? "0" + TimeChoiceActivity.this.hourAdapter.getSelectedItem() : TimeChoiceActivity.this.hourAdapter.getSelectedItem();
                // For selections "7" and "5" this yields "07:05"; two-digit values are kept as
                // they are.
                finalTime = finalTime + ":" + (TimeChoiceActivity.this.minuteAdapter.getSelectedItem().length() == 1 ? "0" + TimeChoiceActivity.this.minuteAdapter.getSelectedItem() : TimeChoiceActivity.this.minuteAdapter.getSelectedItem());
                Intent data = new Intent();
                data.putExtra("ParamsDataIntent", finalTime);
                TimeChoiceActivity.this.setResult(RESULT_OK, data);
                TimeChoiceActivity.this.finish();
            }
        });
        TextViewSpecial cancel = (TextViewSpecial)this.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                TimeChoiceActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.firstResume) {
            this.firstResume = false;
            // Runs afterFirstResume 450 ms later on the Handler of the thread calling onResume.
            new Handler().postDelayed(new Runnable(){

                @Override
                public void run() {
                    TimeChoiceActivity.this.afterFirstResume();
                }
            }, 450L);
        }
    }

    /**
     * Splits the text on the colon and parses both parts. On a parse failure the catch keeps what
     * was already set, e.g. "9:xx" leaves hour 9 and minute 0. A missing or empty extra falls back
     * to getCurrentTime, whose result is parsed the same way.
     */
    protected void readInitialTime() {
        try {
            String timeValue = this.getIntent().getStringExtra("ParamsDataIntent");
            if (timeValue != null && !timeValue.isEmpty()) {
                this.initialHour = Integer.parseInt(timeValue.split(":")[0]);
                this.initialMinute = Integer.parseInt(timeValue.split(":")[1]);
            } else {
                String currentTime = this.getCurrentTime();
                this.initialHour = Integer.parseInt(currentTime.split(":")[0]);
                this.initialMinute = Integer.parseInt(currentTime.split(":")[1]);
            }
        }
        catch (Exception exception) {}
    }
}
