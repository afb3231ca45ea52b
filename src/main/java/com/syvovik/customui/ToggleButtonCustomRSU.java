/*
 * A ToggleButton that applies a bundled font asset and tighter line spacing from within each
 * constructor. The private setTypeface(AttributeSet) reads textStyle from the attributes and
 * combines it with the current typeface style to pick an asset path. It applies that asset through
 * the inherited Typeface overload, then shrinks line spacing by a dp amount converted in
 * getPixelFromDp.
 */
package com.syvovik.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ToggleButton;

public class ToggleButtonCustomRSU extends ToggleButton {

    public ToggleButtonCustomRSU(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(attrs);
    }

    public ToggleButtonCustomRSU(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(attrs);
    }

    public ToggleButtonCustomRSU(Context context) {
        super(context);
        // The cast makes null resolve to the private AttributeSet overload instead of
        // setTypeface(Typeface).
        setTypeface((AttributeSet) null);
    }

    /**
     * Called from every constructor, so the custom font is applied automatically.
     */
    private void setTypeface(AttributeSet attrs) {
        // skip custom fonts in the layout editor on API levels below 21
        if (this.isInEditMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // This stays 0 (normal) without attributes; textStyle="bold|italic" reads as 3, which is
        // BOLD 1 plus ITALIC 2.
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
        // Without a typeface the style tests are skipped entirely, so the regular asset is used
        // even for a bold textStyle.
        if(typeface != null){
            if((typeface.getStyle() & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC || (attrTextStyle & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC){
                fontPath = "THSarabun-BoldItalic.ttf";
            }else if((typeface.getStyle() & Typeface.ITALIC) == Typeface.ITALIC || (attrTextStyle & Typeface.ITALIC) == Typeface.ITALIC){
                fontPath = "fonts/RSU_Light.ttf";
            }else if((typeface.getStyle() & Typeface.BOLD) == Typeface.BOLD || (attrTextStyle & Typeface.BOLD) ==  Typeface.BOLD){
                fontPath =  "fonts/RSU_BOLD.ttf";
            }
        }

        // createFromAsset throws when the path is not among the app's assets, which fails
        // construction of the widget.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
        // Runs only above KITKAT, so API 19 devices keep normal spacing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            this.setLineSpacing(getPixelFromDp(getContext(), -5), 1);
        }
    }


    public float getPixelFromDp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At densityDpi 160 this is one pixel per dp, and at 480 it is 3.
        float pixelsPerDp = metrics.densityDpi / 160f;
        return dp * pixelsPerDp;
    }

}
