/*
 * Shows money-box deposits from a six-month window, split into active and used lists.
 * onSelneRiaDataReady shows progress and requests the history. On success, showTransactions
 * partitions the deposits by remaining amount, sorts each part and binds it to its own
 * RecyclerView through MoneyBoxDepositAdapter. Progress is hidden in onFinished, and errors go to
 * showError.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;

import app.adapter.MoneyBoxDepositAdapter;
import app.api.SelneRiaEngine;
import callbacks.ResultCallback;
import app.rental.ui2.RentStateController;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientMoneyBoxDepositTransaction;
import pl.cysavo.pda.android.alttaxishared.data.ClientMoneyBoxDepositTransactionList;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.cysavo.tools.ui.ScrollLinearLayoutManager;

public class MoneyBoxRechargeHistoryActivity extends BaseTaxiActivity {

    private TextView emptyText;
    private RecyclerView activeList;
    private RecyclerView usedList;
    private TextView usedTitleText;

    public static void start(Activity context) {
        final Intent intent = new Intent(context, MoneyBoxRechargeHistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * New layout managers and adapters are set on each call, so a repeated call replaces the lists
     * rather than adding to them.
     */
    private void showTransactions(ClientMoneyBoxDepositTransactionList deposits) {
        activeList.setLayoutManager(new ScrollLinearLayoutManager(this, false));
        usedList.setLayoutManager(new ScrollLinearLayoutManager(this, false));
        ClientMoneyBoxDepositTransactionList activeDeposits = new ClientMoneyBoxDepositTransactionList();
        ClientMoneyBoxDepositTransactionList usedDeposits = new ClientMoneyBoxDepositTransactionList();
        for (ClientMoneyBoxDepositTransaction transaction : deposits) {
            // A deposit with any amount left is active; zero or below counts as used.
            if (transaction.RemainingAmount > 0) {
                activeDeposits.add(transaction);
            } else {
                usedDeposits.add(transaction);
            }
        }
        // newest first
        Collections.sort(activeDeposits, new Comparator<ClientMoneyBoxDepositTransaction>() {
            @Override
            public int compare(ClientMoneyBoxDepositTransaction o1, ClientMoneyBoxDepositTransaction o2) {
                // Negating compareTo reverses the natural order: of deposits stamped day 1 and day
                // 5, the day-5 one sorts first.
                return -o1.Timestamp.compareTo(o2.Timestamp);
            }
        });
        Collections.sort(usedDeposits, new Comparator<ClientMoneyBoxDepositTransaction>() {
            @Override
            public int compare(ClientMoneyBoxDepositTransaction o1, ClientMoneyBoxDepositTransaction o2) {
                return -o1.Timestamp.compareTo(o2.Timestamp);
            }
        });
        final MoneyBoxDepositAdapter activeAdapter = new MoneyBoxDepositAdapter(this, activeDeposits, null);
        activeList.setAdapter(activeAdapter);
        final MoneyBoxDepositAdapter adapter = new MoneyBoxDepositAdapter(this, usedDeposits, null);
        usedList.setAdapter(adapter);
        // The used-section title shows only when at least one deposit is used up.
        usedTitleText.setVisibility(usedDeposits.size() > 0 ? View.VISIBLE : View.GONE);
        // The empty text depends on the whole response, so it stays hidden whenever any deposit
        // exists, active or used.
        emptyText.setVisibility(deposits.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean reload) {
        showProgress();

        // The window runs from six months before now to one day after now; for example, from
        // mid-January back to mid-July up to the following day.
        SelneRiaEngine.getMoneyBoxDepositHistory(DateHelper.addMonths(DateHelper.NowDate(), -6), DateHelper.AddDays(DateHelper.NowDate(), 1), new ResultCallback<ClientMoneyBoxDepositTransactionList>() {
            @Override
            public void onError(int error) {
                MoneyBoxRechargeHistoryActivity.this.showError(error);
            }

            @Override
            public void onFinished() {
                hideProgress();
            }

            @Override
            public void onSuccess(ClientMoneyBoxDepositTransactionList deposits) {
                showTransactions(deposits);
            }
        });
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(LayoutIds.activity_money_box_recharge_history);
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.recharge_history_title), null, getPrimaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

        emptyText = (TextView) findViewById(ViewIds.no_deposits_text);
        activeList = (RecyclerView) findViewById(ViewIds.active_deposits_list);
        usedList = (RecyclerView) findViewById(ViewIds.used_deposits_list);
        usedTitleText = (TextView) findViewById(ViewIds.used_deposits_title);
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(ViewIds.progress_layout);
    }

    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }
}
