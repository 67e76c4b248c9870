/*
 * Hosts the subwoofer list fragment and gives it the first chance to handle back presses.
 */
package com.tortenor.db_subwoofers.core.views;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.tortenor.db_subwoofers.core.R;

public final class SubwooferListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // Looking the fragment up by tag reuses the one restored after recreation, so a new one is
        // added only on a fresh start.
        SubwooferListFragment listFragment = (SubwooferListFragment) getSupportFragmentManager().findFragmentByTag("subwoofer_list_fragment");
        if (listFragment == null) {
            listFragment = SubwooferListFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.single_fragment_container, listFragment, "subwoofer_list_fragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        SubwooferListFragment listFragment = (SubwooferListFragment) getSupportFragmentManager().findFragmentByTag("subwoofer_list_fragment");
        // The fragment returns true when it has consumed the press, and only otherwise does the
        // default handling run. With no fragment found, back does nothing.
        if (listFragment != null && !listFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
