/*
 * Checks under Robolectric that the generated R resolves the app's package name, a string and two
 * view ids in the class-list dialog layout.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aapt-generated R and the compiled resources work together. */
@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {

    @Test
    public void resourcesResolveThroughGeneratedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.syvitia.android.teacher", context.getPackageName());
        assertEquals("选择班级", context.getString(R.string.title_classeslist));
        // Inflating without a parent is enough to find the layout's child views by id.
        View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_classlist_layout, null);
        assertNotNull(dialog.findViewById(R.id.lv_classes_list));
        // The cast fails the test with a ClassCastException if title_name resolves to a view that
        // is not a TextView.
        assertNotNull((TextView) dialog.findViewById(R.id.title_name));
    }
}
