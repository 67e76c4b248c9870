package com.tortenor.db_subwoofers.submanagement;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class DebugTmpTest {
    static void dump(View v, String ind, StringBuilder sb) {
        sb.append(ind).append(v.getClass().getSimpleName()).append(v.getVisibility()==View.VISIBLE?"":" (hidden)");
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append("\"");
        sb.append('\n');
        if (v instanceof ViewGroup) for (int i=0;i<((ViewGroup) v).getChildCount();i++) dump(((ViewGroup) v).getChildAt(i), ind+"  ", sb);
    }
    @Test
    public void dumpList() {
        TuningRig rig = new TuningRig().open();
        StringBuilder sb = new StringBuilder();
        TuningRig.click(((com.tortenor.db_subwoofers.submanagement.binding.SingleTextBinding) TuningRig.binding(rig.row("DB1 Subwoofer settings"))).container);
        rig.hasRow("x");
        dump(rig.current().getView(), "", sb);
        rig.activity.onBackPressed(); TuningRig.settle();
        TuningRig.click(((com.tortenor.db_subwoofers.submanagement.binding.ButtonCellBinding) TuningRig.binding(rig.row("Inputs"))).actionButton);
        rig.hasRow("x");
        dump(rig.current().getView(), "", sb);
        TuningRig.click(((com.tortenor.db_subwoofers.submanagement.binding.ButtonCellBinding) TuningRig.binding(rig.row("Stereo settings"))).actionButton);
        rig.hasRow("x");
        dump(rig.current().getView(), "", sb);
        System.out.println("DUMP\n" + sb + "\nENDDUMP");
    }
}
