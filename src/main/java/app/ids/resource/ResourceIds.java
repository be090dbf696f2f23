/*
 * Holds three int compile-time constants, which are inlined into the code that reads them.
 */
package app.ids.resource;

public final class ResourceIds {
  public static final int first = 2131296498;

  public static final int second = 2131296723;

  public static final int third = 2131296825;
}
