/*
 * Shows FPGame entries as GameItemView cards and turns a card click into a request to show that
 * game's roles. The adapter passes itself to every item view as its click listener. onGameClick
 * first rebinds all rows and then calls GameClickListener.showRoleList with the clicked game.
 * updateList copies the given games into the adapter's own list.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.account.bean.FPGame;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.RoleHolder> implements GameItemView.OnGameClickListener {

    private List<FPGame> gameDataList;
    private final Activity activity;

    public GameAdapter(Activity activity, GameClickListener gameClickListener) {
        this.activity = activity;
        gameDataList = new ArrayList<>();
        this.gameClickListener = gameClickListener;
        setHasStableIds(false);
    }

    public void updateList(List<FPGame> gameDataList) {
        // A null argument is treated as an empty list, so the adapter shows no rows instead of
        // failing on addAll.
        if (gameDataList == null) {
            gameDataList = new ArrayList<>();
        }
        // Clearing and refilling the adapter's own list means later changes to the caller's list
        // do not reach the adapter until the next updateList.
        this.gameDataList.clear();
        this.gameDataList.addAll(gameDataList);
        notifyDataSetChanged();
    }


    public static class RoleHolder extends RecyclerView.ViewHolder {
        private final GameItemView view;

        public RoleHolder(View view) {
            super(view);
            this.view = (GameItemView) view;
        }
    }

    @NonNull
    @Override
    public RoleHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        GameItemView view = new GameItemView(activity, this);
        return new RoleHolder(view);
    }

    private final GameClickListener gameClickListener;

    @Override
    public void onBindViewHolder(@NonNull RoleHolder roleHolder, int i) {
        roleHolder.view.setData(gameDataList.get(i));
    }

    @Override
    public int getItemCount() {
        return gameDataList.size();
    }

    @Override
    public void onGameClick(FPGame game) {
        // Rebinding every row reruns each GameItemView's updateBack, so the selection marks are
        // recomputed before the listener is told.
        notifyDataSetChanged();
        if (gameClickListener != null) {
            gameClickListener.showRoleList(game);
        }
    }

    public interface GameClickListener {
        void showRoleList(FPGame game);
    }

}
