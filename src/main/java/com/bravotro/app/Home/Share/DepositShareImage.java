/*
 * Takes an image shared into the app, decodes it to a Bitmap, and stores it in Prefs as a Base64
 * JPEG string. It also records the type "2" under a second key. onCreate reads the image URI from
 * the intent data or, failing that, from the first ClipData item, then passes the decoded bitmap
 * to saveSharedImage. Afterwards it launches SplashScreenActivity with the "ParamsDataIntent"
 * extra and always finishes itself.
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

public class DepositShareImage extends BaseActivity {
    //****************************************************************group 0

    public void saveSharedImage(Bitmap sharedImage) {
        // decodeStream returns null when the stream cannot be decoded as an image; in that case
        // neither key is written and any earlier stored image stays in place.
        if (sharedImage != null ) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Whatever the source format, the image is re-encoded as JPEG at quality 70, which
                // can shrink it but is lossy.
                sharedImage.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                byte[] imageByteArray = stream.toByteArray();
                //---ذخیره کلید
                Prefs prefs = new Prefs();
                prefs.putString(getApplicationContext(), "keySharedImageByUserToApp", Base64.encodeToString(imageByteArray, Base64.DEFAULT));
                // The type value is written after the image, so a failure in the first putString
                // leaves the type key unchanged. The withdrawal share screen writes "1" to this
                // same key.
                prefs.putString(getApplicationContext(), "keySharedImageByUserToType", "2");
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

            // A non-null data URI takes precedence. Otherwise a null ClipData throws a
            // NullPointerException, which the outer catch swallows, so the splash screen is
            // skipped.
            if (shareIntent.getData() != null) {

                Uri imageUri = shareIntent.getData();
                try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                    Bitmap sharedImage = BitmapFactory.decodeStream(inputStream);
                    // This catch covers only IOException (a file that cannot be opened or
                    // closed). Other exceptions reach the outer catch and skip the splash launch.
                    saveSharedImage(sharedImage);
                } catch (IOException e) {
                }
            } else {
                // Only the first ClipData item is used, and any further shared images are ignored.
                Uri imageUri = shareIntent.getClipData().getItemAt(0).getUri();
                try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                    Bitmap sharedImage = BitmapFactory.decodeStream(inputStream);
                    saveSharedImage(sharedImage);
                } catch (Exception e) {
                }
            }
            // The splash screen is started even when decoding returned null and nothing was saved,
            // provided no exception escaped to the outer catch.
            Intent intent = new Intent(DepositShareImage.this, SplashScreenActivity.class);
            intent.putExtra("ParamsDataIntent", "True");
            startActivity(intent);
        }catch (Exception e){
        }
        // finish sits outside the try, so the activity closes on every path, including failed
        // ones.
        DepositShareImage.this.finish();
    }

    //****************************************************************group 2
}
