// Stand-in for Microsoft Clarity (not served): the project the session recordings go to.
package com.microsoft.clarity;

public class ClarityConfig {
    final String projectId;

    public ClarityConfig(String projectId) {
        this.projectId = projectId;
    }
}
