/*
 * Checks that an image shared into the app reaches the right add screen. A share activity finishes
 * at once and starts the splash screen, which leads to HomeActivity with the image and its type
 * stored in Prefs; HomeActivity then opens the add screen, which shows the image and clears both
 * keys. shareInto walks this chain once per test, and png supplies a small image whose size proves
 * it arrived whole.
 */
package com.bravotro.app.Home.Share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bravotro.app.Deposits.AddDepositsActivity;
import com.bravotro.app.Home.HomeActivity;
import com.bravotro.app.SplashScreen.SplashScreenActivity;
import com.bravotro.app.Withdrawals.AddWithdrawalsActivity;
import com.bravotro.app.prefs.Prefs;
import com.bravotro.gharzolhasaneh.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import start.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An image shared into the app (ACTION_SEND) becomes the receipt of a new deposit or withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    /** A 12x8 red PNG written to the app's cache; its file Uri. */
    private static Uri png() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Written to the app's cache so that a file Uri can point at it.
        File file = new File(app.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Signs in, shares, follows splash and HomeActivity; checks the add screen shows the image and the keys are gone. */
    private static void shareInto(Intent share, String type, Class<? extends Activity> addScreen) throws Exception {
        StubServer.start().reset();
        HomeActivity.lastActiveTime = 0;
        AppStart.signIn();
        Context app = RuntimeEnvironment.getApplication();
        share.setAction(Intent.ACTION_SEND);
        Activity shareScreen = AppStart.open(share);
        // The share screen is already finishing when opened; splash is the next started activity.
        assertTrue(shareScreen.isFinishing());
        Intent splash = AppStart.waitForNextActivity(10000);
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        AppStart.open(splash);
        Intent home = AppStart.waitForNextActivity(10000);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Deposits store type 2 and withdrawals type 1, while the image key holds a non-empty
        // value.
        assertEquals(type, new Prefs().getString(app, "keySharedImageByUserToType"));
        assertFalse(new Prefs().getString(app, "keySharedImageByUserToApp").isEmpty());

        // Opening home starts the add screen chosen by the stored type.
        AppStart.open(home);
        Intent add = AppStart.waitForNextActivity(10000);
        assertEquals(addScreen.getName(), add.getComponent().getClassName());
        Activity screen = AppStart.open(add);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // 12x8 matches png(), so the add screen shows the shared bitmap itself.
        assertEquals(12, shown.getWidth());
        assertEquals(8, shown.getHeight());
        assertEquals("", new Prefs().getString(app, "keySharedImageByUserToApp"));
        assertEquals("", new Prefs().getString(app, "keySharedImageByUserToType"));
    }

    @Test
    public void imageSharedAsDataOpensAddDepositShowingIt() throws Exception {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), DepositShareImage.class);
        // Shared as the intent data, with an explicit type.
        shareInto(share.setDataAndType(png(), "image/png"), "2", AddDepositsActivity.class);
    }

    @Test
    public void imageSharedAsClipDataOpensAddWithdrawalShowingIt() throws Exception {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), WithdrawalShareImage.class);
        // Shared only through ClipData, with no data Uri set.
        share.setType("image/png").setClipData(ClipData.newRawUri("receipt", png()));
        shareInto(share, "1", AddWithdrawalsActivity.class);
    }
}
