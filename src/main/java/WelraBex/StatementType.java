/*
 * The five kinds of statement a query can carry; UPSERT either updates or inserts.
 */
package WelraBex;

public enum StatementType {
    SELECT, INSERT, UPDATE, DELETE, UPSERT
}
