/*
 * Holds the four views of one language row, looked up once per inflated layout, so binding can set
 * text, color and visibility directly.
 */
package com.syvovik.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syvovik.queqselfservice.R

class Holder (v: View): RecyclerView.ViewHolder(v) {
    /**
     * Each lookup is forced non-null with !!, so a layout lacking any of these ids throws when the
     * holder is built.
     */
    val item = v.findViewById<TextView>(R.id.textLangName)!!
    val iconCheck = v.findViewById<ImageView>(R.id.checkLanguage)!!
    val viewLine = v.findViewById<View>(R.id.viewLine)!!
    val lineLangLogin = v.findViewById<ConstraintLayout>(R.id.lineLanguage)!!
}
