package com.ixravel.thecleaner.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixravel.thecleaner.R;

/**
 * Tells how to put the memory and storage widgets on the home screen. A dialog on tablets,
 * embedded in ActivateWidgetActivity on phones.
 */
public class ActivateWidgetFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate_widget, container, false);
        view.findViewById(R.id.button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (getShowsDialog()) {
            dismiss();
        } else {
            getActivity().finish();
        }
    }
}
