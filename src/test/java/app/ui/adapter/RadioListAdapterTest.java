/*
 * Checks under Robolectric that RadioListAdapter's getView puts the item's text in the row title
 * and checks the radio button only for the selected position. It also checks that a row view
 * reused for a different position is updated to match that position.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rennenia.altimeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RadioListAdapterTest {

    @Test
    public void inflatesItsRowAndChecksOnlyTheSelectedPosition() {
        // A set-up activity gives the adapter a themed context to inflate its row layout with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RadioListAdapter adapter = new RadioListAdapter(activity, new ArrayList<>(Arrays.asList("1 km", "5 km")));
        // Selecting index 1 ("5 km") leaves position 0 as the one that must show unchecked.
        adapter.setSelectedPosition(1);
        // A real parent lets the row be inflated against a layout, as a list would do.
        FrameLayout parent = new FrameLayout(activity);

        // A null convertView makes the adapter inflate a new row instead of reusing one.
        View selected = adapter.getView(1, null, parent);
        assertEquals("5 km", ((TextView) selected.findViewById(R.id.radioTitleView)).getText().toString());
        assertTrue(((RadioButton) selected.findViewById(R.id.radioButton)).isChecked());

        // a recycled row loses the check of the position it showed before
        View recycled = adapter.getView(0, selected, parent);
        assertEquals("1 km", ((TextView) recycled.findViewById(R.id.radioTitleView)).getText().toString());
        assertFalse(((RadioButton) recycled.findViewById(R.id.radioButton)).isChecked());
    }
}
