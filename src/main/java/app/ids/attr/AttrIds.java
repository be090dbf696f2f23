/*
 * Holds five fixed int values; the final field fixes the reference but not the elements.
 */
package app.ids.attr;

public final class AttrIds {
  public static final int[] attrIdList = new int[]{
      2130968879, 2130968880, 2130969400, 2130969560, 2130969561
  };
}
