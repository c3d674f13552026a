/*
 * Feeds a RecyclerView with AccountData rows. Each row is a new AccountItemView that
 * onBindViewHolder fills with its arrow shown. A click on a row passes that row's AccountData to
 * the AccountClickListener given to the constructor. The list starts empty and updateList replaces
 * it as a whole.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {

    private List<AccountData> accountDataList;
    private final Activity activity;
    private AccountData selectAccount;

    public AccountAdapter(Activity activity, AccountClickListener accountClickListener) {
        this.activity = activity;
        accountDataList = new ArrayList<>();
        selectAccount = null;
        setHasStableIds(false);
        this.accountClickListener = accountClickListener;
    }

    public void updateList(List<AccountData> accountDataList) {
        // Keeps the caller's list itself, not a copy, so the caller's later edits show up on the
        // next bind. notifyDataSetChanged rebinds every row because no finer change is known.
        this.accountDataList = accountDataList;
        notifyDataSetChanged();
    }


    public static class AccountHolder extends RecyclerView.ViewHolder {
        private final AccountItemView view;

        public AccountHolder(View view) {
            super(view);
            this.view = (AccountItemView) view;
        }
    }

    @NonNull
    @Override
    public AccountHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        AccountItemView view = new AccountItemView(activity);
        return new AccountHolder(view);
    }

    private AccountClickListener accountClickListener;

    public interface AccountClickListener {
        void onAccountClick(AccountData accountData);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountHolder accountHolder, int i) {
        accountHolder.view.setData(accountDataList.get(i), true);
        // The handler captures the bind position i and looks the item up again only when clicked.
        // It therefore reports whatever sits at that index in the list held at click time, and it
        // does nothing while the listener is null.
        accountHolder.view.setOnClickListener(v -> {
            if (accountClickListener != null) {
                accountClickListener.onAccountClick(accountDataList.get(i));
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountDataList.size();
    }
}
