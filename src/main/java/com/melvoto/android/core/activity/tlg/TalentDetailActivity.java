/*
 * Hosts a TalentDetailFragment under a layout with an up button. The home (up) item finishes the
 * activity, and every other menu item is passed to the base class.
 */
package com.melvoto.android.core.activity.tlg;

import android.os.Bundle;
import android.view.MenuItem;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.tlg.TalentDetailFragment;

public class TalentDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_roster_detail);
        // This is skipped when restoring state, since the fragment manager brings back the
        // fragment that was already added.
        if (savedInstanceState == null) {
            final TalentDetailFragment oTdf = new TalentDetailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainter, oTdf).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Returning true marks the up tap as consumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
