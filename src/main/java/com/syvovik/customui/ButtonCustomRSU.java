package com.syvovik.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

public class ButtonCustomRSU extends Button {

    Context context;

    public ButtonCustomRSU(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setTypeface(attrs);
    }

    public ButtonCustomRSU(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTypeface(attrs);
    }

    public ButtonCustomRSU(Context context) {
        super(context);
        this.context = context;
        // The cast selects the private AttributeSet overload; a bare null would be ambiguous with
        // the inherited setTypeface(Typeface).
        setTypeface((AttributeSet) null);
    }

    /**
     * Called from every constructor, so the font is applied as the button is made.
     */
    private void setTypeface(AttributeSet attrs) {
        // skip custom fonts in the layout editor on API levels below 21
        if (this.isInEditMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        int attrTextStyle = 0;
        if (attrs != null) {
            int[] attributes = {android.R.attr.textStyle};
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, attributes);
            attrTextStyle = typedArray.getInt(0, 0);
            typedArray.recycle();
        }

        // pick the font asset matching the bold / italic style
        String fontPath = "fonts/RSU_Regular.ttf";

        Typeface typeface = getTypeface();
        // With no typeface set yet, all three tests are skipped and the regular asset is used,
        // even when textStyle asks for bold.
        if(typeface != null){
            // Bold-italic is tested first because style 3 (BOLD 1 | ITALIC 2) would also pass the
            // italic and bold tests below. The typeface bits and the XML bits are checked
            // separately, so either source can choose the asset.
            if((typeface.getStyle() & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC || (attrTextStyle & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC){
                fontPath = "THSarabun-BoldItalic.ttf";
            }else if((typeface.getStyle() & Typeface.ITALIC) == Typeface.ITALIC || (attrTextStyle & Typeface.ITALIC) == Typeface.ITALIC){
                fontPath = "fonts/RSU_Light.ttf";
            }else if((typeface.getStyle() & Typeface.BOLD) == Typeface.BOLD || (attrTextStyle & Typeface.BOLD) ==  Typeface.BOLD){
                fontPath =  "fonts/RSU_BOLD.ttf";
            }
        }

        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setLineSpacing(getPixelFromDp(getContext(), -5), 1);
        }
    }

    public float getPixelFromDp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 160 dpi is the baseline of one pixel per dp, so at 480 dpi the -5 dp spacing becomes -15
        // px.
        float pixelsPerDp = metrics.densityDpi / 160f;
        return dp * pixelsPerDp;
    }

}
