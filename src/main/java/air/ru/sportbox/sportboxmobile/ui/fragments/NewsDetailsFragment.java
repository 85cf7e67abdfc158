/*
 * Creates the news variant of the material details screen. newInstance stores the material in the
 * fragment's arguments, and once the base class has built the view, a marketing banner is
 * requested for the material's URL.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.dao.Material;

import android.os.Bundle;
import android.view.View;

/**
 * Shows one news material in the base details layout: header, text and the bottom banner.
 */
public class NewsDetailsFragment extends BaseMaterialDetailsFragment {

	public static BaseMaterialDetailsFragment newInstance(Material data) {
		BaseMaterialDetailsFragment fragment = new NewsDetailsFragment();
		putMaterialToArgs(fragment, data);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		startLoadBannerMarketing(mMaterial.getUrl());
	}
}
