/*
 * Binds an array of games to rows of a RecyclerView. Each row shows the game's name, its open and
 * close times, a score built from the matching entry in a parallel results array, and a play
 * button. The button is disabled when the current clock time is past the game's close time or when
 * the game is not working. Tapping the button starts GameOptionActivity with the game's times and
 * id. A refresh icon asks a MyGamesActivity host to rebuild its screen, and the icon is hidden
 * once the matching result holds both values.
 */
package com.mellator.mygame.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellator.mygame.GameOptionActivity;
import com.mellator.mygame.MyGamesActivity;
import com.mellator.mygame.R;
import com.mellator.mygame.Utils;
import com.mellator.mygame.model.Games;
import com.mellator.mygame.model.Result;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {
    private Games[] games;
    /**
     * Results are matched to games by game id, not by index, so the two arrays may differ in
     * length and order.
     */
    private Result[] results;
    Context context;

    public GameAdapter(Context context, Games[] games, Result[] results) {
        this.games = games;
        this.context = context;
        this.results = results;
    }

    @Override
    public int getItemCount() {
        // The row count follows the games array alone, so results without a matching game are
        // never shown.
        return games.length;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.games_row, parent, false);
        GameViewHolder viewHolder = new GameViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, final int position) {
        // Turning off recycling keeps one row's disabled button, close label or hidden refresh
        // icon from carrying into another row, since only some branches below set those views.
        holder.setIsRecyclable(false);
        holder.titleView.setText(games[position].getName());
        // Times arrive as 24-hour "HH:mm:ss" text and are shown in 12-hour form with an AM/PM
        // marker.
        holder.openTimeView.setText(Utils.reformatDate(games[position].getOpenTime(), "HH:mm:ss", "hh:mm a"));
        holder.closeTimeView.setText(Utils.reformatDate(games[position].getCloseTime(), "HH:mm:ss", "hh:mm a"));
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        String strDate = formatter.format(date);
        // Only clock times are compared. A close time of "14:00:00" with a current time of
        // "15:30:00" disables the button, while an unparsable close time leaves it enabled.
        if (isTimeBefore(games[position].getCloseTime(), strDate)) {
            holder.playNowButton.setEnabled(false);
        } else {
            holder.playNowButton.setEnabled(true);
        }
        // A game that is not working disables the button even if its close time has not passed.
        if (!games[position].isWorking()) {
            holder.playNowButton.setEnabled(false);
            holder.closeTitleView.setVisibility(View.VISIBLE);
            holder.closeTitleView.setText(context.getString(R.string.marketClose));
        }

        holder.refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a MyGamesActivity host reacts, so with any other context the tap does
                // nothing.
                if(context instanceof MyGamesActivity){
                    ((MyGamesActivity)context).setUpScreen();
                }
            }
        });
        holder.playNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GameOptionActivity.class);
                // The game is looked up at tap time through the position captured when the row was
                // bound.
                intent.putExtra("OPEN", games[position].getOpenTime());
                intent.putExtra("CLOSE", games[position].getCloseTime());
                intent.putExtra("ID", games[position].getId());
                context.startActivity(intent);
            }
        });

        // Only the first result whose game id equals this game's id is used. With no match, the
        // score view keeps its layout text.
        for (int i = 0; i < results.length; i++) {
            if (games[position].getId() == results[i].getGameId()) {
                holder.scoreView.setText(formatScore(results[i].getOpenValue(), results[i].getCloseValue()));
                // Both a null value and the literal text "null" count as missing.
                if(!(results[i].getOpenValue()==null || results[i].getOpenValue().equals("null"))
                        && !(results[i].getCloseValue()==null || results[i].getCloseValue().equals("null")))
                    holder.refreshIcon.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * The open part is the open value, then "*", then a Utils digit for that value. The close part
     * is a Utils digit for the close value, then "*", then the close value. With open "123" and
     * close "456" the text has the shape "123*AB*456", where A and B come from Utils. A missing
     * side is left out, so two missing values give "".
     */
    private String formatScore(String openValue, String closeValue) {
        String score = "";
        if (openValue != null && !openValue.equals("null")) {
            score = openValue + "*" + Utils.lastDigit(Utils.digitSum(openValue));
        }
        if (closeValue != null && !closeValue.equals("null")) {
            score += Utils.lastDigit(Utils.digitSum(closeValue)) + "*" + closeValue;
        }
        return score;
    }

    /**
     * Both strings are parsed with the same pattern onto the same default day, so only the time of
     * day matters. Equal times return false, and a parse failure is printed and also returns
     * false.
     */
    private boolean isTimeBefore(String closeTime, String currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = formatter.parse(closeTime);
            d2 = formatter.parse(currentTime);
            if (d1.before(d2))
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {
        public TextView openTimeView;
        public TextView closeTimeView;
        public TextView titleView;
        public Button playNowButton;
        public TextView closeTitleView;
        public TextView scoreView;
        public ImageView refreshIcon;

        public GameViewHolder(View itemView) {
            super(itemView);
            openTimeView = (TextView) itemView.findViewById(R.id.openTime);
            closeTimeView = (TextView) itemView.findViewById(R.id.closeTime);
            titleView = (TextView) itemView.findViewById(R.id.gameTitle);
            playNowButton = (Button) itemView.findViewById(R.id.playNowButton);
            closeTitleView = (TextView) itemView.findViewById(R.id.closeTitle);
            scoreView= (TextView) itemView.findViewById(R.id.gameScore);
            refreshIcon=(ImageView)itemView.findViewById(R.id.refreshIcon);
        }
    }

    // return the view type of the item at position for the purposes of view recycling
    @Override
    public int getItemViewType (int position) {
        // Each position gets its own view type, so RecyclerView never hands a holder made for one
        // row to another.
        return position;
    }

    @Override
    public long getItemId (int position) {
        // The id is the position itself.
        return position;
    }
}
