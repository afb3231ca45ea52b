/*
 * A TextView that, on construction, swaps its font for a bundled asset and tightens its line
 * spacing by 5dp. The asset is chosen from the bold and italic bits of its typeface and its XML
 * textStyle. Each constructor routes to the private setTypeface(AttributeSet), which calls the
 * inherited setTypeface(Typeface) and then getPixelFromDp.
 */
package com.syvovik.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class TextViewCustomRSU extends TextView {
	Context context;

	public TextViewCustomRSU(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setTypeface(attrs);
	}

	public TextViewCustomRSU(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setTypeface(attrs);
	}

	public TextViewCustomRSU(Context context) {
		super(context);
		this.context = context;
		// Casting null picks the AttributeSet overload rather than the inherited Typeface one.
		setTypeface((AttributeSet) null);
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
		if(typeface != null){
			// Order matters: style 3 would also satisfy the italic and bold checks, so bold-italic
			// is tested first. textStyle="italic" (2) fails this test and lands on the second
			// branch and the light asset.
			if((typeface.getStyle() & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC || (attrTextStyle & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC){
                fontPath = "THSarabun-BoldItalic.ttf";
			}else if((typeface.getStyle() & Typeface.ITALIC) == Typeface.ITALIC || (attrTextStyle & Typeface.ITALIC) == Typeface.ITALIC){
                fontPath = "fonts/RSU_Light.ttf";
			}else if((typeface.getStyle() & Typeface.BOLD) == Typeface.BOLD || (attrTextStyle & Typeface.BOLD) ==  Typeface.BOLD){
				fontPath =  "fonts/RSU_BOLD.ttf";
			}
		}

		setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
		// The test is strictly greater than KITKAT, so API 19 keeps the default spacing and 20 and
		// above get -5 dp, which is -7.5 px at 240 dpi.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			this.setLineSpacing(getPixelFromDp(getContext(), -5), 1);
		}
	}

	public float getPixelFromDp(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float pixelsPerDp = metrics.densityDpi / 160f;
		return dp * pixelsPerDp;
	}

}
