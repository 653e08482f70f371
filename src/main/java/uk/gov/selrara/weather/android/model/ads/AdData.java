/*
 * Contract for objects that write their ad values into an Android Bundle, with a shared ", "
 * separator constant also reachable through a singleton Companion.
 */
package uk.gov.selrara.weather.android.model.ads;

import android.os.Bundle;

public interface AdData {

    String SEPARATOR = ", ";
    Companion COMPANION = Companion.INSTANCE;

    void addToBundle(Bundle mergeInto);

    final class Companion {

        public static final String SEPARATOR = ", ";
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
