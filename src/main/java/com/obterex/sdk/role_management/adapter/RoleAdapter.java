/*
 * Keeps the role list for the recycler view and tracks which role is selected. updateList copies
 * the given roles and picks the one whose fpid matches the value from setFpid, so setFpid must
 * come first. A click from an item view replaces the selection. Each change redraws every row, and
 * getSelectRole reads the choice back.
 */
package com.obterex.sdk.role_management.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.view.RoleItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Role list; a click selects the role, and the logged-in role starts selected.
 */
public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleHolder> implements RoleItemView.OnRoleClickListener {

    private final List<RoleData> roleDataList = new ArrayList<>();
    private final Activity activity;
    /**
     * The fpid of the logged-in role. It stays 0 until setFpid is called, and updateList matches
     * roles against it.
     */
    private long fpid;
    /**
     * Shared by every row: each bind passes it to the item view next to that row's own role.
     */
    private RoleData selectRole;

    public RoleAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list just empties the adapter. The list is copied, so later changes to the caller's
     * list don't reach the rows.
     */
    public void updateList(List<RoleData> roles) {
        roleDataList.clear();
        if (roles != null) {
            roleDataList.addAll(roles);
        }
        // Reset first, so a selection from the old list is not kept. If fpid is 1002 and the new
        // list holds roles 1001 and 1002, the loop stops at the second role. If no role matches,
        // selectRole stays null.
        selectRole = null;
        for (RoleData role : roleDataList) {
            if (role.getFpid() == fpid) {
                selectRole = role;
                break;
            }
        }
        // Redraws every row so that the new items and the new selection show together.
        notifyDataSetChanged();
    }

    // 当前登录的角色
    public void setFpid(long fpid) {
        this.fpid = fpid;
    }

    public RoleData getSelectRole() {
        return selectRole;
    }

    /**
     * Each holder's itemView is always a RoleItemView, as onCreateViewHolder builds it, so the
     * cast never fails.
     */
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
        // The adapter passes itself as the click listener, so every item view reports clicks to
        // onRoleClick.
        return new RoleHolder(new RoleItemView(activity, this));
    }

    @Override
    public void onBindViewHolder(@NonNull RoleHolder roleHolder, int i) {
        roleHolder.view.setData(roleDataList.get(i), selectRole);
    }

    @Override
    public int getItemCount() {
        return roleDataList.size();
    }

    @Override
    public void onRoleClick(RoleData role) {
        // All rows are redrawn, not only the clicked one, so the row that was selected before is
        // drawn again as not selected.
        selectRole = role;
        notifyDataSetChanged();
    }
}
