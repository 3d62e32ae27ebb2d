/*
 * Defines a final class with no members that implements Registry.Tag.
 */
package app.bus.impl;

import app.core.bus.Registry;

public final class MarkerImpl implements Registry.Tag {
}
