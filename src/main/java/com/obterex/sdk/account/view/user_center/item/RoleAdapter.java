/*
 * Lists a game's roles as RoleItemView cards and marks the one whose fpid equals the roleID given
 * to the constructor. setGameInfo must be called before updateList, because updateList reads
 * game.role_count to pad the list with blank FPGameRole entries up to that count. Each item view
 * gets this adapter as its click listener.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;

import java.util.ArrayList;
import java.util.List;

public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleHolder> implements RoleItemView.OnRoleClickListener {

    private List<FPGameRole> roleDataList;
    private final Activity activity;
    private long roleID;
    private FPGame game;

    public RoleAdapter(Activity activity, long roleID) {
        this.activity = activity;
        roleDataList = new ArrayList<>();
        this.roleID = roleID;
        setHasStableIds(false);
    }

    /**
     * Copies the given roles into the adapter's own list, and a null argument counts as an empty
     * one.
     */
    public void updateList(List<FPGameRole> gameDataList) {
        if (gameDataList == null) {
            gameDataList = new ArrayList<>();
        }
        this.roleDataList.clear();
        this.roleDataList.addAll(gameDataList);
        // pad with empty roles up to the game's role count
        if (game.role_count - roleDataList.size() > 0) {
            int count = game.role_count - roleDataList.size();
            for (int i = 0; i < count; i++) {
                roleDataList.add(new FPGameRole());
            }
        }

        notifyDataSetChanged();
    }


    public static class RoleHolder extends RecyclerView.ViewHolder {
        private final RoleItemView view;

        public RoleHolder(View view) {
            super(view);
            this.view = (RoleItemView) view;
        }
    }

    @NonNull
    @Override
    public RoleHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RoleItemView view = new RoleItemView(activity, this);
        return new RoleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoleHolder roleHolder, int i) {
        // Every row receives the same roleID, and RoleItemView compares it with that row's fpid to
        // decide the mark.
        roleHolder.view.setData(roleDataList.get(i), roleID);
    }

    @Override
    public int getItemCount() {
        return roleDataList.size();
    }

    @Override
    public void onRoleClick(FPGameRole role) {

    }

    public void setGameInfo(FPGame game) {
        this.game = game;
    }
}
