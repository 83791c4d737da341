/*
 * Stand-in for the carrier purchase SDK's Purchase type, which MenuActivity declares a field of
 * and never uses. Empty.
 */
package mm.purchasesdk;

public class Purchase {
}
