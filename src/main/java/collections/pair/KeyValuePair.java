package collections.pair;

import org.apache.commons.lang3.builder.CompareToBuilder;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * Base class for pairs that also act as {@link java.util.Map.Entry} instances.
 *
 * @param <L> The type for the left element.
 * @param <R> The type for the right element.
 */
public abstract class KeyValuePair<L, R> implements Map.Entry<L, R>, Comparable, Serializable {

    /**
     * Compares this KeyValuePair against another one, left element first, then right element.
     *
     * @param other The other KeyValuePair instance to compare against.
     * @return A negative value if {@code this} object is less than {@code other}, {@code 0}
     * if they're the same, or a positive value if {@code this} is greater.
     */
    @Override
    public int compareTo(final Object other) {
        // A non-KeyValuePair argument throws ClassCastException, and null throws
        // NullPointerException on the next line.
        final KeyValuePair<?, ?> otherPair = (KeyValuePair<?, ?>) other;
        // Compare first for key and then for value
        final CompareToBuilder builder = new CompareToBuilder();
        builder.append(this.left(), otherPair.left(), null);
        builder.append(this.right(), otherPair.right(), null);
        return builder.toComparison();
    }

    /**
     * Compares this Map.Entry instance with {@code other} for equality.
     *
     * @param other The other object to compare against.
     * @return {@code true} if {@code this} is equal to {@code other} or {@code false} otherwise.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        // Any Map.Entry with equal key and value counts as equal, not just other KeyValuePairs, so
        // pairs and other entry types compare equal both ways.
        if (other instanceof Map.Entry<?, ?>) {
            final Map.Entry<?, ?> pair = (Map.Entry<?, ?>) other;
            // Compare both left and right for equality
            return Objects.equals(this.left(), pair.getKey())
                    && Objects.equals(this.right(), pair.getValue());
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final L getKey() {
        return this.left();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public R getValue() {
        return this.right();
    }

    /**
     * Renders hashcode for this KeyValuePair entry.
     *
     * @return Keys and values, xor-ed.
     */
    @Override
    public int hashCode() {
        // XOR of key and value hashes, the formula Map.Entry uses, so equal entries of different
        // classes hash alike. A key and value with the same hash give 0.
        return Objects.hashCode(this.left())
                ^ Objects.hashCode(this.right());
    }

    /**
     * Renders this KeyValuePair instance as a String.
     * <blockquote>
     * <pre>
     *     (left.toString(),right.toString())
     * </pre>
     * </blockquote>
     *
     * @return The string representation of this KeyValuePair
     */
    @Override
    public String toString() {
        // Null elements are printed as "null", e.g. "(a,null)".
        return new StringBuilder().append('(').append(this.left())
                .append(',').append(this.right()).append(')').toString();
    }

    /**
     * Retrieves the left element of this pair.
     *
     * @return Left value from this Pair.
     */
    public abstract L left();

    /**
     * Retrieves the right element of this pair.
     *
     * @return Right value from this Pair.
     */
    public abstract R right();

}
