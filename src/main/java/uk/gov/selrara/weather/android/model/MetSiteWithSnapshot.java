/*
 * Pairs a MetSite with a Snapshot in one holder whose references are fixed at construction, so
 * both can be passed around together.
 */
package uk.gov.selrara.weather.android.model;

public class MetSiteWithSnapshot {
    private final MetSite metSite;
    private final Snapshot snapshot;

    public MetSiteWithSnapshot(MetSite metSite, Snapshot snapshot) {
        this.metSite = metSite;
        this.snapshot = snapshot;
    }

    public MetSite getMetSite() {
        return metSite;
    }

    public Snapshot getSnapshot() {
        return snapshot;
    }
}
