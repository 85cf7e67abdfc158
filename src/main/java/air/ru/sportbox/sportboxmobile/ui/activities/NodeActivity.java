/*
 * Loads one material by the node id passed in the NODE_ID extra and shows it in a
 * VideoDetailsFragment inside content_node. Progress is shown while the network request runs. A
 * failure shows the no-data state and a toast, and a null material shows a toast and finishes the
 * activity. A success that arrives while the activity is not resumed is held in mPendingListener
 * and replayed in onResume. getNodeIntent builds the intent that launches this screen.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.fragments.TournamentInfoFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.VideoDetailsFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NodeActivity extends BaseLoadingActivity {

	public static final String TAG = NodeActivity.class.getSimpleName();
	
	public static final String NODE_ID = "node_id";

	private String mCurrentNodeId;
	
	/**
	 * True from onResume until onStop; it decides whether a response is shown now or deferred.
	 */
	private boolean mIsRunning;

	/** A response that arrived while stopped, with its listener; shown in onResume. */
	private Response.Listener<Material> mPendingListener;
	private Material mPendingMaterial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ac_node);
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent intent = getIntent();
		if (intent != null) {
			mCurrentNodeId = intent.getStringExtra(NODE_ID);
		}
		getActionBar().setTitle(getString(R.string.direct_translation));
		setTitle(mCurrentNodeId);
		
		// Without a node id, no request is made and no progress is shown.
		if (mCurrentNodeId != null) {
			showProgress();
			SportboxApplication.getInstance().getNetworkHelper().getNodeByNodeId(mCurrentNodeId,
					new Response.Listener<Material>() {
						@Override
						public void onResponse(Material material) {
							// Responses that arrive before onResume or after onStop wait for
							// onResume, so a fragment transaction is never committed after the state
							// is saved. Committing then would throw IllegalStateException.
							if (mIsRunning) {
								hideNoData();
								hideProgress();
								
								if (material != null) {
									FragmentManager fm = getSupportFragmentManager();
									FragmentTransaction ft = fm.beginTransaction();
									// Replaces the fragment restored after a recreation, which the
									// repeated request would otherwise stack a second one on.
									ft.replace(R.id.content_node, VideoDetailsFragment.newInstance(material), TournamentInfoFragment.TAG);
									ft.commit();
								} else {
									Toast.makeText(
											SportboxApplication.getInstance(),
											SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall),
											Toast.LENGTH_SHORT).show();
									// A null material is treated as a failed request, and the
									// activity closes.
									finish();
								}
							} else {
								// Here this is the anonymous listener, stored so that onResume can
								// call it again with the same material.
								mPendingListener = this;
								mPendingMaterial = material;
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// The error path does no fragment transaction, so it runs whether or
							// not the activity is resumed.
							showNoData();
							hideProgress();
							
							Toast.makeText(
									SportboxApplication.getInstance(),
									SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall),
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is set before the replay, so the replayed call takes the branch that shows the
		// material.
		mIsRunning = true;
		if (mPendingListener != null) {
			mPendingListener.onResponse(mPendingMaterial);
			// Cleared after the replay, so a held response is shown only once.
			mPendingListener = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// From here on, responses are held until the next onResume.
		mIsRunning = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	public static Intent getNodeIntent(String nodeId) {
		// Uses the application context, so it can be called without an Activity at hand.
		final Intent intent = new Intent(SportboxApplication.getInstance().getApplicationContext(), NodeActivity.class);
		intent.putExtra(NODE_ID, nodeId);
		return intent;
	}
}
