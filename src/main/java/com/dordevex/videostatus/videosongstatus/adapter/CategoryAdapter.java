/*
 * Shows a list of categories as cards and opens a video screen for the category that is tapped.
 * RecyclerView calls onCreateViewHolder and onBindViewHolder, which pass the work to createHolder
 * and bindHolder. Each card shows the category name as a one-line scrolling marquee. Tapping a
 * card sends that category's name and id to SelectCategoryVideoShowActivity.
 */
package com.dordevex.videostatus.videosongstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordevex.videostatus.videosongstatus.R;
import com.dordevex.videostatus.videosongstatus.activity.SelectCategoryVideoShowActivity;
import com.dordevex.videostatus.videosongstatus.model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter{
    /**
     * The caller's list is stored as given, not copied, so binding and clicks read whatever it
     * holds at that moment.
     */
    private ArrayList<Category> categories;
    /**
     * Used to launch the category screen from click listeners.
     */
    private Context context;


    public CategoryAdapter(Context context, ArrayList<Category> categories){
        this.categories = categories;
        this.context = context;
    }


    public CategoryViewHolder createHolder(ViewGroup parent, int viewType){
        // Inflating with attachToRoot false leaves it to RecyclerView to add the card to the
        // parent.
        View view = LayoutInflater .from(parent.getContext()).inflate(R.layout.video_cateogry_item, parent, false);
        return new CategoryViewHolder(view);
    }


    /**
     * Sets the card text and installs a click listener that looks up the category again by the
     * bound position when the tap happens.
     */
    public void bindHolder(CategoryViewHolder holder, int position){
        final int pos = position;
        Category myListData = this.categories.get(position);
        holder.nameView.setText(myListData.getCategory_name());


        // The extras "catname" and "catid" are the keys the opened screen receives the category's
        // name and id under.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Category category = categories.get(pos);
                Intent intent = new Intent(context, SelectCategoryVideoShowActivity.class);
                intent.putExtra("catname", category.getCategory_name());
                intent.putExtra("catid", category.getCategory_id());
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount(){
        return this.categories.size();
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        CardView cardView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.videotext_CategoryName);
            this.cardView = (CardView) itemView.findViewById(R.id.cardview);
            // A marquee only scrolls while the TextView is selected and single-line, so all three
            // settings are needed.
            this.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.nameView.setSelected(true);
            this.nameView.setSingleLine(true);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds because createHolder only ever builds CategoryViewHolder.
        bindHolder((CategoryViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


}
