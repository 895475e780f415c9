package com.sj.baselibrary.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sj.baselibrary.R;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.fragment.ParamsFragment;

/**
 * The settings dialog: a tab for the flight limits (ParamsFragment) and one for the display
 * settings (MoreFragment). Both parts stay added; a tab shows its part and hides the other, so
 * ParamsFragment rebuilds its labels (unit) when shown again. The listener runs when the dialog
 * is dismissed.
 */
public class SettingDialogFragment extends DialogFragment {

    /**
     * Declared here, so that it is not DialogInterface.OnDismissListener, which DialogFragment
     * implements.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener onDismissListener;
    private View paramsTab;
    private View moreTab;

    public SettingDialogFragment() {
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paramsTab = view.findViewById(R.id.setting_params_tab);
        moreTab = view.findViewById(R.id.setting_more_tab);
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag("params") == null) {
            MoreFragment more = new MoreFragment();
            fm.beginTransaction()
                    .add(R.id.setting_container, new ParamsFragment(), "params")
                    .add(R.id.setting_container, more, "more")
                    .hide(more)
                    .commitNow();
        }
        paramsTab.setOnClickListener(v -> showPart("params", "more"));
        moreTab.setOnClickListener(v -> showPart("more", "params"));
        updateTabs();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void showPart(String show, String hide) {
        FragmentManager fm = getChildFragmentManager();
        Fragment shown = fm.findFragmentByTag(show);
        if (shown == null || !shown.isHidden()) {
            return;
        }
        fm.beginTransaction().hide(fm.findFragmentByTag(hide)).show(shown).commitNow();
        updateTabs();
    }

    /**
     * The tab of the part on show is disabled, which marks it.
     */
    private void updateTabs() {
        Fragment params = getChildFragmentManager().findFragmentByTag("params");
        boolean paramsShown = params != null && !params.isHidden();
        paramsTab.setEnabled(!paramsShown);
        moreTab.setEnabled(paramsShown);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
