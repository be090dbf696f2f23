/*
 * Handles an image shared into the app: decodes it, stores it in Prefs as a Base64 JPEG string,
 * and records the type "1". The URI comes from the intent data when present, otherwise from the
 * first ClipData item. After saving, it starts SplashScreenActivity with "ParamsDataIntent" set to
 * "True" and then finishes.
 */
package com.bravotro.app.Home.Share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.bravotro.app.SplashScreen.SplashScreenActivity;
import com.bravotro.gharzolhasaneh.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.bravotro.base.activity.BaseActivity;
import com.bravotro.app.prefs.Prefs;

public class WithdrawalShareImage extends BaseActivity {
    //****************************************************************group 0

    public void saveSharedImage(Bitmap sharedImage) {
        // A null bitmap, such as one from an undecodable stream, writes nothing, so the previously
        // stored image and type remain.
        if (sharedImage != null ) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The image is re-encoded as JPEG at quality 70 regardless of its original format,
                // which makes the stored copy lossy.
                sharedImage.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                byte[] imageByteArray = stream.toByteArray();
                //---ذخیره کلید
                Prefs prefs = new Prefs();
                prefs.putString(getApplicationContext(), "keySharedImageByUserToApp", Base64.encodeToString(imageByteArray, Base64.DEFAULT));
                // "1" distinguishes this entry point from the deposit share screen, which stores
                // "2" under the same key. It is written only after the image string succeeds.
                prefs.putString(getApplicationContext(), "keySharedImageByUserToType", "1");

            }
            catch (Exception e){

            }
        }
    }

    //****************************************************************group 1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_layout);

        try {
            Intent shareIntent = getIntent();

            // Intent data wins when set. Without it, getClipData() may be null; the resulting
            // exception lands in the outer catch and skips the splash launch.
            if (shareIntent.getData() != null) {

                Uri imageUri = shareIntent.getData();
                try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                    Bitmap sharedImage = BitmapFactory.decodeStream(inputStream);
                    // Only IOException (opening or closing the file) is caught here; anything
                    // else ends up in the outer catch.
                    saveSharedImage(sharedImage);
                } catch (IOException e) {
                }
            } else {
                // Only item 0 is read, so sharing several images stores just the first.
                Uri imageUri = shareIntent.getClipData().getItemAt(0).getUri();
                try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                    Bitmap sharedImage = BitmapFactory.decodeStream(inputStream);
                    saveSharedImage(sharedImage);
                } catch (Exception e) {
                }
            }
            // The splash screen opens even if nothing was stored, as long as no exception reached
            // the outer catch.
            Intent intent = new Intent(WithdrawalShareImage.this, SplashScreenActivity.class);
            intent.putExtra("ParamsDataIntent", "True");
            startActivity(intent);
        }catch (Exception e){
        }
        // Runs after the try/catch, so the screen always closes, whatever happened above.
        WithdrawalShareImage.this.finish();
    }

    //****************************************************************group 2
}
