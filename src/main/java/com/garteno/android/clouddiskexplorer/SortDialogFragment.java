/*
 * A sort dialog that shows the `popup_sorting` layout and preselects its radio buttons from
 * `SortSettings`. Save and Apply both write the chosen order ("ASC" or "DESC") into the setting
 * for the checked criterion and then notify the host through `OnSortChangedListener`. Only Save
 * calls `SortSettings.save()`. The host context must implement the listener, because `onAttach`
 * casts it.
 */
package com.garteno.android.clouddiskexplorer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.core.LayoutIds;
import app.core.SortSettings;
import app.core.ViewIds;

public class SortDialogFragment extends DialogFragment {
    private RadioButton sortNameRadio;
    private RadioButton sortSizeRadio;
    private RadioButton sortDateRadio;
    private RadioButton ascRadio;
    private RadioButton descRadio;
    /**
     * The hosting context, set in `onAttach` and cleared in `onDetach`, so button callbacks
     * null-check it before use.
     */
    private OnSortChangedListener listener;

    public interface OnSortChangedListener {
        void onSortChanged();
    }

    /**
     * Takes no arguments; all initial state is read from `SortSettings` when the view is created.
     */
    public static SortDialogFragment newInstance() {
        return new SortDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws `ClassCastException` unless the host implements `OnSortChangedListener`.
        this.listener = (OnSortChangedListener) context;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The default dialog is used as is; its content comes from `onCreateView`.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(LayoutIds.popup_sorting, container, false);

        dialogView.findViewById(ViewIds.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sortNameRadio = dialogView.findViewById(ViewIds.radio_sort_name);
        sortSizeRadio = dialogView.findViewById(ViewIds.radio_sort_size);
        sortDateRadio = dialogView.findViewById(ViewIds.radio_sort_date);
        ascRadio = dialogView.findViewById(ViewIds.radio_asc);
        descRadio = dialogView.findViewById(ViewIds.radio_desc);

        // Checks size order first, then name, then date, and the first non-empty setting picks the
        // criterion. A stored "ASC" selects ascending, and any other non-empty value selects
        // descending. With nothing stored, it shows size ascending.
        if (!TextUtils.isEmpty(SortSettings.getInstance(getActivity()).getSizeOrder())) {
            //사이즈로 정렬
            sortSizeRadio.setChecked(true);
            sortDateRadio.setChecked(false);
            sortNameRadio.setChecked(false);

            if ("ASC".equals(SortSettings.getInstance(getActivity()).getSizeOrder())) {
                ascRadio.setChecked(true);
                descRadio.setChecked(false);

            } else {
                ascRadio.setChecked(false);
                descRadio.setChecked(true);
            }

        } else if (!TextUtils.isEmpty(SortSettings.getInstance(getActivity()).getNameOrder())) {
            //이름으로 정렬
            sortSizeRadio.setChecked(false);
            sortDateRadio.setChecked(false);
            sortNameRadio.setChecked(true);

            if ("ASC".equals(SortSettings.getInstance(getActivity()).getNameOrder())) {
                ascRadio.setChecked(true);
                descRadio.setChecked(false);
            } else {
                ascRadio.setChecked(false);
                descRadio.setChecked(true);
            }

        } else if (!TextUtils.isEmpty(SortSettings.getInstance(getActivity()).getDateOrder())) {
            //날짜로 정렬
            sortSizeRadio.setChecked(false);
            sortDateRadio.setChecked(true);
            sortNameRadio.setChecked(false);

            if ("ASC".equals(SortSettings.getInstance(getActivity()).getDateOrder())) {
                ascRadio.setChecked(true);
                descRadio.setChecked(false);
            } else {
                ascRadio.setChecked(false);
                descRadio.setChecked(true);
            }
        } else {
            sortSizeRadio.setChecked(true);
            sortDateRadio.setChecked(false);
            sortNameRadio.setChecked(false);

            ascRadio.setChecked(true);
            descRadio.setChecked(false);

        }

        // Only the setter for the checked criterion is called; size and name are exclusive through
        // else-if, while date is tested separately.
        dialogView.findViewById(ViewIds.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortSizeRadio.isChecked()) {
                    SortSettings.getInstance(getActivity()).setSizeOrder(ascRadio.isChecked() ? "ASC" : "DESC");
                } else if (sortNameRadio.isChecked()) {
                    SortSettings.getInstance(getActivity()).setNameOrder(ascRadio.isChecked() ? "ASC" : "DESC");
                }
                if (sortDateRadio.isChecked()) {
                    SortSettings.getInstance(getActivity()).setDateOrder(ascRadio.isChecked() ? "ASC" : "DESC");

                }

                // Save persists the settings before notifying the host; Apply skips this call.
                SortSettings.getInstance(getActivity()).save();

                if (listener != null) {
                    listener.onSortChanged();
                }

                // Dismisses only after the listener has run, so the host reloads while the dialog
                // is still attached.
                dismiss();
            }
        });

        // Sets the same values as Save but does not call `save()`.
        dialogView.findViewById(ViewIds.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortSizeRadio.isChecked()) {
                    SortSettings.getInstance(getActivity()).setSizeOrder(ascRadio.isChecked() ? "ASC" : "DESC");
                } else if (sortNameRadio.isChecked()) {
                    SortSettings.getInstance(getActivity()).setNameOrder(ascRadio.isChecked() ? "ASC" : "DESC");
                }
                if (sortDateRadio.isChecked()) {
                    SortSettings.getInstance(getActivity()).setDateOrder(ascRadio.isChecked() ? "ASC" : "DESC");
                }

                if (listener != null) {
                    listener.onSortChanged();
                }

                dismiss();
            }
        });

        return dialogView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so that no later click calls back into a detached context.
        listener = null;
    }
}
