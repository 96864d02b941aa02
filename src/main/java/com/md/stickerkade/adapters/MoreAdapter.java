/*
 * Builds the rows of a menu from category models and routes each tap by the model's id, not its
 * position, so the list order can change without changing what a row does. Ids 0 to 4 open, in
 * turn, an external page in a custom tab, the downloads screen, the bookmarks screen, the settings
 * screen and an about dialog; any other id does nothing. The about dialog reads the saved language
 * setting to pick a logo and a digit style, and nests an AboutAdapter list of contact entries.
 */
package com.md.stickerkade.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.BookmarkActivity;
import com.md.stickerkade.DownloadsActivity;
import com.md.stickerkade.R;
import com.md.stickerkade.SettingsActivity;
import com.md.stickerkade.customtabs.CustomTabsHelper;
import com.md.stickerkade.customtabs.WebViewFallback;
import com.md.stickerkade.models.CategoryModel;
import com.md.stickerkade.utils.Utils;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {

    private List<CategoryModel> categoryModels;
    Context context;

    public MoreAdapter(Context context, List<CategoryModel> categoryModels) {

        this.categoryModels = categoryModels;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        CategoryModel categoryModel = categoryModels.get(position);
        holder.icon.setImageResource(categoryModel.getIcon());
        holder.title.setText(categoryModel.getName());
        // Copied into a final local for the listener; this id, not the position, decides the
        // action.
        final int id = categoryModel.getId();

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (id) {
                    case 0:
                        // Builds the tab intent, adds the helper's keep-alive extra, then opens
                        // the page, handing over a WebViewFallback for the helper to use if the
                        // custom tab cannot be opened.
                        CustomTabsIntent customTabsIntent = Utils.getCustomTabsIntent(context);
                        CustomTabsHelper.addKeepAliveExtra(context, customTabsIntent.intent);
                        CustomTabsHelper.openCustomTab(context, customTabsIntent,
                                Uri.parse("http://shop.example/order.php?is_internal=true"), new WebViewFallback());
                        break;
                    case 1:
                        Intent downloadIntent = new Intent(context, DownloadsActivity.class);
                        context.startActivity(downloadIntent);
                        break;
                    case 2:
                        Intent favIntent = new Intent(context, BookmarkActivity.class);
                        context.startActivity(favIntent);
                        break;
                    case 3:
                        Intent intent = new Intent(context, SettingsActivity.class);
                        context.startActivity(intent);
                        break;
                    case 4:
                        showAbout(context);
                        break;
                }
            }
        });
    }

    /**
     * The cast below requires context to be an AppCompatActivity; any other context throws
     * ClassCastException. The dialog is cancelable and is not kept after show.
     */
    private void showAbout(Context context) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.layout_about, null);
        dialog.setView(view);

        AppCompatImageView imageView = view.findViewById(R.id.about_logo);
        // Falls back to "en" when no language has been saved in the "Settings" preferences.
        final String language = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getString("language", "en");
        // Resolves the drawable by name, e.g. language en looks up logo_en; getIdentifier yields 0
        // when no drawable of that name exists.
        imageView.setImageResource(context.getResources().getIdentifier("logo_" + language, "drawable", context.getPackageName()));

        AppCompatTextView tv_version = view.findViewById(R.id.txt_version);
        // Only English keeps ASCII digits; every other language value gets the version number
        // converted to Persian digits.
        if (language.equals("en")){

            tv_version.setText(context.getString(R.string.version, "3.3.2"));
        }
        else{

            tv_version.setText(context.getString(R.string.version,
                    Utils.convertToPersianDigits("3.3.2")));
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_about);
        // The divider and a vertical linear layout show the contact rows as a plain stacked list.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new AboutAdapter(context));

        final AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    @Override
    public int getItemCount() {

        return categoryModels.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layout;
        ImageView icon;
        AppCompatTextView title;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

            layout = itemView.findViewById(R.id.item_more);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
