/*
 * Hosts the guide list and guide details in one container. The fragment back stack serves as the
 * navigation history, and each entry's name is the same as its fragment's tag.
 */
package com.tortenor.db_subwoofers.core.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import app.logging.AppLogger;
import com.tortenor.db_subwoofers.core.R;

/**
 * Guides activity is used to hold a guide list fragment and guide detail fragment.
 */
public final class GuidesActivity extends AppCompatActivity {


  private void restoreTopFragment() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // The top entry's name is also its fragment's tag, so it finds the fragment. This assumes at
    // least one entry, which onCreate adds on a fresh start.
    String fragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
    Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
    if (!fragment.isAdded()) {
      getSupportFragmentManager().beginTransaction().add(R.id.single_fragment_container, fragment, fragmentTag).commit();
    }
  }

  @Override
  public void onBackPressed() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentById(R.id.single_fragment_container);
    AppLogger.debug("onBackPressed with %s in view", fragment);
    // With the list in view, back closes the activity. With a detail over the list there are two
    // entries, so one pop returns to the list.
    if (fragment instanceof GuideListFragment) {
      finish();
      overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
    } else {
      int backStackCount = fragmentManager.getBackStackEntryCount();
      AppLogger.debug("%d items in back stack with %s in view", backStackCount, fragment);
      if (backStackCount > 1) {
        fragmentManager.popBackStack();
      } else {
        // With one entry or fewer there is nothing beneath the top to return to, so the activity
        // finishes.
        finish();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_single_fragment);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.single_fragment_container, GuideListFragment.newInstance(), "guide_list_fragment").addToBackStack("guide_list_fragment").commit();
    } else {
      restoreTopFragment();
    }
  }
}
