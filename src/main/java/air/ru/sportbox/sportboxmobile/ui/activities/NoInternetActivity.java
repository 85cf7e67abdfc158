/*
 * Shows the lt_nointernet view when there is no connection and hides it when there is. The state
 * is checked on every resume and on each connectivity broadcast received between onStart and
 * onStop. When a connection comes back, a subclass that implements IRefreshOnConnect gets
 * onConnectionEstablished. Resume and pause are also reported to YandexMetrica. Every subclass
 * layout must contain lt_nointernet.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.ui.IRefreshOnConnect;
import air.ru.sportbox.sportboxmobile.utils.SbConnectionUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import com.yandex.metrica.YandexMetrica;

public abstract class NoInternetActivity extends AdvertisementActivity {

	private final NetworkEventsReceiver mReceiver = new NetworkEventsReceiver();
	/**
	 * Tracks whether the receiver is registered, so it is never registered twice and never
	 * unregistered while not registered, which would throw IllegalArgumentException.
	 */
	private volatile boolean isReceiverRegistered;
	
	public class NetworkEventsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isInternetActive = SbConnectionUtils.checkInternetConnection(context);
			if (isInternetActive) {
				hideNoInternetView();
				// Only subclasses that implement the interface get the reload hook; the others
				// just lose the banner.
				if (NoInternetActivity.this instanceof IRefreshOnConnect) {
					((IRefreshOnConnect) NoInternetActivity.this).onConnectionEstablished();
				}
			} else {
				showNoInternetView();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registration happens in onStart and is undone in onStop, so broadcasts arrive only while
		// the activity is visible.
		setReceiverForNetworkStatusChanged(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		YandexMetrica.onResumeActivity(this);
		// Checked again on resume, because changes that happen while stopped are not received.
		if (SbConnectionUtils.checkInternetConnection(this)) {
			hideNoInternetView();
			
		} else {
			showNoInternetView();
		}
	}

	@Override
	public void onPause() {
		YandexMetrica.onPauseActivity(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		resetReceiverForNetworkStatusChanged(this);
		super.onStop();
	}
	
	 private void showNoInternetView() {
		 findViewById(R.id.lt_nointernet).setVisibility(View.VISIBLE);

	}

	/**
	 * Both methods are synchronized with the flag, so a check and its registration or
	 * unregistration happen as one step.
	 */
	public synchronized void setReceiverForNetworkStatusChanged(Context context) {
	 	if (!isReceiverRegistered) {
	 		context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	 		isReceiverRegistered = true;
	 	}
	 }
	
	 public synchronized void resetReceiverForNetworkStatusChanged(Context context) {
	 	if (isReceiverRegistered) {
	 		context.unregisterReceiver(mReceiver);
	 		isReceiverRegistered = false;
	 	}
	 }
	
	private void hideNoInternetView() {
		findViewById(R.id.lt_nointernet).setVisibility(View.GONE);
	}
}
