/*
 * Shows a placeholder screen whose seven shimmer layouts start animating as soon as the view is
 * created.
 */
package com.solrivan.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.solrivan.mobile.R;

import org.jetbrains.annotations.NotNull;

public class ShimmerFragment extends Fragment {


    @BindView(R.id.shimmer1)
    ShimmerFrameLayout shimmerLayout1;
    @BindView(R.id.shimmer2)
    ShimmerFrameLayout shimmerLayout2;
    @BindView(R.id.shimmer3)
    ShimmerFrameLayout shimmerLayout3;
    @BindView(R.id.shimmer4)
    ShimmerFrameLayout shimmerLayout4;
    @BindView(R.id.shimmer5)
    ShimmerFrameLayout shimmerLayout5;
    @BindView(R.id.shimmer6)
    ShimmerFrameLayout shimmerLayout6;
    @BindView(R.id.shimmer7)
    ShimmerFrameLayout shimmerLayout7;

    private Unbinder unbinder;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shimmer_home_layout, container, false);
        // The Unbinder is kept so onDestroy can null the seven shimmer fields.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the fields, since startShimmer dereferences each one.
        startShimmer();
    }

    /**
     * Each layout is started on its own; a new shimmer view needs a field, a binding and a call
     * here.
     */
    private void startShimmer() {
        shimmerLayout1.startShimmer();
        shimmerLayout2.startShimmer();
        shimmerLayout3.startShimmer();
        shimmerLayout4.startShimmer();
        shimmerLayout5.startShimmer();
        shimmerLayout6.startShimmer();
        shimmerLayout7.startShimmer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the shimmer fields, so no code may touch them after onDestroy.
        unbinder.unbind();
    }

}
