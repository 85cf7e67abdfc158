/*
 * Polls one game on a fixed timer for a bound client. The client binds, takes the service from
 * GameBinder, calls setGameId and then startLoad. From then on, mUpdateTask requests the game
 * through NetworkHelper on a main-thread Handler every UPDATE_PERIOD and passes each non-null
 * answer to mListener. stopLoad, unbinding and destruction all remove the pending task and drop
 * the listener.
 */
package air.ru.sportbox.sportboxmobile.network;

import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.GameProfile;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Bound service that reloads one game every UPDATE_PERIOD while bound and hands each answer to
 * the listener given in startLoad.
 */
public class GameService extends Service {
    /**
     * 30 seconds in milliseconds: the delay before the first reload and between later reloads.
     */
    private static final long UPDATE_PERIOD = 30 * 1000;

    public interface IGameUpdateReady {
        void onGameUpdateReady(GameProfile gameProfile);
    }

    public class GameBinder extends Binder {
        public GameService getService() {
            return GameService.this;
        }
    }

    private final IBinder mBinder = new GameBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mGameId;
    private IGameUpdateReady mListener;

    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            SportboxApplication.getInstance().getNetworkHelper().getGameByGameId(mGameId,
                    new Response.Listener<GameProfile>() {
                        @Override
                        public void onResponse(GameProfile gameProfile) {
                            // Dropped when stopLoad ran while the request was on its way.
                            if (mListener != null && gameProfile != null)
                                mListener.onGameUpdateReady(gameProfile);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The next period tries again.
                        }
                    });
            // The next run is scheduled as soon as the request is queued, not when it answers.
            // Reloads therefore keep a fixed pace, and a slow answer can overlap the next request.
            mHandler.postDelayed(this, UPDATE_PERIOD);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    /**
     * The caller has just loaded the game itself, so the first reload comes after one period.
     */
    public void startLoad(IGameUpdateReady listener) {
        mListener = listener;
        // Removing first keeps a single chain of reloads when startLoad is called again.
        mHandler.removeCallbacks(mUpdateTask);
        mHandler.postDelayed(mUpdateTask, UPDATE_PERIOD);
    }

    public void stopLoad() {
        mHandler.removeCallbacks(mUpdateTask);
        mListener = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopLoad();
        // Returning false means onRebind is not requested for later bindings.
        return false;
    }

    @Override
    public void onDestroy() {
        stopLoad();
        super.onDestroy();
    }
}
