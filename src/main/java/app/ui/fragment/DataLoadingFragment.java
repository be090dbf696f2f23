/*
 * Fragment base that switches between a data layout and a network-loading layout, both looked up
 * by bindViews, and carries paging fields for subclasses.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bravotro.gharzolhasaneh.android.R;

public class DataLoadingFragment extends Fragment {
    private View loadingView;
    public RelativeLayout dataView;

    public int pageSize = 50;
    public int page = 1;

    public void bindViews(View v) {
        dataView = v.findViewById(R.id.data_view);
        loadingView = v.findViewById(R.id.layout_network_loading);
    }

    /**
     * bindViews must have run first, or both views are null here.
     */
    protected void showLoading() {
        dataView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showData() {
        dataView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }
}
