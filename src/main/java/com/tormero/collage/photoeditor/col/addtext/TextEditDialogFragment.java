/*
 * Runs a single edit of a text's content in a full-screen dialog and returns the result through
 * the TextEditor callback. A static show method stores the properties and the preview TextView in
 * fields and shows the fragment; the caller then sets the TextEditor on the returned object.
 * onViewCreated fills the EditText and keeps the preview in step while typing. done measures the
 * preview, writes text and size into the properties, dismisses and calls onEditDone, while
 * onCancel calls onEditCancelled instead.
 */
package com.tormero.collage.photoeditor.col.addtext;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.tormero.collage.photoeditor.R;

/**
 * Full-screen text entry over the screen. What is typed is mirrored into the screen's hidden
 * preview TextView; Done hands back the properties with the text and the preview's measured size,
 * back or a tap outside cancels.
 */
public class TextEditDialogFragment extends DialogFragment {
    public static final String TAG = "TextEditDialogFragment";

    private AddTextProperties addTextProperties;
    /**
     * Owned by the calling screen; every keystroke and done write into it, and done measures it.
     */
    private TextView previewTextView;
    private EditText editText;
    private TextEditor textEditor;

    /** Opens the dialog for a new text, which gets the default properties. */
    public static TextEditDialogFragment showForNewText(AppCompatActivity activity, TextView previewTextView) {
        return showForEditText(activity, null, previewTextView);
    }

    /** Opens the dialog on the text of these properties; Done returns the same object. */
    public static TextEditDialogFragment showForEditText(AppCompatActivity activity, AddTextProperties addTextProperties, TextView previewTextView) {
        TextEditDialogFragment fragment = new TextEditDialogFragment();
        fragment.addTextProperties = addTextProperties;
        fragment.previewTextView = previewTextView;
        // show only commits the transaction, so the view is created after this returns and the
        // caller still has time to set the TextEditor.
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        this.textEditor = textEditor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_text_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = view.findViewById(R.id.add_text_edit_text);
        if (addTextProperties != null && addTextProperties.getText() != null) {
            editText.setText(addTextProperties.getText());
            editText.setSelection(editText.length());
        }
        // Starts the preview from what the box shows, rather than from an earlier text.
        previewTextView.setText(editText.getText().toString());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                previewTextView.setText(s.toString());
            }
        });
        editText.requestFocus();
        view.findViewById(R.id.add_text_done_tv).setOnClickListener(v -> done());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Set in onStart because the dialog window exists by then: the dialog fills the screen
            // over black at alpha 160 of 255, and the keyboard stays up.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(160, 0, 0, 0)));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void done() {
        // When properties were given they are changed in place, so onEditDone hands back that same
        // instance.
        AddTextProperties properties = addTextProperties != null ? addTextProperties : AddTextProperties.getDefaultProperties();
        String text = editText.getText().toString();
        properties.setText(text);
        // The final text is set again right before measuring, so the size matches the text that is
        // returned.
        previewTextView.setText(text);
        measurePreview();
        properties.setTextWidth(previewTextView.getMeasuredWidth());
        properties.setTextHeight(previewTextView.getMeasuredHeight());
        // dismiss does not go through onCancel, so only onEditDone fires on this path.
        dismiss();
        if (textEditor != null) {
            textEditor.onEditDone(properties);
        }
    }

    /** Measures the preview as its parent would lay it out, hidden or not. */
    private void measurePreview() {
        View parent = (View) previewTextView.getParent();
        // A preview whose parent has not been laid out gets width 0 from it, so the screen width,
        // for example 1080 px, is used instead.
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = previewTextView.getLayoutParams();
        // MATCH_PARENT measures at exactly that width, which is the full-width case; otherwise the
        // text wraps at it but the width shrinks to the content. The height is unspecified, so
        // every wrapped line counts.
        int mode = params != null && params.width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        previewTextView.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Checked because the caller may never have set a TextEditor.
        if (textEditor != null) {
            textEditor.onEditCancelled();
        }
    }

    public interface TextEditor {
        void onEditCancelled();

        void onEditDone(AddTextProperties addTextProperties);
    }
}
