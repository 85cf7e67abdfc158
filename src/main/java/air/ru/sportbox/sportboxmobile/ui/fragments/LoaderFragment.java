package air.ru.sportbox.sportboxmobile.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Framework Fragment whose whole view is a progress indicator.
 */
public class LoaderFragment extends Fragment {

    public LoaderFragment(){
    }

    public static LoaderFragment newInstance(){
        return new LoaderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Создание индикатора загрузки; в контейнер его добавляет сам FragmentManager
        return new ProgressBar(getActivity());
    }

}
