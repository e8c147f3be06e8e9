/*
 * Holds one shared Boolean constant, set to Boolean.FALSE.
 */
package app;

public final class BooleanDefaults {
  public static final Boolean DEFAULT_VALUE = Boolean.FALSE;
}
