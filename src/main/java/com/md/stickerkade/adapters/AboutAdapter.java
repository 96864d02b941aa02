/*
 * Shows a fixed list of four contact entries, each row pairing an icon from getIcon with a title
 * string from items, both chosen by the row's position. Tapping a row starts an activity for that
 * same position: a browser view intent for the first three entries and an email chooser for the
 * fourth. The items array, the getIcon cases and the click switch must stay aligned, because index
 * 0 to 3 means the same entry in all three.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.R;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.ViewHolder> {

    Context context;
    /**
     * String resource IDs in display order; getItemCount returns this array's length, so a new
     * entry also needs matching cases in getIcon and in the click switch.
     */
    int [] items = {R.string.instagram,R.string.telegram,R.string.website,R.string.email};

    public AboutAdapter(Context context) {

        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // The icon and the title come from separate lookups keyed by the same position.
        holder.imageView.setImageResource(getIcon(position));
        holder.txtview.setText(items[position]);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches on the position captured at bind time; an index with no case starts
                // nothing.
                switch (position){
                    case 0:
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sample.studio")));
                        break;
                    case 1:
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/sample_studio")));
                        break;
                    case 2:
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example")));
                        break;
                    case 3:
                        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and
                        // the chooser lets the user pick one with a fixed subject line already
                        // filled in.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "contact@studio.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "پیام از کاربر استیکرکده");
                        context.startActivity(Intent.createChooser(intent, "ارسال ایمیل"));
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return items.length;
    }

    /**
     * Maps a row index to its drawable; any index outside 0 to 3 falls back to the first icon
     * instead of failing.
     */
    private int getIcon(int i) {

        switch (i) {
            case 0:
                return R.drawable.ic_instagram;
            case 1:
                return R.drawable.ic_telegram;
            case 2:
                return R.drawable.ic_website;
            case 3:
                return R.drawable.ic_email_gray;
        }
        return R.drawable.ic_instagram;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layout;
        ImageView imageView;
        AppCompatTextView txtview;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

            layout = itemView.findViewById(R.id.item_about);
            imageView = itemView.findViewById(R.id.iv_about_icon);
            txtview = itemView.findViewById(R.id.tv_about_title);
        }
    }
}
