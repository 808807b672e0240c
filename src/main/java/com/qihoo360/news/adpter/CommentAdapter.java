/*
 * Shows a growing comment list and, while hasMore is true, one trailing footer row. Two view types
 * keep comment rows and the footer from being recycled into each other. addData appends a page and
 * updates hasMore but does not notify, so the caller must call notifyDataSetChanged. Digg and
 * reply taps on a row are passed, with that row's comment, to the OnCommentListener.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.model.Comment;

import java.util.ArrayList;

/** The comments under an album (comment_item), with a loading row (comment_item_footer) while more may come. */
public class CommentAdapter extends BaseAdapter {

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_FOOTER = 1;

    private Activity activity;
    private ArrayList<Comment> data;
    private AtlasActivity.OnCommentListener onCommentListener;
    private boolean hasMore;

    public CommentAdapter(Activity activity, ArrayList<Comment> data, AtlasActivity.OnCommentListener onCommentListener,
            boolean hasMore) {
        this.activity = activity;
        this.data = data;
        this.onCommentListener = onCommentListener;
        this.hasMore = hasMore;
    }

    public ArrayList<Comment> getData() {
        return data;
    }

    public void addData(ArrayList<Comment> comments, boolean hasMore) {
        data.addAll(comments);
        this.hasMore = hasMore;
    }

    @Override
    public int getCount() {
        // For example, 20 comments with hasMore true gives 21 rows, the last being the footer.
        return data.size() + (hasMore ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The footer position has no item and returns null.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? TYPE_COMMENT : TYPE_FOOTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (getItemViewType(position) == TYPE_FOOTER) {
            // A recycled footer view is returned unchanged, since the footer shows no data.
            return convertView != null ? convertView : inflater.inflate(R.layout.comment_item_footer, parent, false);
        }
        ViewHolder holder;
        // The holder caches the child views in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.ding = (TextView) convertView.findViewById(R.id.ding);
            holder.replay = convertView.findViewById(R.id.replay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Comment comment = data.get(position);
        holder.name.setText(comment.getName());
        holder.content.setText(comment.getContent());
        // A null digg count shows as 0.
        holder.ding.setText(comment.getDigg() == null ? "0" : comment.getDigg());
        // A diggok of 1 shows the digg button in its selected state.
        holder.ding.setSelected(comment.getDiggok() == 1);
        // Listeners are rebound on each bind so that a recycled row acts on its current comment.
        // onCommentListener must not be null when a row is tapped.
        holder.ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentListener.ding(comment);
            }
        });
        holder.replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentListener.replay(comment);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView content;
        TextView ding;
        View replay;
    }
}
