package warningdetailscallbacks;

import android.os.Bundle;

/** The steps a warning details screen takes before it builds its views. */
public interface WarningDetailsCallbacks {

    void readIntentArguments();

    void restoreState(Bundle savedInstanceState);

    void injectDependencies();
}
