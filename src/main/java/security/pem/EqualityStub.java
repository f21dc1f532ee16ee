/*
 * Makes every EqualityStub equal to every other one: matches ignores its arguments and returns
 * true, so equals depends only on the type.
 */
package security.pem;

public class EqualityStub {

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof EqualityStub)) {
            return false;
        }
        final EqualityStub rhs = (EqualityStub) o;
        return rhs == this || rhs != null && this.matches(null, null)
                && this.matches(null, null);
    }

    public final boolean matches(final String left, final String right) {
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps the hash equal for all these equal instances.
        return 32;
    }
}
