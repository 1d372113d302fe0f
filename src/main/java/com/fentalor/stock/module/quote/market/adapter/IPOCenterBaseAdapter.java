/*
 * Base RecyclerView adapter that holds an untyped data list and an ItemCallback for subclasses.
 * The row count is the list size, or 0 when the list is null. setData replaces the list and
 * refreshes every row.
 */
package com.fentalor.stock.module.quote.market.adapter;

import androidx.recyclerview.widget.RecyclerView;

import callback.ItemCallback;

import java.util.List;

public abstract class IPOCenterBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private List dataList;
   private ItemCallback listener;

   protected final List getDataList() {
      return this.dataList;
   }

   public final ItemCallback getListener() {
      return this.listener;
   }

   @Override
   public int getItemCount() {
      int count;
      if (this.dataList != null) {
         count = this.dataList.size();
      } else {
         count = 0;
      }

      return count;
   }

   public final void setListener(ItemCallback listener) {
      this.listener = listener;
   }

   /**
    * Unlike setData, this sends no change notification, so the caller must refresh the view
    * itself.
    */
   protected final void setDataList(List dataList) {
      this.dataList = dataList;
   }

   public void setData(List dataList) {
      this.dataList = dataList;
      this.notifyDataSetChanged();
   }
}
