/*
 * Shows the user's withdrawal requests in a paged, pull-to-refresh list and lets the user add,
 * view or cancel one. onCreateView builds the adapter and grid, then loads the first page.
 * WithdrawalListApi answers through onItemsLoaded or onError, which advance the inherited page
 * counter or swap the loading view for data. Refresh, a successful add and a 400 from a cancel all
 * go through resetList, which clears the list and loads from page 1. A static pending counter lets
 * the owner ask for a refresh only when new withdrawals were counted.
 */
package withdraw;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravotro.base.activity.BaseActivity;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;

import com.bravotro.base.helper.RetryCallback;

import cancellation.DepositCancelTask;

import com.bravotro.app.Withdrawals.AddWithdrawalsActivity;
import com.bravotro.app.Withdrawals.ViewWithdrawalsActivity;
import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

import deposit.DepositDetail;

import app.ui.fragment.DataLoadingFragment;

import app.grid.GridRefreshLayout;

import java.util.List;

import com.bravotro.base.error.ApiError;

import model.DepositParams;

import app.deposits.data.DepositRequest;
import withdrawal.WithdrawalListApi;

public class WithdrawalsFragment extends DataLoadingFragment implements WithdrawalListApi.Listener, RetryCallback, WithdrawalsAdapter.OnItemActionListener {
    /**
     * Static, so it is shared by every instance of this fragment; raised by addPending and zeroed
     * by resetList.
     */
    private static int pendingCount;
    private WithdrawalsAdapter adapter;
    private View emptyView;
    private BaseActivity host;
    /**
     * Grid callbacks: the load-more arguments are ignored and the request still passes through
     * loadNextPage's size check; pull-to-refresh restarts from page 1.
     */
    GridRefreshLayout.LoadMoreListener paginationListener = new GridRefreshLayout.LoadMoreListener() {
        @Override
        public void onLoadMore(int i, int i2) {
            loadNextPage();
        }

        @Override
        public void onRefreshed() {
            resetList();
        }
    };

