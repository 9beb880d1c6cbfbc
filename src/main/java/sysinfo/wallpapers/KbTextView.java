package sysinfo.wallpapers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class KbTextView extends TextView {

    public KbTextView(Context context) {
        this(context, null);
    }

    public KbTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KbTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取设置字体
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.KbTextView);
        // The attribute is read as an asset path such as "fonts/x.ttf"; an unset or empty value
        // keeps the default typeface.
        String fontFamily = attributes.getString(R.styleable.KbTextView_fontFamily);
        if (!TextUtils.isEmpty(fontFamily)) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontFamily));
        }
        // Recycle only after reading, since the values are gone once the array returns to the
        // pool.
        attributes.recycle();
    }
}
