/*
 * Binds an array of results to rows showing the game name, creation date, open value, close value
 * and a two-character score. A missing close value shows as "***", and its score character as "*".
 * All binding runs inside one try block, so a failure leaves that row partly filled instead of
 * stopping the list.
 */
package com.mellator.mygame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellator.mygame.R;
import com.mellator.mygame.Utils;
import com.mellator.mygame.model.Result;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
    private Result[] results;
    Context context;

    public ResultAdapter(Context context, Result[] results) {
        this.results = results;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return results.length;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_row, parent, false);
        ResultViewHolder viewHolder = new ResultViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, final int position) {
        // Recycling is off, and each position has its own view type, so a half-bound row is never
        // reused for another position.
        holder.setIsRecyclable(false);
        try {
            holder.gameNameView.setText(results[position].getGame());
            holder.createdTimeView.setText("" + Utils.isoToDateString(results[position].getCreatedAt()));
            // String concatenation turns a null open value into the text "null".
            holder.openValueView.setText("" + results[position].getOpenValue());
            if (results[position].getCloseValue() == null)
                holder.closeValueView.setText("***");
            else
                holder.closeValueView.setText("" + results[position].getCloseValue());

                    // The score is the Utils digit for the open value followed by the Utils digit
                    // for the close value. Only a Java null close value gives the trailing "*".
                    holder.scoreView.setText(Utils.lastDigit(Utils.digitSum(results[position].getOpenValue())) + ""
                            + ((results[position].getCloseValue() != null) ? Utils.lastDigit(Utils.digitSum(results[position].getCloseValue())) : "*"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // return the view type of the item at position for the purposes of view recycling
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never shared between rows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public TextView gameNameView;
        public TextView openValueView;
        public TextView closeValueView;
        public TextView scoreView;
        public TextView createdTimeView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            gameNameView = (TextView) itemView.findViewById(R.id.gameName);
            openValueView = (TextView) itemView.findViewById(R.id.openValue);
            closeValueView = (TextView) itemView.findViewById(R.id.closeValue);
            scoreView = (TextView) itemView.findViewById(R.id.closeTitle);
            createdTimeView = (TextView) itemView.findViewById(R.id.createdTime);
        }
    }
}
