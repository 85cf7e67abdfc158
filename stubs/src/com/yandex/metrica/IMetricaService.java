// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the service events are sent to.
package com.yandex.metrica;

import android.os.Bundle;
import android.os.RemoteException;

interface IMetricaService {

    void reportData(Bundle data) throws RemoteException;
}
