/*
 * Abstract base for main-business rows, each showing a colored dot, the business name, its
 * formatted income and its percentage share. The dot color cycles through the pieColors integer
 * array resource by row position. Creation inflates item_major_business, and binding colors the
 * dot before the holder fills in the text from the item at that position.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.ashare.response.BaseMainBusiness;
import com.yx.basic.utils.Utils;

import format.QuoteFormatter;

public abstract class MajorBusinessAdapter<T extends BaseMainBusiness> extends BaseProfileAdapter<MajorBusinessAdapter.ViewHolder,  T> {
    public MajorBusinessAdapter(Context context, int previewCount) {
        super(context, previewCount);
        // Loaded after super returns; the array must not be empty, or the modulo in bindItemView
        // throws ArithmeticException.
        pieColors = context.getResources().getIntArray(R.array.pieColors);
    }

    private int[] pieColors;

    @Override
    public void bindItemView(ViewHolder holder, int position) {
        // mutate() gives this view its own drawable state, so recoloring one dot does not recolor
        // others that share the background; the cast requires a GradientDrawable background.
        GradientDrawable drawable = (GradientDrawable) holder.dotView.getBackground().mutate();
        // Colors repeat by position, e.g. 5 colors and position 7 give color index 2.
        drawable.setColor(pieColors[position%pieColors.length]);
        holder.dotView.setBackground(drawable);
        holder.bind((BaseMainBusiness) getItemPosition(position));
    }

    @Override
    protected ViewHolder onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_major_business, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View dotView;
        public TextView nameView, incomeView, proportionView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dotView = itemView.findViewById(R.id.dot_view);
            nameView = itemView.findViewById(R.id.major_name_tv);
            incomeView = itemView.findViewById(R.id.major_income_tv);
            proportionView = itemView.findViewById(R.id.major_proportion_tv);
        }

        public void bind(BaseMainBusiness model) {
            nameView.setText(model.getMajorBusiness());
            incomeView.setText(QuoteFormatter.formatLargeAmount(model.getBusinessIncome()));
            proportionView.setText(Utils.reBuildNum(2, model.getProportion()) + "%");
            // A negative share hides the dot, and INVISIBLE keeps its space so the text columns
            // stay aligned.
            dotView.setVisibility(model.getProportion() >= 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
