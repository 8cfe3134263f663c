package com.dormelio.framework.feature;

import com.google.inject.Singleton;

import java.util.regex.Pattern;

/**
 * Provides utility functions supporting tokenized feature paths, such
 * as validation, composition, and decomposition.
 */
@Singleton
public class FeaturePathSupport
{

    /*  The path delimiter.  It must not be matched by the invalid
     * character pattern, or that pattern has to be changed as well.
     */
    static final String DELIMITER = "/";

    /**
     * Used to reject paths such as "a//b", which would yield an empty token.
     */
    private static final String DOUBLE_DELIM = DELIMITER + DELIMITER;

    /*  Pattern used to check for invalid characters: anything other
    * than letters, digits, underscore and the delimiter.
    */
    private static final Pattern invalidPattern =
            Pattern.compile("[^a-zA-Z0-9_" + DELIMITER + "]");

    /*  Pattern used to extract the path tokens */
    private static final Pattern decomposePattern =
            Pattern.compile(Pattern.quote(DELIMITER));


    /** Global address of the root feature. */
    public static final String ROOT_PATH = DELIMITER;

    /*++++++++++++++++++++++++++++++++++++++++
     * Methods for Path Composition
     *++++++++++++++++++++++++++++++++++++++++*/

    /**
     * Performs validation on the provided feature path, returning
     * <code>true</code> if it is acceptable, <code>false</code> otherwise.
     * Valid paths are not <code>null</code>, not empty, do not end with a
     * delimiter (unless they are the root path), do not contain a doubled
     * delimiter, and do not contain illegal characters.
     *
     * @param featurePath - the path to be tested for conformance to the
     *                      syntax defined above
     * @return <code>true</code> if the path is acceptable,
     *         <code>false</code> otherwise
     */
    public boolean isPathValid(String featurePath)
    {
        // Any failure, including a null path, is turned into false rather than propagated.
        try
        {
            validatePath(featurePath);
            return true;
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    /**
     * Returns <code>true</code> if the this path is a global one, i.e., rooted
     * at the root of the feature graph, <code>false</code> otherwise.
     * 
     * @param featurePath - the feature path
     * @return boolean indicating if the path is global
     */
    public boolean isAbsolutePath(String featurePath)
    {
        // Validates first, so an invalid or null path throws IllegalArgumentException instead of
        // returning false. For example, "/a/b" gives true and "a/b" gives false.
        validatePath(featurePath);
        return featurePath.startsWith(DELIMITER);
    }

    /**
     * Returns <code>true</code> if the this path is the root of the feature
     * graph, <code>false</code> otherwise.
     *
     * @param featurePath - the feature path
     * @return boolean indicating if the path is the root path
     */
    public boolean isRootPath(String featurePath)
    {
        validatePath(featurePath);
        // Only the single-delimiter string "/" counts as the root.
        return ROOT_PATH.equals(featurePath);
    }

    /**
     * Composes a new path by appending <code>post</code> to <code>pre</code>.
     *
     *
     * @param pre - the leading path component, either a simple path element
     *              or a list of delimited elements
     * @param post - the trailing path component
     * @return the composed path
     */
    public String composePath(String pre, String post)
    {
        //  exception is thrown if the leading path is invalid
        validatePath(pre);

        // ensure we have a valid post-fragment
        if (post == null)
        {
            throw new IllegalArgumentException("Null path component");
        }

        // post is not validated on its own; its characters and delimiters are checked as part of
        // the composed result at the end.
        if ("".equals(post))
        {
            throw new IllegalArgumentException("Empty path component");
        }

        // don't allow compositions involving absolute paths
        if (post.startsWith(DELIMITER))
        {
            throw new IllegalArgumentException("Cannot append absolute " +
                                               "feature path");
        }

        String result;
        //  if the pre-fragment ends with /, don't add another
        if (pre.endsWith(DELIMITER))
        {
            // Validation only allows a trailing delimiter on the root, so this branch covers "/" +
            // "a" giving "/a".
            result = pre + post;
        }
        else
        {
            // For example, "a/b" + "c" gives "a/b/c". post may contain delimiters, so "a" + "c/d"
            // gives "a/c/d".
            result = pre + DELIMITER + post;
        }
        // validate string before returning
        validatePath(result);
        return result;
    }

    /**
     * Composes a new path by appending the provided <code>tokens</code> into
     * a valid resulting feature path.
     *
     *
     * @param tokens - the path tokens in order
     * @return the composed path
     */
    public String composePath(String[] tokens)
    {
        // get null set and zero length array check out of the way
        if (tokens == null)
        {
            throw new IllegalArgumentException("Null token set");
        }

        if (tokens.length == 0)
        {
            throw new IllegalArgumentException("Empty token set");
        }

        // For example, {"/", "a", "b"} gives "/a/b" and {"a", "b"} gives "a/b". "/" is accepted
        // only as the first token; anywhere else it fails the delimiter check.
        StringBuilder result = new StringBuilder();
        for (String token : tokens)
        {
            // make sure the tokens aren't null or empty
            if (token == null)
            {
                throw new IllegalArgumentException("Null token in feature path");
            }
            if ("".equals(token))
            {
                throw new IllegalArgumentException("Empty token in feature path");
            }

            //  special case for root being legal as the first token
            if (result.length() == 0 && DELIMITER.equals(token))
            {
                result.append(DELIMITER);
            }
            else
            {
                // see if the token has delimiters
                if (token.indexOf(DELIMITER) >= 0)
                {
                    throw new IllegalArgumentException(
                            "Delimiter found in path token: " + token);
                }

                // also be sure we have no characters from the invalid set
                if (invalidPattern.matcher(token).find())
                {
                    throw new IllegalArgumentException(
                            "Illegal character found in path token: " + token);
                }

                // separate from the previous token if needed
                if (result.length() > 0 && !result.toString().endsWith(DELIMITER))
                    result.append(DELIMITER);

                // append token to path
                result.append(token);
            }
        }
        // Not passed through validatePath, because every token was checked for emptiness,
        // delimiters and illegal characters above.
        return result.toString();
    }

    /**
     * Breaks apart the provided delimited path into its component tokens.
     * A leading delimiter is returned as a root token.
     *
     *
     * @param featurePath - the feature path
     * @return the String array containing each path token
     */
    public String[] decomposePath(String featurePath)
    {
        String[] tokens;
        validatePath(featurePath);

        // The root is handled separately because splitting "/" on "/" drops the trailing empty
        // strings and returns an empty array.
        if (ROOT_PATH.equals(featurePath))
        {
            tokens = new String[1];
            tokens[0] = ROOT_PATH;
        }
        else
        {
            // For example, "/a/b" splits to {"", "a", "b"} and "a/b" to {"a", "b"}. Validation has
            // already excluded empty inner tokens.
            tokens = decomposePattern.split(featurePath);
            if (featurePath.startsWith(DELIMITER))
            {
                // Replaces the empty leading token with the root, turning {"", "a", "b"} into
                // {"/", "a", "b"}, the same form composePath(String[]) accepts.
                tokens[0] = DELIMITER;
            }
        }
        return tokens;
    }

    /*++++++++++++++++++++++++++++++++++++++++
     * Method for Path Validation
     *++++++++++++++++++++++++++++++++++++++++*/

    /**
     * Preforms feature path format validation on the provided path.
     *
     * @param featurePath the path
     */
    void validatePath(String featurePath)
    {
        // reject null or empty strings
        if (featurePath == null)
        {
            throw new IllegalArgumentException("Null feature path");
        }
        if ("".equals(featurePath))
        {
            throw new IllegalArgumentException("Empty feature path");
        }

        // never allow paths with two consecutive delimiters
        if (featurePath.indexOf(DOUBLE_DELIM) >= 0)
        {
            // Rejects, for example, "a//b" and "//a".
            throw new IllegalArgumentException(
                    "Doubled delimiter in feature path: " + featurePath);
        }

        // shouldn't allow characters outside our allowed subset
        if (invalidPattern.matcher(featurePath).find())
        {
            throw new IllegalArgumentException(
                    "Illegal character in feature path: " + featurePath);
        }

        // the path must not have a trailing delimiter (unless a root path)
        if (!(featurePath.equals(ROOT_PATH)) &&
            featurePath.endsWith(DELIMITER))
        {
            // Rejects "a/" and "/a/". A leading delimiter remains allowed, since it marks an
            // absolute path.
            throw new IllegalArgumentException(
                    "Trailing delimiter in feature path: " + featurePath);
        }
    }
}
