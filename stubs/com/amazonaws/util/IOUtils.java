// Stand-in for the AWS Android SDK's IOUtils (aws-android-sdk-core is not served): reads a whole
// stream as UTF-8 text and closes it.
package com.amazonaws.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IOUtils {
    public static String toString(InputStream is) throws IOException {
        try (InputStream in = is) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
