package com.dormelio.framework.feature.hints;

/**
 * This interface is to be implemented by any object that the 
 * <code>HintingEngine</code> should examine.
 */
public interface Hintable
{
    /**
     * Return the object requesting the hints.
     * @return the requesting object
     */
    public Object getOwner();
    
    /**
     * Return the path of the object requesting a hint.
     * @return the path value
     */
    public String getPath();
    
    /**
     * Add the indicated hint to this <code>Hintable</code>.
     * @param name the name of the hint
     * @param hint the object representing the hint
     */
    public void addHint(String name, Object hint);
    
    /**
     * Indicate whether or not this object already has a hint defined.
     * @param name the name of the hint
     * @return {@code true} if already defined, {@code false} if not
     */
    public boolean hasHint(String name);
    
    /**
     * Return the value of an existing hint.
     * @param name the name of the hint to return
     * @return the hint object, may be {@code null}
     */
    public Object getHintValue(String name);
    
    /**
     * Return whether the indicated hint has the indicated value.
     * @param name the name of the hint to check
     * @param value the value to compare for the hint
     * @return {@code true} if the hint exists and is equal, {@code false} otherwise
     */
    public boolean hasHintValue(String name, Object value);

    /**
     * Return the typed value of an existing hint.
     * @param name the name of the hint to return
     * @param cls the class to use for the hint return value
     * @return the hint object, may be {@code null}
     */
    public <T> T getHintValue(String name, Class<T> cls);
    
    /**
     * Return the value of an existing hint.
     * @param name the name of the hint to return 
     * @param def default value to return if hint does not exist or fails
     * @return the hint object, may be defaulted
     */
    public <T> T getHintValue(String name, T def);
}
