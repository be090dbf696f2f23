/*
 * Lets the user draw a signature on a DrawingView and returns it to the caller as a Base64 string
 * in the "ParamsDataIntent" extra with RESULT_OK. Clear wipes the drawing. Cancel closes without
 * setting a result. Save refuses an empty drawing and shows a message instead.
 */
package com.bravotro.app.Withdrawals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravotro.base.View.DrawingView;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.gharzolhasaneh.android.R;

import com.bravotro.base.activity.BaseActivity;

public class AddSignActivity extends BaseActivity {
    private DrawingView drawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_sign_layout);
        initBaseLayout();
        drawingView = findViewById(R.id.sign_image_view_draw);
        ((TextViewSpecial) findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    drawingView.clear();
                } catch (Exception ignored) {
                }
            }
        });
        ((TextViewSpecial) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set, so the caller sees RESULT_CANCELED and keeps any signature it
                // already had.
                finish();
            }
        });
        ((TextViewSpecial) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A null or empty encoding counts as no signature, and the screen stays open
                    // so the user can draw again.
                    if (drawingView.getDrawingAsBase64() == null || drawingView.getDrawingAsBase64().isEmpty()) {
                        showMessage(getString(R.string.massageSignIsEmpty));
                    } else {
                        Intent intent = new Intent();
                        // AddWithdrawalsActivity reads this extra under request code 4702. It
                        // strips any data-URI prefix only for its preview and keeps the full
                        // string.
                        intent.putExtra("ParamsDataIntent", drawingView.getDrawingAsBase64());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }
}
