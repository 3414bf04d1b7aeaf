/*
 * Robolectric tests that drive the add-text dialog inside a started activity whose only content is
 * a TextView preview. Each test shows the dialog through one of its two static factories and
 * attaches a listener that appends to a shared results list. The main looper is idled before any
 * lookup of the dialog's views, so the shown dialog and its edit field are in place. The tests
 * expect typed text to be copied into the preview as it changes. Done must hand back the very
 * properties object that was passed in, now holding the new text and a measured size, and a cancel
 * must report "cancelled".
 */
package com.tormero.collage.photoeditor.col.addtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormero.collage.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextEditDialogFragmentTest {
    private AppCompatActivity activity;
    private TextView preview;
    /**
     * Collects callbacks in arrival order, the string "cancelled" or the returned properties
     * object, so a test can check both how many callbacks fired and which ones.
     */
    private final List<Object> results = new ArrayList<>();
    private final TextEditDialogFragment.TextEditor textEditor = new TextEditDialogFragment.TextEditor() {
        @Override
        public void onEditCancelled() {
            results.add("cancelled");
        }

        @Override
        public void onEditDone(AddTextProperties addTextProperties) {
            results.add(addTextProperties);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can host a dialog
        // fragment straight away.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        preview = new TextView(activity);
        root.addView(preview);
        activity.setContentView(root);
    }

    private EditText field(TextEditDialogFragment dialog) {
        // Showing a dialog fragment posts work to the main looper; running it first means
        // getDialog() holds the created dialog when its edit field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().findViewById(R.id.add_text_edit_text);
    }

    @Test
    public void editedTextIsMirroredAndDoneReturnsTheSamePropertiesMeasured() {
        AddTextProperties properties = AddTextProperties.getDefaultProperties();
        properties.setText("Hi");
        // The preview is passed in so the dialog can write each change of the field into it.
        TextEditDialogFragment dialog = TextEditDialogFragment.showForEditText(activity, properties, preview);
        dialog.setOnTextEditorListener(textEditor);
        EditText field = field(dialog);
        assertEquals("Hi", field.getText().toString());

        // setText is enough to trigger the mirroring, because the preview is checked on the next
        // line with no looper idle in between.
        field.setText("Hello there");
        assertEquals("Hello there", preview.getText());

        dialog.getDialog().findViewById(R.id.add_text_done_tv).performClick();
        // Runs whatever the Done click posted, so the listener has been called before the results
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        // Same instance, not an equal copy: the dialog edits the caller's properties in place.
        assertSame(properties, results.get(0));
        assertEquals("Hello there", properties.getText());
        // A width and height above zero show that Done measured the text before returning it.
        assertTrue(properties.getTextWidth() > 0 && properties.getTextHeight() > 0);
    }

    @Test
    public void clearedTextThenBackCancelsWithAnEmptyPreview() {
        // The preview starts non-empty, so an empty preview at the end can only come from clearing
        // the field.
        preview.setText("old");
        TextEditDialogFragment dialog = TextEditDialogFragment.showForNewText(activity, preview);
        dialog.setOnTextEditorListener(textEditor);
        // Text is typed and then cleared, so the final mirrored value is the empty string and not
        // merely untouched text.
        field(dialog).setText("x");
        field(dialog).setText("");

        // Cancelling the dialog stands in for the back press named in the test.
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // The screens' cancel handlers test exactly this.
        assertTrue(preview.getText().equals(""));
        assertEquals(1, results.size());
        assertEquals("cancelled", results.get(0));
    }
}
