/*
 * An EditText that gets a bundled font asset and 5dp tighter line spacing while it is constructed.
 * It adds helpers to set its text, cap its length, pick a numeric input type from a format string
 * and read bare sizes as sp. The private setTypeface(AttributeSet) chooses the asset from the bold
 * and italic bits of the typeface and the XML textStyle, then applies it through the inherited
 * Typeface overload.
 */
package com.syvovik.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

public class EditTextCustomRSU extends EditText {
    Context context;

    public EditTextCustomRSU(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setTypeface(attrs);
    }

    public EditTextCustomRSU(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTypeface(attrs);
    }

    public EditTextCustomRSU(Context context) {
        super(context);
        this.context = context;
        // Casting null picks the private AttributeSet overload rather than the inherited
        // setTypeface(Typeface).
        setTypeface((AttributeSet) null);
    }

    public void setTextChangeLanguage(String message){
        setText(message);
    }

    /**
     * Replaces the whole filter array with a single LengthFilter, so any filter set before is
     * dropped, and input longer than length is cut off.
     */
    public void setMaxLength(int length){
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        this.setFilters(filterArray);
    }

    /**
     * A null format throws at equals, and a string matching neither branch leaves the input type
     * as it was. The second branch uses setRawInputType, which sets the type without updating the
     * key listener the way setInputType does. It then caps input at 17 characters through
     * setMaxLength, which replaces any other filters.
     */
    public void setFormat(String format){
        if(format.equals("decimal")){
            this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else if(format.equals("xxxxxxxxxxxxx")){
            this.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            this.setMaxLength(17);
        }
    }

    @Override
    public void setTextSize(float size){
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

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
        // No typeface means every style test is skipped and the regular asset wins, whatever
        // textStyle says. Bold-italic goes first because style 3 also matches the italic and bold
        // tests.
        if(typeface != null){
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
            // getPixelFromDp scales -5 dp by densityDpi/160, giving -10 px at 320 dpi. The result
            // is added to each line's height with multiplier 1.
            this.setLineSpacing(getPixelFromDp(getContext(), -5), 1);
        }
    }

    public float getPixelFromDp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float pixelsPerDp = metrics.densityDpi / 160f;
        return dp * pixelsPerDp;
    }
}
