/*
 * Checks that the pre-chat form adapter's input row reports typing only under the field it is
 * bound to now. It builds the adapter with a listener that records key=value pairs, binds one
 * holder to position 0 and then to position 1, types into that row's EditText, and expects exactly
 * one entry, keyed by the second field.
 */
package dorveno.holder;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.dorveno.model.DorveNoField;
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.DorveNoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pre-chat form's input rows: a recycled row reports what is typed under the field it shows now. */
@RunWith(RobolectricTestRunner.class)
public class InputFieldHolderTest {

    /**
     * Builds a field with only its key set; every other property keeps DorveNoField's defaults.
     */
    private static DorveNoField input(String key) {
        DorveNoField field = new DorveNoField();
        field.setKey(key);
        return field;
    }

    @Test
    public void aRowBoundToAnotherFieldReportsOnlyThatField() {
        List<String> changed = new ArrayList<>();
        DorveNoConfig form = new DorveNoConfig(RuntimeEnvironment.getApplication(), new DorveNoConfig.DorveNoListener() {
            @Override
            public void onValueChanged(String key, String value) {
                changed.add(key + "=" + value);
            }

            @Override
            public void onCheckedChanged(DorveNoField item, boolean checked) {
            }

            @Override
            public void onUrlClicked(String url) {
            }

            @Override
            public void onSubmitClicked() {
            }

            @Override
            public void showDepartmentPicker(DorveNoField.FieldKind kind) {
            }
        });
        form.setItems(Arrays.asList(input("name"), input("email")));
        // A single holder is created for position 0's view type and rebound to position 1, as
        // recycling would do.
        RecyclerView.ViewHolder row = form.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), form.getItemViewType(0));
        form.onBindViewHolder(row, 0);
        form.onBindViewHolder(row, 1);

        ((EditText) row.itemView.findViewById(app.R.id.hc_text)).setText("ada@example.org");
        assertEquals(Arrays.asList("email=ada@example.org"), changed);
    }
}
