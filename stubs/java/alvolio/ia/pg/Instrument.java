// Stand-in for the host framework's instrument names.
package alvolio.ia.pg;

/**
 * An instrument whose observations are processed.
 */
public enum Instrument {
    /** The photometer and spectrometer. */
    PACS
}