    private void onAddResult(ActivityResult activityResult) {
        // Any other result leaves the list as it is.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            host.showSuccess(host.getString(R.string.messageSuccess));
            resetList();
        }
    }

    public static WithdrawalsFragment newInstance() {
        return new WithdrawalsFragment();
    }

    /**
     * Reloads only when addPending has raised the counter since the last reset; at zero it does
     * nothing.
     */
    public void refreshIfPending() {
        if (pendingCount > 0) {
            resetList();
        }
    }

    @Override
    public void onRetry() {
        loadNextPage();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.activity_home_withdraw_layout, viewGroup, false);
        // The host must be a BaseActivity; it is stored before any listener uses it to show
        // messages or launch screens.
        this.host = (BaseActivity) getActivity();
        this.emptyView = inflate.findViewById(R.id.is_empty);
        bindViews(inflate);
        // The adapter is created before setupGrid and loadNextPage, both of which use it.
        this.adapter = new WithdrawalsAdapter((BaseActivity) getActivity(), this);
        GridRefreshLayout gridRefreshLayout = new GridRefreshLayout(getActivity(), 0);
        ViewGroup mGridView = gridRefreshLayout.setupGrid(this.adapter, 1, this.paginationListener);
        mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dataView.addView(mGridView);
        inflate.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same handling as onAddResult: on RESULT_OK it shows success and reloads from
                    // page 1; other results leave the list unchanged.
                    host.resultLauncher.launch(new Intent(WithdrawalsFragment.this.getActivity(), AddWithdrawalsActivity.class), result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            host.showSuccess(host.getString(R.string.messageSuccess));
                            resetList();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        // Starts the first page; the adapter is empty here, so the size check in loadNextPage
        // passes.
        loadNextPage();
        return inflate;
    }

    @Override
    public void onError(ApiError dataErrorEvent) {
        showData();
        // An error that carries a server message gets no generic message here; in both cases the
        // loading view is replaced by the data view.
        if (!dataErrorEvent.hasServerMessage()) {
            host.showError(host.getString(R.string.massageErrorData));
        }
    }

    @Override
    public void onCancel(final DepositRequest item) {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The negative button shares this listener and does nothing.
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    cancelWithdrawal(item.getCode());
                }
            }
        };
        Dialog dialog = new AlertDialog.Builder(getActivity()).setMessage(host.getString(R.string.string_cancel_question)).setPositiveButton(host.getString(R.string.ok), buttonListener).setNegativeButton(host.getString(R.string.cancel), buttonListener).create();
        dialog.show();
        // Styling runs after show() because the message and button views are found through the
        // dialog's window. It is skipped when no font is available, which leaves the default look.
        Typeface font = AppController.getInstance().getFont(0);
        if (font != null) {
            TextView textView = dialog.getWindow().findViewById(android.R.id.message);
            textView.setTypeface(font);
            textView.setTextColor(getResources().getColor(R.color.colorGrayDark));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
            Button button = dialog.getWindow().findViewById(android.R.id.button1);
            button.setTypeface(font);
            button.setTextColor(getResources().getColor(R.color.colorGrayDark));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
            Button button2 = dialog.getWindow().findViewById(android.R.id.button2);
            button2.setTypeface(font);
            button2.setTextColor(getResources().getColor(R.color.colorGrayDark));
            button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
        }
    }

    @Override
    public void onItemsLoaded(List<DepositRequest> list) {
        // The page advances on every answer, even an empty one, so the next request asks for the
        // following page.
        page++;
        if (list.size() > 0) {
            adapter.addItems(list);
        }
        showData();
        // The empty placeholder depends on the total rows held, not on this batch, e.g. an empty
        // second page after 20 rows keeps it hidden.
        this.emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void addPending(int i) {
        pendingCount += i;
    }

    public void openAddWithdrawal() {
        try {
            host.resultLauncher.launch(new Intent(getActivity(), AddWithdrawalsActivity.class), activityResult -> onAddResult(activityResult));
        } catch (Exception e) {
        }
    }

    @Override
    public void onView(DepositRequest item) {
        Intent intent = new Intent(getActivity(), ViewWithdrawalsActivity.class);
        intent.putExtra("ParamsDataIntent", new DepositParams(item.getCode()));
        startActivity(intent);
    }

    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * Clearing the adapter before loadNextPage makes its item count zero so the load guard passes,
     * and page is set to 1 before the request reads it.
     */
    private void resetList() {
        try {
            // dismiss the withdrawal notification
            ((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(963258);
        } catch (Exception e) {
        }
        pendingCount = 0;
        page = 1;
        adapter.clearItems();
        loadNextPage();
    }

    private void loadNextPage() {
        try {
            // Loads when the list is empty or already holds at least pageSize minus 10 rows, e.g.
            // with pageSize 20 a list of 12 triggers a request but a list of 5 does not.
            if (this.adapter.getItemCount() == 0 || this.adapter.getItemCount() >= this.pageSize - 10) {
                showLoading();
                new WithdrawalListApi().load(getActivity(), this, this.pageSize, this.page);
            }
        } catch (Exception e) {
        }
    }

    private void cancelWithdrawal(String str) {
        try {
            showLoading();
            // On success the row is patched in place through updateItem instead of reloading the
            // list.
            new DepositCancelTask().execute(host, new DepositCancelTask.Callback() {
                @Override
                public void onSuccess(DepositDetail depositDetail) {
                    showData();
                    host.showSuccess(host.getString(R.string.messageSuccess));
                    adapter.updateItem(depositDetail);
                }

                @Override
                public void onError(ApiError dataErrorEvent) {
                    // Without a server message a generic failure is shown, and a 400 response also
                    // triggers a full reload; with one, the server's own message is shown.
                    if (!dataErrorEvent.hasServerMessage()) {
                        host.showError(host.getString(R.string.massagErrorExecuteRequest));
                        showData();
                        if (dataErrorEvent.getResponse() != null && dataErrorEvent.getResponse().statusCode == 400) {
                            resetList();
                        }
                    } else {
                        host.showError(dataErrorEvent.getMessage());
                        showData();
                    }
                }
            }, str);
        } catch (Exception e) {
        }
    }
}
