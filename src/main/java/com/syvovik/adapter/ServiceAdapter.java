/*
 * A base RecyclerView adapter that holds a list of M_Service items and a selection, leaving
 * view-holder creation and binding to subclasses. Every list change calls notifyDataSetChanged,
 * and each item's stable id is its hashCode. Four index fields are set by prefix letter A to D
 * through setIndex, so a subclass can record one position per prefix group while binding.
 */
package com.syvovik.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import com.syvovik.datamodel.M_Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class ServiceAdapter<QUEUE extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<QUEUE> {
    private ArrayList<M_Service> m_services = new ArrayList<>();
    /**
     * Keys are selected positions; through toggleSelection at most one key is ever present.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Each field stays -1 until setIndex records a position for its prefix.
     */
    private int     index_a = -1 ,index_b = -1 ,index_c = -1 ,index_d = -1 ;


    public ServiceAdapter() {
        // Stable ids let RecyclerView match rows across notifyDataSetChanged; getItemId supplies
        // them.
        setHasStableIds(true);
        selectedItems = new SparseBooleanArray();
    }


    public void add(M_Service m_service) {
        m_services.add(m_service);
        notifyDataSetChanged();
    }

    public void add(int position, M_Service m_service) {
        m_services.add(position, m_service);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends M_Service> collection) {
        if (collection != null) {
            m_services.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public void setService(ArrayList<M_Service> services) {
        // Stores the caller's list itself, so later changes the caller makes to it appear here
        // without any notification.
        this.m_services = services;
        notifyDataSetChanged();
    }

    public void addAll(M_Service... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        m_services.clear();
        notifyDataSetChanged();
    }

    public void remove(M_Service object) {
        m_services.remove(object);
        notifyDataSetChanged();
    }
    public M_Service getItem(int position) {
        return m_services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return m_services.size();
    }

    public boolean isSelected(int position) {
        // Builds a fresh list of selected positions on each call.
        return getSelectedItems().contains(position);
    }

    /**
     * Selecting a new row first clears the others, which also refreshes every row. Tapping the
     * selected row again deselects it. For example, toggling 2 and then 5 leaves only 5 selected.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            notifyItemChanged(position);
        } else {
            clearSelection();
            selectedItems.put(position, true);
            notifyItemChanged(position);
        }
    }


    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }


    public int getSelectedItemCount() {
        return selectedItems.size();
    }


    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public int getIndex_a() {
        return index_a;
    }

    public void setIndex_a(int index_a) {
        this.index_a = index_a;
    }

    public int getIndex_b() {
        return index_b;
    }

    public void setIndex_b(int index_b) {
        this.index_b = index_b;
    }

    public int getIndex_c() {
        return index_c;
    }

    public void setIndex_c(int index_c) {
        this.index_c = index_c;
    }

    public int getIndex_d() {
        return index_d;
    }

    public void setIndex_d(int index_d) {
        this.index_d = index_d;
    }

    /**
     * An unknown prefix is ignored; a null prefix throws NullPointerException.
     */
    public void setIndex(String prefix ,int index){
        if(prefix.equals("A")){
            setIndex_a(index);
        }else if(prefix.equals("B")){
            setIndex_b(index);
        }else if(prefix.equals("C")){
            setIndex_c(index);
        }else if(prefix.equals("D")){
            setIndex_d(index);
        }
    }

}
