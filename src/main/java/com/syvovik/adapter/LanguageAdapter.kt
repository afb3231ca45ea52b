/*
 * Shows a list of languages in a RecyclerView and marks the one whose code matches the code stored
 * in SharedPref with a highlight color and a check icon. Tapping a row saves that row's code and
 * name to SharedPref, then invokes the supplied callback. The adapter does not rebind rows itself
 * after a tap.
 */
package com.syvovik.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.syvovik.datamodel.M_ListLanguage
import com.syvovik.helper.SharedPref
import com.syvovik.queqselfservice.R

class LanguageAdapter(
    private var pref : SharedPref,
    private val context: Context,
    private var dataLanguage :List<M_ListLanguage>,
    private  var onClickListener : ()-> Unit
    ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val v = inflater.inflate(R.layout.item_language, parent, false)
        // onBindViewHolder casts every holder back to Holder, so this must stay the only holder
        // type created here.
        return Holder(v)
    }

    override fun getItemCount(): Int {
        return dataLanguage.size
    }

    @SuppressLint("LongLogTag")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Holder).item.text = dataLanguage[position].language_name
        // Only the last row hides its divider. With 3 languages, position 2 hides it and 0 and 1
        // show it. Both branches are needed because recycled holders keep their previous
        // visibility.
        if (position == dataLanguage.size-1) {
            holder.viewLine.visibility = View.GONE
        }else{
            holder.viewLine.visibility = View.VISIBLE
        }

        // Selection is decided at bind time by comparing the stored code with this row's code, so
        // only matching rows get the accent color and check icon.
        if(pref.getLanguageCode() == dataLanguage[position].language_code){
            holder.item.setTextColor(context.resources.getColor(R.color.colorTypeA))
            holder.iconCheck.visibility = View.VISIBLE
            Log.d("sharedPref",dataLanguage[position].language_code)
        }else{
            holder.item.setTextColor(context.resources.getColor(R.color.colorBlack))
            holder.iconCheck.visibility = View.GONE
        }
        Log.d("listLanguage.lstLanguage",dataLanguage[position].language_name)
        holder.lineLangLogin.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The listener captures this bind's position, saves the code before the name, then
                // runs the callback.
                pref.setLanguageCode(dataLanguage[position].language_code)
                pref.setLanguageName(dataLanguage[position].language_name)
                onClickListener()

            }
        })

    }


}
