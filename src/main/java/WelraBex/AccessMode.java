/*
 * Whether a reader chain is built for reading or for writing.
 */
package WelraBex;

public enum AccessMode {
    READ, WRITE
}
