package com.alnedex.vfain;

import static org.junit.Assert.*;

import android.widget.GridView;
import com.alnedex.vfain.utils.view.UnitChoose;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        UnitChoose a = Robolectric.buildActivity(UnitChoose.class).setup().get();
        assertNotNull(a.findViewById(R.id.unit_type_list));
    }
}
