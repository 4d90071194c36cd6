/*
 * Fills four labelled text rows from the ID-card details in EkycModuleManager.idCardInfo, and on
 * continue swaps the shared fragmentContainer to GuideFragment. It reports the confirm-info step
 * with no sub-step, and the close button is shown.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.IdCardInfo;

/**
 * Shows the details the server read from the document (EkycModuleManager.idCardInfo); continue goes
 * on to the video guide.
 */
public class PersonalInfoFragment extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_personal_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once when the view is made, so idCardInfo must already hold the server's answer; a
        // null value would throw on the first getter.
        IdCardInfo info = EkycModuleManager.idCardInfo;
        ((TextView) view.findViewById(R.id.idNumberText)).setText(getString(R.string.id_number_label, info.getIdNumber()));
        ((TextView) view.findViewById(R.id.fullNameText)).setText(getString(R.string.full_name_label, info.getFullName()));
        ((TextView) view.findViewById(R.id.dateOfBirthText)).setText(getString(R.string.date_of_birth_label, info.getDateOfBirth()));
        ((TextView) view.findViewById(R.id.addressText)).setText(getString(R.string.address_label, info.getAddress()));
        // replace is committed without addToBackStack, so back does not return to this screen.
        view.findViewById(R.id.continueBtn).setOnClickListener(v ->
                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new GuideFragment()).commit());
    }

    @Override
    public String getStepName() {
        return Constants.STEP_CONFIRM_INFO;
    }

    @Override
    public String getSubStepName() {
        // No sub-step, since this screen has a single state.
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }
}
