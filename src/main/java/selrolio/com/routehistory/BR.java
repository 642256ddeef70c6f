/*
 * Declares a single int constant, _all, whose value is zero.
 */
package selrolio.com.routehistory;

public class BR {
  public static final int _all = 0;
}
