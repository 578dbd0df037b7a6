/*
 * Shows one portion of the app list as a four-column grid. onCreateView inflates the layout as a
 * bare RecyclerView. Once the host activity exists, onActivityCreated reads the "portion"
 * argument, asks the hosting GameBoosterMainActivity for that slice of apps, and attaches a
 * MainGridAdapter with a grid layout manager.
 */
package ixravel.gamebooster.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ixravel.gamebooster.R;
import ixravel.gamebooster.activity.GameBoosterMainActivity;
import ixravel.gamebooster.adapter.MainGridAdapter;
import ixravel.gamebooster.entity.AlphaApp;

public class RecyclerFragment extends Fragment {

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be a RecyclerView for this cast to hold, and attaching it
        // to the container is left to the fragment manager.
        recyclerView = (RecyclerView) inflater.inflate(
                R.layout.recycler_layout, container, false);
        return recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        Bundle bundle = getArguments();
        // The creator must supply an int under "portion"; getInt returns 0 when the key is absent.
        int pos = bundle.getInt("portion");
        List<AlphaApp> alphaApps = ((GameBoosterMainActivity)getActivity()).getListPort(pos);
        if (activity != null) {
            MainGridAdapter adapter = new MainGridAdapter(getActivity(), alphaApps);
            if (recyclerView != null) {
                // The layout manager is built from the application context and places four items
                // in each row.
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity()
                        .getApplicationContext(), 4);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(adapter);
            }
        }
    }

}
