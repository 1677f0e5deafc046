package com.melvoto.android.core.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.fragment.GalleryImageViewFragment;
import com.melvoto.android.core.fragment.OfferFragment;

/**
 * Gallery of an offer's image (GALLERY_MODE 4) whose menu saves the image to the camera roll.
 */
public class OfferActivity extends GalleryActivity implements OfferFragment.OfferFragmentCallback {

    @Override
    protected GalleryImageViewFragment getNewFragment() {
        return new OfferFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added in code rather than inflated, and always shown as an action instead of in the
        // overflow.
        MenuItem item = menu.add(Menu.NONE, R.id.action_save_offer, Menu.NONE, R.string.offer_save);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_offer) {
            // Without the permission the save runs once the user grants it.
            if (PermissionHelper.Instance.onRequestWritePermission(this) == PackageManager.PERMISSION_GRANTED) {
                saveOffer();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission and result arrays are parallel, so each entry is matched by index. A
        // grant of the write permission saves the offer.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                saveOffer();
            }
        }
    }

    /**
     * The page on screen is always instantiated, so instantiateItem hands back the pager's own
     * fragment; with no page there is no image (error 2).
     */
    private void saveOffer() {
        if (mViewPager.getAdapter().getCount() == 0) {
            onResult(2, null, null);
            return;
        }
        OfferFragment fragment = (OfferFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
        fragment.saveToCameraRoll(this, this);
    }

    @Override
    public void onResult(int error, String path, Uri uri) {
        // Any nonzero error shows the failure toast, for example 2 when the pager has no page.
        Toast.makeText(this, error == 0 ? R.string.offer_saved : R.string.offer_save_error, Toast.LENGTH_LONG).show();
    }
}
