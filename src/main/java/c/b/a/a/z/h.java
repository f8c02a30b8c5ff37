/*
 * Declares a two-method contract: a() answers a boolean query and b() performs an action.
 */
package c.b.a.a.z;

public interface h {

  boolean a();

  void b();
}
