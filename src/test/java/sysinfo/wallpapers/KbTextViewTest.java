/*
 * Checks that KbTextView takes its typeface from the fontFamily attribute. A named asset file
 * becomes the view's typeface, and an empty value leaves the typeface a plain TextView gets.
 */
package sysinfo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KbTextViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private KbTextView viewWithFont(String fontFamily) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontFamily, fontFamily).build();
        return new KbTextView(context, attrs);
    }

    @Test
    public void fontAttributeLoadsThatAsset() {
        KbTextView view = viewWithFont("Rajdhani-Medium.ttf");
        assertEquals("Rajdhani-Medium.ttf",
                shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void emptyFontAttributeKeepsDefaultTypeface() {
        // A fresh TextView built on the same context gives the default to compare against.
        assertEquals(new TextView(context).getTypeface(), viewWithFont("").getTypeface());
    }
}
