/*
 * A dialog that cannot be dismissed with back or an outside tap, built from arguments stored by
 * newInstance. Its two buttons forward to a listener set by the hosting screen. The listener is a
 * plain field, not part of the arguments, so a recreated instance has none until it is set again.
 */
package com.tormero.collage.photoeditor.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Offers to watch a rewarded ad that removes the watermark. The screen shows the ad on "Watch Ad";
 * the reward, if one ever comes, is handled there.
 */
public class AdDialogFragment extends DialogFragment {

    /**
     * The reward values are stored in the arguments Bundle, so they survive recreation of the
     * fragment; onCreateDialog reads them back.
     */
    private static final String KEY_REWARD_AMOUNT = "reward_amount";
    private static final String KEY_REWARD_TYPE = "reward_type";

    public interface AdDialogInteractionListener {
        void onShowAd();

        void onCancelAd();
    }

    private AdDialogInteractionListener listener;

    /**
     * Instances need to be made here: requireArguments in onCreateDialog throws if no arguments
     * were set.
     */
    public static AdDialogFragment newInstance(int rewardAmount, String rewardType) {
        AdDialogFragment fragment = new AdDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_REWARD_AMOUNT, rewardAmount);
        args.putString(KEY_REWARD_TYPE, rewardType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAdDialogInteractionListener(AdDialogInteractionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String message = "Watch a short ad to remove the watermark from your photo. Reward: "
                + args.getInt(KEY_REWARD_AMOUNT) + " " + args.getString(KEY_REWARD_TYPE);
        // Back presses and outside taps no longer close the dialog, so only the two buttons do.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Remove Watermark")
                .setMessage(message)
                .setPositiveButton("Watch Ad", (dialog, which) -> {
                    // Without a listener, either button just closes the dialog.
                    if (listener != null) {
                        listener.onShowAd();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancelAd();
                    }
                })
                .create();
    }
}
