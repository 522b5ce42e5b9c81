/*
 * Holds the views of the update screen's layout, each looked up once from the inflated root
 * LinearLayout. A fragment's getViewBinding can return one from inflate, and BaseISAMPGUIFragment
 * then hands getRoot back as the fragment's view.
 */
package com.norvavex.bronline.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.norvavex.bronline.R;

/**
 * View binding of fragment_update_manager.xml, written as the view binding generator would make it.
 */
public final class FragmentUpdateManagerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button buttonCancel;
    @NonNull
    public final Button buttonRepeat;
    @NonNull
    public final Button buttonSend;
    @NonNull
    public final Switch devModSwitch;
    @NonNull
    public final TextView loadingPercent;
    @NonNull
    public final TextView loadingText;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView tvBr;
    @NonNull
    public final TextView tvBr2;
    @NonNull
    public final TextView tvPatchData;
    @NonNull
    public final TextView tvSizeOfAdditionDownloadPatchData;
    @NonNull
    public final TextView tvSizeOfUpdate;
    @NonNull
    public final ProgressBar waitFinishOfCancel;
    @NonNull
    public final TextView waitFinishOfCancelText;

    private FragmentUpdateManagerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        buttonCancel = rootView.findViewById(R.id.buttonCancel);
        buttonRepeat = rootView.findViewById(R.id.buttonRepeat);
        buttonSend = rootView.findViewById(R.id.buttonSend);
        devModSwitch = rootView.findViewById(R.id.devModSwitch);
        loadingPercent = rootView.findViewById(R.id.loadingPercent);
        loadingText = rootView.findViewById(R.id.loadingText);
        progressBar = rootView.findViewById(R.id.progressBar);
        tvBr = rootView.findViewById(R.id.tvBr);
        tvBr2 = rootView.findViewById(R.id.tvBr2);
        tvPatchData = rootView.findViewById(R.id.tvPatchData);
        tvSizeOfAdditionDownloadPatchData = rootView.findViewById(R.id.tvSizeOfAdditionDownloadPatchData);
        tvSizeOfUpdate = rootView.findViewById(R.id.tvSizeOfUpdate);
        waitFinishOfCancel = rootView.findViewById(R.id.waitFinishOfCancel);
        waitFinishOfCancelText = rootView.findViewById(R.id.waitFinishOfCancelText);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUpdateManagerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, so the fragment manager attaches the
        // root itself when the fragment is added; the cast requires the layout's root element to
        // be a LinearLayout.
        return new FragmentUpdateManagerBinding(
                (LinearLayout) inflater.inflate(R.layout.fragment_update_manager, null, false));
    }
}
