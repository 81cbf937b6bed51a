/*
 * Immutable two-value tuple, built only through of, whose equality and hash depend on both
 * components.
 */
package unnamed;

public final class Pair<F, S> {
  public final F first;
  public final S second;

  private Pair(F f, S s) {
    this.first = f;
    this.second = s;
  }

  @Override
  public final boolean equals(Object obj) {
    boolean result;
    if (obj == this) {
      result = true;
    } else if (!(obj instanceof Pair)) {
      result = false;
    } else {
      Pair other;
      try {
        other = (Pair) obj;
      } catch (ClassCastException e) {
        return false;
      }
      // Both components must be non-null; a null first or second throws NullPointerException here
      // and in hashCode.
      result = first.equals( other.first ) && second.equals( other.second );
    }
    return result;
    
  }
  
  @Override
  public final int hashCode() {
    final int seed = 17;
    final int factor = 31;
    // The result is (17*31 + h1) * 31 + h2. For h1 = 1 and h2 = 2 that is 528 * 31 + 2 = 16370.
    int result = seed * factor;
    result = (result + first.hashCode()) * factor;
    result = result + second.hashCode();
    return result;
  }
    
  
  public static <A, B> Pair<A, B> of(A a, B b) {
    return new Pair<A, B>(a, b);
  }
}
