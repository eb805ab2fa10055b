/*
 * Holds no members, and as a final class it can't be subclassed.
 */
package com.torberio.locator.map;

public final class Constants {
}
