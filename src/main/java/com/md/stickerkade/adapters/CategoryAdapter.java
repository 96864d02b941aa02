/*
 * Lists category models as icon-and-name rows; a tap opens CategoryActivity for that category and
 * passes its id and name as intent extras. An optional dialog, set through setDialog, is dismissed
 * first, so this list can sit inside a dialog that closes once a category is picked.
 */
package com.md.stickerkade.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.CategoryActivity;
import com.md.stickerkade.R;
import com.md.stickerkade.models.CategoryModel;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Held by reference rather than copied, so the caller and the adapter share the same list of
     * items.
     */
    private List<CategoryModel> categoryModels;
    Dialog dialog;
    Context context;

    public CategoryAdapter(Context context, List<CategoryModel> categoryModels) {

        this.categoryModels = categoryModels;
        this.context = context;
    }

    /**
     * May be called at any time before a click; while it stays null, a tap only starts the
     * activity.
     */
    public void setDialog(Dialog dialog){

        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Final so that the click listener reads this row's model, fixed at bind time.
        final CategoryModel categoryModel = categoryModels.get(position);
        holder.imageView.setImageResource(categoryModel.getIcon());
        holder.txtview.setText(categoryModel.getName());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The null check lets the adapter work with no dialog at all.
                if (dialog != null) {

                    dialog.dismiss();
                }

                // The receiving activity gets the category through the two extra keys "id" and
                // "name".
                Intent intent = new Intent(context, CategoryActivity.class);
                intent.putExtra("id", categoryModel.getId());
                intent.putExtra("name", categoryModel.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {

        return categoryModels.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layout;
        AppCompatImageView imageView;
        AppCompatTextView txtview;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

            layout = itemView.findViewById(R.id.item_category);
            imageView = itemView.findViewById(R.id.iv_category_icon);
            txtview = itemView.findViewById(R.id.tv_category_name);
        }
    }
}
