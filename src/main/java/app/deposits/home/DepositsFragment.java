/*
 * Runs the deposits screen: pages deposit requests into a DepositsAdapter, handles pull-to-refresh
 * and load-more, and opens add, details and cancel flows. loadNextPage starts a DepositListLoader,
 * and onDepositsLoaded or onError comes back with the result. A successful load advances page and
 * appends the rows. resetAndLoad sets page back to 1, empties the adapter and loads again; it runs
 * on refresh, after a successful add, and on some cancel errors. A pending count in a static field
 * is shared by every instance and can trigger a reset through retryIfNeeded.
 */
package app.deposits.home;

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

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;

import com.bravotro.app.Deposits.AddDepositsActivity;
import com.bravotro.app.Deposits.ViewDepositsActivity;
import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

import java.util.List;

import com.bravotro.base.activity.BaseActivity;
import com.bravotro.base.helper.RetryCallback;
import app.deposits.data.DepositListLoader;
import app.deposits.data.DepositRequest;
import deposit.DepositDetail;
import model.DepositParams;
import cancellation.DepositCancelTask;
import app.grid.GridRefreshLayout;
import com.bravotro.base.error.ApiError;
import app.ui.fragment.DataLoadingFragment;

public class DepositsFragment extends DataLoadingFragment implements DepositListLoader.Listener, RetryCallback, DepositsAdapter.ActionListener {

