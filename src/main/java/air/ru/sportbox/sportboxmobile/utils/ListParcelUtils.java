/*
 * Holds a list of materials and a start position for one screen to read, and relays requests for
 * more items. A reader takes the list through getParcel, which also registers that reader as the
 * observer. needMoreMaterials asks the listener to load more, and notifyObserver ends that request
 * and tells the observer the list changed.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.ParcelObserverInterface;
import air.ru.sportbox.sportboxmobile.ui.ParcelRequestListener;

import java.util.ArrayList;
import java.util.List;

public class ListParcelUtils {

    private List<Material> mList = new ArrayList<>();
    private ParcelRequestListener mParcelRequestListener;
    private int mPosition;
    private ParcelObserverInterface mParcelObserver;
    private boolean mIsUpdating;

    public void createParcel(List<Material> list, int position) {
        // Keeps the caller's list object itself, so items the loader adds later are visible to
        // readers.
        mList = list;
        mPosition = position;
    }

    public void setParcelRequestListener(ParcelRequestListener parcelRequestListener) {
        mParcelRequestListener = parcelRequestListener;
    }

    public ParcelRequestListener getParcelRequestListener() {
        return mParcelRequestListener;
    }

    public List<Material> getParcel(ParcelObserverInterface parcelInterface) {
        mParcelObserver = parcelInterface;
        return mList;
    }

    public void needMoreMaterials() {
        // The updating flag blocks repeat requests until notifyObserver clears it; with no
        // listener set, nothing is requested and the flag stays clear.
        if (!mIsUpdating) {
            if (mParcelRequestListener != null) {
                mIsUpdating = true;
                mParcelRequestListener.onDataNeeded();
            }
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public void disconnectObserver() {
        mParcelObserver = null;
    }

    public void notifyObserver() {
        // Cleared even with no observer attached, so more loading can be requested after a
        // disconnect.
        mIsUpdating = false;
        if (mParcelObserver != null) {
            mParcelObserver.onParcelDataChanged();
        }
    }

}
