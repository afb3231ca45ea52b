/*
 * Binds M_Service items into item_service rows, showing each item's icon, localized name and
 * waiting count. A prefix header appears only at the start of each prefix group. setColor supplies
 * the color strings and the submit flag that the view holders read; the holder constructor applies
 * text and line colors, so setColor must be called before rows are created. A row click reports
 * its position to the hosting QueueListener and, when submit_queue_show is false, submits a queue
 * once through QueueActivity, guarded by isUse. setSelectItem styles each row: a filled background
 * when selected, a bordered gradient otherwise.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvovik.customui.TextViewCustomRSU;
import com.syvovik.datamodel.M_Service;
import com.syvovik.helper.SharedPref;
import com.syvovik.queqselfservice.R;
import com.syvovik.queqselfservice.activity.QueueActivity;
import com.syvovik.queqselfservice.listener.QueueListener;

import java.util.Arrays;
import java.util.List;

public class ServiceItemAdapter extends ServiceAdapter<ServiceItemAdapter.ServiceViewHolder> {
    private Context context;
    private ServiceViewHolder serviceViewHolder;
    /**
     * Set to true by the first click submission and never reset in this class, so later clicks
     * only report the selection.
     */
    public boolean isUse = false;
    /**
     * Colors are strings that Color.parseColor accepts; list_service_color may hold several
     * comma-separated colors for the unselected gradient.
     */
    private String list_service,list_service_color,list_service_text_color_th,list_service_text_color_en,list_service_frame_color;
    private String list_service_topic_color, list_service_text_topic_color;
    /**
     * When false, a row click submits the queue directly, once (see isUse).
     */
    private boolean submit_queue_show;
    public SharedPref sharedPref;

    public ServiceItemAdapter(Context context) {
        this.context = context;
        sharedPref = new SharedPref(context);
    }

    /**
     * Shared by all holders; each unselected bind replaces it with a new drawable.
     */
    GradientDrawable gradientDrawable;


    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
        return new ServiceViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        // setView runs first so it records the position that clicks report; the selection style is
        // applied after it.
        holder.setView(getItem(position), position);
        holder.setSelectItem(isSelected(position));
        // The first row always shows the header. For example, prefixes A, A, B show headers at
        // rows 0 and 2, and setIndex records A at 0 and B at 2.
        if(position == 0){
            holder.setVisibility(View.VISIBLE);
            setIndex(getItem(position).getPrefix(),position);
        }else{

            // Show the prefix header only on the first item of each prefix group
            if(getItem(position).getPrefix().equals(getItem(position-1).getPrefix())){
                holder.setVisibility(View.GONE);
            }else{
                holder.setVisibility(View.VISIBLE);
                setIndex(getItem(position).getPrefix(),position);
            }

        }
    }

    /**
     * This only stores the values. Holders keep the text colors from their constructor, but
     * setSelectItem reads these fields again on every bind.
     */
    public void setColor(String type_color, String col,String color_text_th,String color_text_en,String color_frame,
                         String color_topic, String color_text_topic, boolean submit_queue_show) {
        this.list_service = type_color;
        this.list_service_color = col;
        this.list_service_text_color_th = color_text_th;
        this.list_service_text_color_en = color_text_en;
        this.list_service_frame_color = color_frame;
        this.list_service_topic_color = color_topic;
        this.list_service_text_topic_color = color_text_topic;
        this.submit_queue_show = submit_queue_show;
    }

    public ServiceViewHolder getServiceViewHolder() {
        return this.serviceViewHolder;

    }

    private void setServiceViewHolder(ServiceViewHolder ser) {
        this.serviceViewHolder = ser;
    }


    /**
     * A non-static inner class, so it can read the adapter's color fields, isUse and sharedPref.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private ImageView imService;
        private LinearLayout layoutItem;
        private TextViewCustomRSU tvNameService, tvNameServiceEn;
        private TextViewCustomRSU tvWaitingQueue;
        private QueueListener queueListener;
        /**
         * The adapter position of the bound item; clicks report it.
         */
        private int position_select = 0;
        private int serviceLanguage;
        private RelativeLayout layoutPrefix;
        private TextViewCustomRSU tvSetPosition1, tvSetPosition2;
        private View vLine1, vLine2;
        SharedPreferences settings;


        ServiceViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            imService = v.findViewById(R.id.imService);
            layoutItem = v.findViewById(R.id.layoutItem);
            tvNameService = v.findViewById(R.id.tvNameService);
            tvNameServiceEn = v.findViewById(R.id.tvNameServiceEn);
            tvWaitingQueue = v.findViewById(R.id.tvWaitingQueue);
            vLine1 = v.findViewById(R.id.vLine1);
            vLine2 = v.findViewById(R.id.vLine2);

            layoutPrefix = v.findViewById(R.id.layoutPrefix);
            tvSetPosition1 = v.findViewById(R.id.tvSetPosition1);
            tvSetPosition2 = v.findViewById(R.id.tvSetPosition2);

            // A null or empty color string falls back to black, so parseColor is never given an
            // empty value here.
            String text_th = TextUtils.isEmpty(list_service_text_color_th)? "#000000":list_service_text_color_th;
            String text_en = TextUtils.isEmpty(list_service_text_color_en)? "#000000":list_service_text_color_en;
            String topic_color = TextUtils.isEmpty(list_service_text_topic_color)? "#000000":list_service_text_topic_color;
            String line_color1 = TextUtils.isEmpty(list_service_topic_color)? "#000000":list_service_topic_color;
            String line_color2 = TextUtils.isEmpty(list_service_topic_color)? "#000000":list_service_topic_color;
            tvNameService.setTextColor(Color.parseColor(text_th));
            tvNameServiceEn.setTextColor(Color.parseColor(text_en));
            tvWaitingQueue.setTextColor(Color.parseColor(topic_color));
            vLine1.setBackgroundColor(Color.parseColor(line_color1));
            vLine2.setBackgroundColor(Color.parseColor(line_color2));

            // Only a context that implements QueueListener gets click reporting; otherwise
            // queueListener stays null.
            if (context instanceof QueueListener) {
                this.queueListener = (QueueListener) context;
            }

            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueListener.onClickItemSelected(position_select);
                    // Submits at most once per adapter, because isUse is set before the call. The
                    // context must be a QueueActivity for this cast.
                    if(!submit_queue_show && !isUse) {
                        isUse = true;
                        ((QueueActivity)context).submitQueueFromItemClick();
                    }
                }
            });

            settings = context.getSharedPreferences("settings",Context.MODE_PRIVATE);
            serviceLanguage = settings.getInt("list_service_language",0);
        }

        public void setView(M_Service service, int position) {
            this.position_select = position;
            // Icon id 99 gives no drawable, so the icon is hidden. Ids 1 to 7 map to their own
            // icons, and any other id maps to icon8.
            imService.setBackground(getDrawable(service.getIcon_id(),false));
            imService.setTag(service.getIcon_id());
            if(getDrawable(service.getIcon_id(),false) == null){
                imService.setVisibility(View.GONE);
            }else{
                imService.setVisibility(View.VISIBLE);
            }
            // Replaces every X in txt_waiting with the waiting count. For example, a template "X
            // waiting" with 4 becomes "4 waiting".
            tvWaitingQueue.setText(context.getResources().getString(R.string.txt_waiting)
                    .replaceAll("X",String.valueOf(service.getQueue_waiting())));
            // In a vertical LinearLayout parent, a zero height with weight 1 lets tvSetPosition1
            // take its share of the leftover height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0,1f);
            params.setMargins(0, 0, 0, 0);

            try {
                // Uses the alternate name for the current language code when there is one. It
                // falls back to service_name when the map has no entry or the lookup throws, for
                // example on a null map.
                if(service.getService_name_alt_list().get(sharedPref.getLanguageCode())!=null){
                    tvNameService.setText(service.getService_name_alt_list().get(sharedPref.getLanguageCode()));
                }else{
                    tvNameService.setText(service.getService_name());
                }
            }catch (Exception e){
                tvNameService.setText(service.getService_name());
                e.printStackTrace();
            }

            tvSetPosition1.setLayoutParams(params);
        }

        /**
         * Updates only the count text, without rebinding the row.
         */
        public void reloadQueueWaiting(M_Service service) {
            tvWaitingQueue.setText(context.getResources().getString(R.string.txt_waiting)
                    .replaceAll("X", String.valueOf(service.getQueue_waiting())));
        }

        public int getPosition_select() {
            return position_select;
        }

        /**
         * Shows or hides only the prefix header, not the whole row.
         */
        void setVisibility(int visible) {
            layoutPrefix.setVisibility(visible);
        }
        /**
         * isSelect picks the white variant of each icon; setView always asks for the normal one.
         */
        public Drawable getDrawable(int icon_id,boolean isSelect){
            Drawable drawable=null;
            if(icon_id==1){
                drawable = context.getResources().getDrawable(isSelect?R.drawable.icon1white: R.drawable.icon1);
            }else if(icon_id==2){
                drawable = context.getResources().getDrawable(isSelect?R.drawable.icon2white: R.drawable.icon2);
            }else if(icon_id==3){
                drawable = context.getResources().getDrawable(isSelect?R.drawable.icon3white: R.drawable.icon3);
            }else if(icon_id==4){
                drawable = context.getResources().getDrawable(isSelect?R.drawable.icon4white: R.drawable.icon4);
            }else if(icon_id==5){
                drawable = context.getResources().getDrawable(isSelect?R.drawable.icon5white: R.drawable.icon5);
            }else if(icon_id==6){
                drawable = context.getResources().getDrawable(isSelect?R.drawable.icon6white: R.drawable.icon6);
            }else if(icon_id==7){
                drawable = context.getResources().getDrawable(isSelect?R.drawable.icon7white: R.drawable.icon7);
            }else if(icon_id==99){
                // Callers treat null as "no icon" and hide the ImageView.
                return null;
            }else{
                drawable = context.getResources().getDrawable(isSelect?R.drawable.icon8white: R.drawable.icon8);
            }
            return drawable;
        }


        /**
         * Called on every bind, so each row is restyled from the current color fields.
         */
        void setSelectItem(boolean select) {
            String bg_item_unselect = "#000000";
            if(select){
                // Sets the fill of the bg_service2 drawable to list_service; the drawable's root
                // must be a GradientDrawable for this cast.
                layoutItem.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_service2));
                GradientDrawable dr = (GradientDrawable) layoutItem.getBackground();
                dr.setColor(Color.parseColor(list_service));
            }else{
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);

                gradientDrawable.setStroke(3, Color.parseColor(TextUtils.isEmpty(list_service_frame_color)?
                        bg_item_unselect:list_service_frame_color));
                gradientDrawable.setCornerRadius(30f);
                gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);

                // Comma-separated colors become a top-to-bottom gradient; for example,
                // "#FFFFFF,#000000" fades from white to black. Unlike the other colors,
                // list_service_color has no black fallback and must not be null.
                List<String> colorStrings = Arrays.asList(list_service_color.split(","));
                int[] colorList;
                if(colorStrings.size() == 1){
                    // A gradient needs at least two colors
                    colorList = new int[]{Color.parseColor(colorStrings.get(0)),Color.parseColor(colorStrings.get(0))};
                }else{
                    colorList = new int[colorStrings.size()];
                    for (int i = 0; i < colorStrings.size(); i++) {
                        colorList[i] = Color.parseColor(colorStrings.get(i));
                    }
                }
                gradientDrawable.setColors(colorList);
                layoutItem.setBackground(gradientDrawable);
                layoutItem.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutItem.requestLayout();
            }

            // Selected rows use colorWhite for their text; unselected rows return to the
            // configured colors, or black when a color is empty.
            tvNameService.setTextColor(select? context.getResources()
                    .getColor(R.color.colorWhite) : Color.parseColor(TextUtils.isEmpty(list_service_text_color_th)?
                    bg_item_unselect:list_service_text_color_th));

            tvNameServiceEn.setTextColor(select? context.getResources()
                    .getColor(R.color.colorWhite) : Color.parseColor(TextUtils.isEmpty(list_service_text_color_en)?
                    bg_item_unselect:list_service_text_color_en));
        }
    }
}
