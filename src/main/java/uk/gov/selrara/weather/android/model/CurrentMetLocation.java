package uk.gov.selrara.weather.android.model;

/**
 * Subclass of {@link MetLocation} that denotes the current location of the user.
 */
public class CurrentMetLocation extends MetLocation
{
}