    /**
     * Static, so every instance of this fragment shares the same count. addPending adds to it and
     * resetAndLoad sets it back to zero.
     */
    private static int pendingCount = 0;
    /**
     * Scroll-to-end and pull-to-refresh events from the grid map to loadNextPage and resetAndLoad.
     */
    GridRefreshLayout.LoadMoreListener scrollListener = new GridRefreshLayout.LoadMoreListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            loadNextPage();
        }

        @Override
        public void onRefreshed() {
            resetAndLoad();
        }
    };
    private DepositsAdapter adapter;
    private BaseActivity baseActivity;
    private View emptyView;
    public DepositsFragment() {
        // Required empty public constructor
    }

    /**
     * Order matters: page and the adapter are reset before loadNextPage, so its item-count check
     * sees zero and the load always starts.
     */
    private void resetAndLoad() {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) baseActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // A failure here is swallowed so the reload below still happens.
            notificationManager.cancel(963257);
        } catch (Exception e) {

        }

        pendingCount = 0;
        page = 1;
        adapter.clear();
        loadNextPage();
    }

    /**
     * The early return stops paging once the list looks short. With a pageSize of 20, a count of 7
     * returns without loading, while a count of 0 or 15 loads page `page`.
     */
    private void loadNextPage() {
        try {
            if (adapter.getItemCount() != 0 && adapter.getItemCount() < pageSize - 10)
                return;

            showLoading();
            new DepositListLoader().load(getActivity(), this, pageSize, page);
        } catch (Exception e) {

        }
    }

    /*
     * task deposit cancel
     * */
    private void cancelDeposit(String code) {
        try {
            showLoading();
            // The loading indicator is shown before the task and cleared by showData in both
            // callbacks. An exception thrown while starting the task is swallowed and leaves the
            // indicator showing.
            new DepositCancelTask().execute(baseActivity, new DepositCancelTask.Callback() {
                @Override
                public void onSuccess(DepositDetail item) {
                    showData();
                    baseActivity.showSuccess(baseActivity.getString(R.string.messageSuccess));
                    // Only the matching row's state is changed in place, so the list and page are
                    // kept.
                    adapter.updateItem(item);
                }

                @Override
                public void onError(ApiError apiError) {
                    if (apiError.hasServerMessage()) {
                        showData();
                        baseActivity.showError(apiError.getMessage());
                    } else {
                        baseActivity.showError(baseActivity.getString(R.string.massagErrorExecuteRequest));
                        showData();
                        // Without a server message, a 400 reply also reloads the list from page 1
                        // after the error is shown. Other codes leave the list as it is.
                        if (apiError.getResponse() != null && apiError.getResponse().statusCode == 400) {
                            resetAndLoad();
                        }
                    }
                }
            }, code);
        } catch (Exception e) {

        }
    }

    /**
     * Result handler for openAddDeposit. Only RESULT_OK shows success and reloads; a cancelled add
     * changes nothing.
     */
    private void onAddResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            baseActivity.showSuccess(baseActivity.getString(R.string.messageSuccess));
            resetAndLoad();
        }
    }

    public static DepositsFragment newInstance() {
        DepositsFragment fragment = new DepositsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_deposits_layout, container, false);
        baseActivity = (BaseActivity) getActivity();
        //findViews
        emptyView = view.findViewById(R.id.is_empty);
        bindViews(view);

        //set adapter
        adapter = new DepositsAdapter(baseActivity, DepositsFragment.this);
        // The adapter must exist before this, since the grid takes it together with the scroll
        // listener.
        ViewGroup gridLayout = new GridRefreshLayout(getActivity(), 0).setupGrid(adapter, 1, scrollListener);
        gridLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dataView.addView(gridLayout);

        // set action
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

            // Same handling as onAddResult, used for the add button on this screen.
            private void onResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    baseActivity.showSuccess(baseActivity.getString(R.string.messageSuccess));
                    resetAndLoad();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    baseActivity.resultLauncher.launch(new Intent(getActivity(),
                                    AddDepositsActivity.class)
                            , result -> onResult(result));
                } catch (Exception e) {

                }
            }
        });

        // Starts the first page once the view exists; the adapter is empty here, so the length
        // check does not block it.
        loadNextPage();
        return view;
    }

    @Override
    public void onDepositsLoaded(List<DepositRequest> list) {
        // page goes up even when the list is empty, so the next load asks for the page after it.
        page++;
        if (list.size() > 0)
            adapter.addItems(list);
        showData();
        // The empty view depends on the adapter's total, not this batch, so an empty later page
        // does not hide rows already shown.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(ApiError apiError) {
        showData();
        if (!apiError.hasServerMessage()) {
            // Read as (400) or (401 to 499): a 404 shows the data error, while a 500 or a missing
            // response shows the network error. Errors that carry a server message show nothing
            // here.
            if (apiError.getResponse() != null &&
                    apiError.getResponse().statusCode == 400 ||
                    (apiError.getResponse() != null &&
                            apiError.getResponse().statusCode > 400 &&
                            apiError.getResponse().statusCode < 500)) {
                baseActivity.showError(baseActivity.getString(R.string.massageErrorData));
            } else {
                baseActivity.showError(baseActivity.getString(R.string.networkError));
            }
        }
    }


    /**
     * Reloads from page 1 only when addPending has raised the shared count above zero; the reset
     * then sets it back to zero.
     */
    public void retryIfNeeded() {
        if (pendingCount > 0) resetAndLoad();
    }

    @Override
    public void onRetry() {
        loadNextPage();
    }

    /*
     * adapter listener
     * */

    @Override
    public void onDetails(DepositRequest item) {
        Intent intent = new Intent(getActivity(), ViewDepositsActivity.class);
        // ViewDepositsActivity receives only the deposit code, under the "ParamsDataIntent" key.
        intent.putExtra("ParamsDataIntent", new DepositParams(item.getCode()));
        startActivity(intent);
    }

    @Override
    public void onCancel(DepositRequest item) {
        // Only the positive button starts the cancel; the negative button just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        cancelDeposit(item.getCode());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        String cancel_message = baseActivity.getString(R.string.string_cancel_question);

        Dialog where_exit_dialog = new AlertDialog.Builder(getActivity())
                .setMessage(cancel_message)
                .setPositiveButton(baseActivity.getString(R.string.ok),
                        dialogClickListener)
                .setNegativeButton(baseActivity.getString(R.string.cancel),
                        dialogClickListener).create();
        // The font and colours are applied after show(), once the dialog has created its message
        // and button views. If font 0 is null, the dialog keeps its default look.
        where_exit_dialog.show();

        Typeface arial = AppController.getInstance().getFont(0);
        if (arial != null) {
            TextView arial_msg = (TextView) where_exit_dialog.getWindow().findViewById(android.R.id.message);
            arial_msg.setTypeface(arial);
            arial_msg.setTextColor(getResources().getColor(R.color.colorGrayDark));
            arial_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            Button b1 = (Button) where_exit_dialog.getWindow().findViewById(android.R.id.button1);
            b1.setTypeface(arial);
            b1.setTextColor(getResources().getColor(R.color.colorGrayDark));
            b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            Button b2 = (Button) where_exit_dialog.getWindow().findViewById(android.R.id.button2);
            b2.setTypeface(arial);
            b2.setTextColor(getResources().getColor(R.color.colorGrayDark));
            b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
        }
    }

    /**
     * Adds to the count shared by all instances. Passing a negative value lowers it, and
     * retryIfNeeded only acts while it stays above zero.
     */
    public void addPending(int pending) {
        pendingCount = pendingCount + pending;
    }

    /**
     * Any exception while launching is swallowed, so a failed launch gives no feedback.
     */
    public void openAddDeposit() {
        try {
            baseActivity.resultLauncher.launch(new Intent(getActivity(),
                            AddDepositsActivity.class)
                    , result -> onAddResult(result));
        } catch (Exception e) {

        }
    }

    public int getPendingCount() {
        return pendingCount;
    }
}
