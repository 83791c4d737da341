/*
 * Empty final class; the store screens only create one instance and clear it again.
 */
package com.raldato.shoot;

public final class Marker {
}
