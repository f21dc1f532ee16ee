package exception.context;

/**
 * Provides a mechanism for exception context information to be rendered.
 */
public interface ContextFormatter {

    /**
     * Renders contextual information.
     *
     * @param exceptionString The base message, may be {@code null}.
     * @return The rendered exception context.
     */
    String format(final String exceptionString);

}
