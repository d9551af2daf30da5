/*
 * Binds an array of account transactions to rows showing description, date, time, credit, debit
 * and balance. Rows whose bid id is above zero show an arrow and open TransactionDetailsActivity
 * with that id when tapped. Other rows hide the arrow and ignore taps. Holders are kept from
 * recycling and each position has its own view type, so a hidden arrow never carries over to
 * another row.
 */
package com.mellator.mygame.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellator.mygame.R;
import com.mellator.mygame.TransactionDetailsActivity;
import com.mellator.mygame.Utils;
import com.mellator.mygame.model.Transactions;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
    private Transactions[] transactions;
    Context context;

    public TransactionAdapter(Context context, Transactions[] transactions) {
        this.transactions = transactions;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return transactions.length;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_row, parent, false);
        TransactionViewHolder viewHolder = new TransactionViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, final int position) {
        holder.setIsRecyclable(false);
        holder.titleView.setText(transactions[position].getDescription());
        // Date and time both come from the same creation timestamp.
        holder.dateView.setText(Utils.isoToDateString(transactions[position].getCreatedAt()));
        // The timestamp is parsed as a UTC ISO string with milliseconds and a literal "Z", and its
        // time is printed as hours and minutes in 12-hour form with an AM/PM marker.
        holder.timeView.setText(Utils.convertUtcDate(transactions[position].getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
        // Prepending "" turns each amount into plain text whatever its type.
        holder.creditView.setText("" + transactions[position].getCredit());
        holder.debitView.setText("" + transactions[position].getDebit());
        holder.balanceView.setText("" + transactions[position].getBalance());
        // Bid ids of zero or below hide the arrow.
        if (transactions[position].getBidId() <= 0) {
            holder.nextArrow.setVisibility(View.GONE);
        }

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same test guards the tap, because the whole row layout is clickable. The bid
                // id is passed under the key "bidId".
                if (transactions[position].getBidId() > 0) {
                    Intent intent = new Intent(context, TransactionDetailsActivity.class);
                    intent.putExtra("bidId", transactions[position].getBidId());
                    context.startActivity(intent);
                }
            }
        });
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

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView dateView;
        public TextView creditView;
        public TextView debitView;
        public TextView balanceView;
        LinearLayout rowLayout;
        ImageView nextArrow;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleTextView);
            timeView = (TextView) itemView.findViewById(R.id.timeTextView);
            dateView = (TextView) itemView.findViewById(R.id.dateTextView);
            creditView = (TextView) itemView.findViewById(R.id.creditTextView);
            debitView = (TextView) itemView.findViewById(R.id.debitTextView);
            balanceView = (TextView) itemView.findViewById(R.id.balanceTextView);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.layout);
            nextArrow = (ImageView) itemView.findViewById(R.id.nextarrow);
        }
    }
}
