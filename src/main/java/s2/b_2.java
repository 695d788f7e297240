/*
 * Returns w2.b_2 when apiLevel is set and below 34, otherwise x2.a_2.
 */
package s2;

public class b_2 extends r2.b_2
{
  @Override
  public final w2.a_2 b()
  {
    Integer apiLevel = a_2.a;
    return apiLevel != null && apiLevel < 34 ? new w2.b_2() : new x2.a_2();
  }
}
