/*
 * Runs each copied helper against the real Android, Material, Gson, Kotlin and SLF4J types it
 * wraps, under Robolectric so that bitmaps, text paints and parcels work in a JVM test. Each test
 * builds one helper, gives it fixed input and compares the output with the values the underlying
 * library gives, and no test depends on another's result.
 */
package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextPaint;

import androidx.customview.view.AbsSavedState;

import com.google.android.material.resources.TextAppearanceFontCallback;
import com.google.gson.JsonNull;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.ILoggerFactory;

import java.io.IOException;
import java.io.StringReader;

import app.color.ColorOverlay;
import app.json.JsonPrimitive;
import app.json.TypeAdapter;
import app.sdk.Sdk;
import app.shadow.ShadowPainter;
import app.text.TextAppearance;
import reflect.JvmClassesKt;
import savedstate.MapSavedState;

import static org.junit.Assert.*;

/** The library copies, each run through the real library underneath. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest {

    @Test
    public void colorOverlayBlendsAtElevation() {
        // The comment's example: elevation 8 at density 2 gives about 0.092; white at 24/255 over black.
        ColorOverlay overlay = new ColorOverlay(true, Color.WHITE, Color.TRANSPARENT, Color.BLACK, 2f);
        // 8 px at density 2 is 4 dp, and the 0.001 tolerance allows for float rounding.
        assertEquals(0.092f, overlay.elevationOverlayAlpha(8f), 0.001f);
        // 0.092 of 255 is about 23.5, so white laid over black at that alpha gives 24 on each of
        // red, green and blue.
        assertEquals(Color.rgb(24, 24, 24), overlay.overlayIfEnabled(Color.BLACK, 8f));
        // Only the surface color passed to the constructor, black here, is overlaid, so red is
        // expected back unchanged.
        assertEquals(Color.RED, overlay.overlayIfEnabled(Color.RED, 8f));
    }

    @Test
    public void shadowPainterDrawsCornerAndEdge() {
        // A new ARGB_8888 bitmap starts fully transparent, so any alpha above 0 read below can
        // only come from the painter.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ShadowPainter painter = new ShadowPainter(Color.BLACK);
        // The arc runs from 180 degrees through a 90-degree sweep, which puts the corner shadow at
        // the upper left of the 10..50 square.
        painter.drawCornerShadow(canvas, new Matrix(), new RectF(10, 10, 50, 50), 10, 180f, 90f);
        painter.drawEdgeShadow(canvas, new Matrix(), new RectF(10, 60, 90, 80), 10);
        assertTrue(Color.alpha(bitmap.getPixel(14, 14)) > 0);   // corner ring, upper-left quadrant
        assertEquals(0, Color.alpha(bitmap.getPixel(22, 22)));  // the inner wedge is clipped out
        assertTrue(Color.alpha(bitmap.getPixel(50, 75)) > 0);   // edge band, now 50..80
    }

    @Test
    public void textAppearanceAppliesToPaint() {
        // Body1 is read from the Material library's own style resources.
        TextAppearance appearance = new TextAppearance(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.TextAppearance_MaterialComponents_Body1);
        TextPaint paint = new TextPaint();
        // The font callback does nothing, so only what the call sets on the paint before it
        // returns is checked.
        appearance.updateDrawState(RuntimeEnvironment.getApplication(), paint, new TextAppearanceFontCallback() {
            @Override public void onFontRetrieved(Typeface typeface, boolean sync) { }
            @Override public void onFontRetrievalFailed(int reason) { }
        });
        assertEquals(32f, paint.getTextSize(), 0.01f); // 16sp at xhdpi
        // TextPaint keeps letter spacing in ems, not in pixels.
        assertEquals(0.03125f, paint.getLetterSpacing(), 0.0001f);
        assertNotNull(paint.getTypeface());
    }

    @Test
    public void jsonPrimitiveEqualityAndNullSafe() throws IOException {
        // An int and a long of the same value must be equal, and their hash codes must then match
        // as well, or equal keys would land in different hash buckets.
        assertEquals(new JsonPrimitive(1), new JsonPrimitive(1L));
        assertEquals(new JsonPrimitive(1).hashCode(), new JsonPrimitive(1L).hashCode());
        // An integral value also equals the same number given as a double.
        assertEquals(new JsonPrimitive(1), new JsonPrimitive(1.0));
        // NaN equals NaN here, unlike the == comparison on double.
        assertEquals(new JsonPrimitive(Double.NaN), new JsonPrimitive(Double.NaN));
        // The string "1" stays distinct from the number 1.
        assertNotEquals(new JsonPrimitive("1"), new JsonPrimitive(1));
        TypeAdapter<String> length = new TypeAdapter<String>() {
            // write calls value.length(), which would throw on null, so the null results below
            // show that nullSafe() handles null before write or read is reached.
            @Override public void write(JsonWriter out, String value) throws IOException { out.value(value.length()); }
            @Override public String read(JsonReader in) throws IOException { return in.nextString(); }
        }.nullSafe();
        // A null value becomes the shared JsonNull instance, which is checked by identity.
        assertSame(JsonNull.INSTANCE, length.toJsonTree(null));
        // "abc" is written as its length, 3.
        assertEquals(new com.google.gson.JsonPrimitive(3), length.toJsonTree("abc"));
        // The JSON literal null reads back as a Java null instead of reaching nextString().
        assertNull(length.read(new JsonReader(new StringReader("null"))));
        assertEquals("x", length.read(new JsonReader(new StringReader("\"x\""))));
    }

    @Test
    public void jvmClassesGiveBoxedClass() {
        // Taken through its Kotlin class, int gives Integer as the object type but stays the
        // primitive int as the plain Java class.
        assertEquals(Integer.class, JvmClassesKt.getJavaObjectType(JvmClassesKt.getKotlinClass(int.class)));
        assertEquals(int.class, JvmClassesKt.getJavaClass(JvmClassesKt.getKotlinClass(int.class)));
    }

    @Test
    public void mapSavedStateSurvivesParcel() {
        // EMPTY_STATE as the super state lets the test check that this same marker instance comes
        // back.
        MapSavedState state = new MapSavedState(AbsSavedState.EMPTY_STATE);
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        state.states.put("s", bundle);
        Parcel parcel = Parcel.obtain();
        // Writing leaves the parcel's position at the end, so it has to be rewound before reading.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MapSavedState copy = MapSavedState.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after createFromParcel has finished reading it.
        parcel.recycle();
        assertEquals(1, copy.states.size());
        assertEquals("v", copy.states.get("s").getString("k"));
        assertSame(AbsSavedState.EMPTY_STATE, copy.getSuperState());
    }

    @Test
    public void sdkHandsOutOneLoggerPerName() {
        ILoggerFactory provider = Sdk.getInstance().getProvider();
        // Asking twice for the same name must return the very same logger object.
        assertSame(provider.getLogger("a"), provider.getLogger("a"));
        assertNotSame(provider.getLogger("a"), provider.getLogger("b"));
        assertEquals("a", provider.getLogger("a").getName());
        // Logs through a {} placeholder, and the test only needs this call not to throw.
        provider.getLogger("a").info("logged {}", 1);
    }
}
