package com.dormelio.framework.feature;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.awt.Component;
import java.awt.Image;
import java.util.Collection;
import java.util.Iterator;

/**
 * Singleton that creates different types of {@link AbstractFeature}
 * implementations.  Feature implementations are obtained from the
 * injected Guice providers and then configured by this factory.
 */
@Singleton
public class FeatureFactory
{

    /**
     * Each provider field stays null until Guice calls its init method, so calling a create method
     * before injection fails with a NullPointerException. The three NumericFeature factory methods
     * share one provider; the element type comes only from the initType call each one makes.
     */
    private Provider<ActionFeature> actionFeatureProvider;
    private Provider<LoadFeature>   loadFeatureProvider;
    private Provider<BooleanFeature>   booleanFeatureProvider;
    private Provider<ComponentFeature> componentFeatureProvider;
    private Provider<EnumeratedFeature> enumeratedFeatureProvider;
    private Provider<NumericFeature> numericFeatureProvider;
    private Provider<StringFeature> stringFeatureProvider;
    private Provider<ListFeature> listFeatureProvider;
    /**
     * ValueFeature is generic but bound here as a raw type, so createValueFeature needs an
     * unchecked assignment to get a typed instance.
     */
    @SuppressWarnings("rawtypes")
    private Provider<ValueFeature> valueFeatureProvider;

    /**
     * Injects the {@link ActionFeature} provider used to create instances
     * of {@link ActionFeature} (and its subclasses).  May only be set once.
     *
     * @param actionFeatureProvider - the provider
     */
    @Inject
    public void initActionFeatureProvider(Provider<ActionFeature> actionFeatureProvider)
    {
        // Guards against a second injection. Any later non-null call throws instead of silently
        // replacing the provider that earlier features came from.
        if (this.actionFeatureProvider != null)
        {
            throw new IllegalStateException("actionFeatureProvider already initialized");
        }

        this.actionFeatureProvider = actionFeatureProvider;
    }

    /**
     * Injects the {@link LoadFeature} provider used to create instances
     * of {@link LoadFeature} (and its subclasses).  May only be set once.
     *
     * @param loadFeatureProvider - the provider
     */
    @Inject
    public void initLoadFeatureProvider(Provider<LoadFeature> loadFeatureProvider)
    {
        if (this.loadFeatureProvider != null)
        {
            throw new IllegalStateException("loadFeatureProvider already initialized");
        }

        this.loadFeatureProvider = loadFeatureProvider;
    }

    /**
     * Injects the {@link BooleanFeature} provider used to create instances
     * of {@link BooleanFeature} (and its subclasses).  May only be set once.
     *
     * @param booleanFeatureProvider - the provider
     */
    @Inject
    public void initBooleanFeatureProvider(Provider<BooleanFeature> booleanFeatureProvider)
    {
        if (this.booleanFeatureProvider != null)
        {
            throw new IllegalStateException("booleanFeatureProvider already initialized");
        }

        this.booleanFeatureProvider = booleanFeatureProvider;
    }

    /**
     * Injects the {@link ComponentFeature} provider used to create instances
     * of {@link ComponentFeature} (and its subclasses).  May only be set once.
     *
     * @param componentFeatureProvider - the provider
     */
    @Inject
    public void initComponentFeatureProvider(Provider<ComponentFeature> componentFeatureProvider)
    {
        if (this.componentFeatureProvider != null)
        {
            throw new IllegalStateException("componentFeatureProvider already initialized");
        }

        this.componentFeatureProvider = componentFeatureProvider;
    }

    /**
     * Injects the {@link EnumeratedFeature} provider used to create instances
     * of {@link EnumeratedFeature} (and its subclasses).  May only be set once.
     *
     * @param enumeratedFeatureProvider - the provider
     */
    @Inject
    public void initEnumeratedFeatureProvider(Provider<EnumeratedFeature> enumeratedFeatureProvider)
    {
        if (this.enumeratedFeatureProvider != null)
        {
            throw new IllegalStateException("enumeratedFeatureProvider already initialized");
        }

        this.enumeratedFeatureProvider = enumeratedFeatureProvider;
    }
    /**
     * Injects the {@link NumericFeature} provider used to create instances
     * of {@link NumericFeature} (and its subclasses).  May only be set once.
     *
     * @param numericFeatureProvider - the provider
     */
    @Inject
    public void initNumericFeatureProvider(Provider<NumericFeature> numericFeatureProvider)
    {
        if (this.numericFeatureProvider != null)
        {
            throw new IllegalStateException("numericFeatureProvider already initialized");
        }

        this.numericFeatureProvider = numericFeatureProvider;
    }
    /**
     * Injects the {@link StringFeature} provider used to create instances
     * of {@link StringFeature} (and its subclasses).  May only be set once.
     *
     * @param stringFeatureProvider - the provider
     */
    @Inject
    public void initStringFeatureProvider(Provider<StringFeature> stringFeatureProvider)
    {
        if (this.stringFeatureProvider != null)
        {
            throw new IllegalStateException("stringFeatureProvider already initialized");
        }

        this.stringFeatureProvider = stringFeatureProvider;
    }

    /**
     * Injects the {@link ListFeature} provider used to create instances
     * of {@link ListFeature} (and its subclasses).  May only be set once.
     *
     * @param listFeatureProvider - the provider
     */
    @Inject
    public void initListFeatureProvider(Provider<ListFeature> listFeatureProvider)
    {
        if (this.listFeatureProvider != null)
        {
            throw new IllegalStateException("listFeatureProvider already initialized");
        }

        this.listFeatureProvider = listFeatureProvider;
    }
    /**
     * Injects the {@link ValueFeature} provider used to create instances
     * of {@link ValueFeature} (and its subclasses).  May only be set once.
     *
     * @param valueFeatureProvider - the provider
     */
    @Inject
    public void initValueFeatureProvider(Provider<ValueFeature> valueFeatureProvider)
    {
        if (this.valueFeatureProvider != null)
        {
            throw new IllegalStateException("valueFeatureProvider already initialized");
        }

        this.valueFeatureProvider = valueFeatureProvider;
    }

    /**
     * Creates a new {@link ActionFeature} instance with the provided
     * owner, path, parameter descriptors, and name and description text.
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param paramDesc - the method parameters
     * @param name - the name, or <code>null</code>
     * @param desc  - the description, or <code>null</code>
     * @return the new feature
     */
    public ActionFeature createActionFeature(Object owner,
                                             String path,
                                             Collection<ActionParameterDescriptor> paramDesc,
                                             String name,
                                             String desc)
    {
        // The feature is configured through the shared configFeature path first, then given its
        // parameter descriptors.
        ActionFeature feature = actionFeatureProvider.get();
        configFeature(feature, owner, path, name, desc);
        feature.initParameterDescriptors(paramDesc);
        return feature;
    }

    /**
     * Creates a new {@link ActionFeature} instance with the provided
     * owner, path, parameter descriptors, and name and description text.
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param paramDesc - the method parameters
     * @param name - the name, or <code>null</code>
     * @param desc  - the description, or <code>null</code>
     * @return the new feature
     */
    public ActionFeature createActionFeature(Object owner,
                                             String path,
                                             ActionParameterDescriptor[] paramDesc,
                                             String name,
                                             String desc)
    {
        // Same as the Collection overload except that the descriptors arrive as an array, which
        // initParameterDescriptors also accepts.
        ActionFeature feature = actionFeatureProvider.get();
        configFeature(feature, owner, path, name, desc);
        feature.initParameterDescriptors(paramDesc);
        return feature;
    }

    /**
     * Creates a new {@link LoadFeature} instance with the specified owner,
     * path name, and name and description text.  The feature takes a
     * single "files" parameter accepting one or more files.
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param name - the name, or <code>null</code>
     * @param desc  - the description, or <code>null</code>
     * @return the new feature
     */
    public LoadFeature createLoadFeature(Object owner, String path, String name, String desc)
    {
        LoadFeature feature = loadFeatureProvider.get();
        configFeature(feature, owner, path, name, desc);
        // Declares one parameter named "files" that accepts at least 1 and at most
        // Integer.MAX_VALUE (2147483647) values, so in practice it is a non-empty list of files
        // with no upper limit.
        ActionParameterDescriptor paramDesc =
                new ActionParameterDescriptor("files",
                                              ActionParameterDescriptor.Type.FILE,
                                              1,
                                              Integer.MAX_VALUE);
        // Wrapped in a one-element array so the same initParameterDescriptors call used by action
        // features applies.
        feature.initParameterDescriptors(new ActionParameterDescriptor[] { paramDesc });
        return feature;
    }

    /**
     * Creates a new {@link BooleanFeature} instance with the provided  owner,
     * feature path, mutability, initial value, and  name and description text.
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public BooleanFeature createBooleanFeature(Object owner, String path, boolean mutable,
                                               boolean initialValue, String name, String desc)
    {
        BooleanFeature feature = booleanFeatureProvider.get();
        // The boolean is autoboxed to Boolean to satisfy the generic initial value of
        // configValueFeature.
        configValueFeature(feature, owner, path, mutable, initialValue, name, desc);
        return feature;
    }

    /**
     * Creates a new {@link ComponentFeature} instance with the
     * provided owner, feature path, component provider, and  name and
     * description text.
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param factory - the component provider
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public ComponentFeature createComponentFeature(Object owner,
                                                   String path,
                                                   ComponentProvider factory,
                                                   String name,
                                                   String desc)
    {
        // Configures a feature that supplies its component through a ComponentProvider; the other
        // overload holds a ready-made Component.
        ComponentFeature feature = componentFeatureProvider.get();
        configFeature(feature, owner, path, name, desc);
        feature.initFactory(factory);
        return feature;
    }


    /**
     * Creates a new {@link ComponentFeature} instance with the
     * provided owner, feature path, component, and  name and description text.
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param component - the component served by the feature
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public ComponentFeature createComponentFeature(Object owner,
                                                   String path,
                                                   Component component,
                                                   String name,
                                                   String desc)
    {
        ComponentFeature feature = componentFeatureProvider.get();
        configFeature(feature, owner, path, name, desc);
        feature.initComponent(component);
        return feature;
    }

    /**
     * Creates a new {@link EnumeratedFeature} instance with the provided
     * arguments.  The initial value should be a member of
     * <code>allowedValues</code>.
     *
     *
     * @param <T> - the feature type
     * @param owner - the owning object
     * @param path  - the feature path
     * @param type  - the value type
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param allowedValues - the allowed values
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public <T> EnumeratedFeature<T> createEnumeratedFeature(Object owner,
                                                            String path,
                                                            Class<T> type,
                                                            boolean mutable,
                                                            T initialValue,
                                                            T[] allowedValues,
                                                            String name,
                                                            String desc)
    {
        // With no per-value text, descriptions or icons, this delegates to the full array
        // overload. The cast states that the null belongs to the String[] parameter.
        return createEnumeratedFeature(owner,
                                       path,
                                       type,
                                       mutable,
                                       initialValue,
                                       allowedValues,
                                       (String[])null,
                                       null, null,
                                       name,
                                       desc);
    }
    /**
     * Creates a new {@link EnumeratedFeature} instance with the provided
     * arguments.  The initial value should be a member of
     * <code>allowedValues</code>.
     *
     *
     * @param <T> - the feature type
     * @param owner - the owning object
     * @param path  - the feature path
     * @param type  - the value type
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param allowedValues - the allowed values
     * @param valueText - the descriptive text associated with the allowed
     *                    values, parallel to <code>allowedValues</code>
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public <T> EnumeratedFeature<T> createEnumeratedFeature(Object owner,
                                                            String path,
                                                            Class<T> type,
                                                            boolean mutable,
                                                            T initialValue,
                                                            T[] allowedValues,
                                                            String[] valueText,
                                                            String name,
                                                            String desc)
    {
        return createEnumeratedFeature(owner,
                                       path,
                                       type,
                                       mutable,
                                       initialValue,
                                       allowedValues,
                                       valueText,
                                       null, null,
                                       name,
                                       desc);
    }

    /**
     * Creates a new {@link EnumeratedFeature} instance with the provided
     * arguments.  The initial value should be a member of
     * <code>allowedValues</code>.
     *
     * @param <T> - the feature type
     * @param owner - the owning object
     * @param path  - the feature path
     * @param type  - the value type
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param allowedValues - the allowed values
     * @param valueText - the descriptive text associated with the allowed
     *                    values, parallel to <code>allowedValues</code>
     * @param valueDesc - the descriptions associated with the allowed values,
     *                    parallel to <code>allowedValues</code>
     * @param valueIconImage - the images associated with the allowed values,
     *                         parallel to <code>allowedValues</code>
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public <T> EnumeratedFeature<T> createEnumeratedFeature(Object owner,
                                                            String path,
                                                            Class<T> type,
                                                            boolean mutable,
                                                            T initialValue,
                                                            T[] allowedValues,
                                                            String[] valueText,
                                                            String[] valueDesc,
                                                            Image[] valueIconImage,
                                                            String name,
                                                            String desc)
    {
        // Type and allowed values are set before configValueFeature, because that method already
        // calls setValue with the initial value.
        EnumeratedFeature<T> feature = enumeratedFeatureProvider.get();
        feature.initType(type);
        feature.initEnumeration(allowedValues);

        // allowed values are set first so the initial value can be
        // checked against them
        configValueFeature(feature, owner, path, mutable, initialValue, name, desc);
        //  if text values were provided, map those in now
        if (valueText != null)
        {
            // Per-value arrays are matched to allowedValues by index, so their lengths must be
            // equal. A mismatch throws after the feature is partly built, and that feature is
            // never returned.
            if (valueText.length != allowedValues.length)
            {
                throw new IllegalArgumentException(
                        "Display text list length differs from " +
                        "allowed values list length");
            }

            for (int ix = 0; ix < allowedValues.length; ++ix)
            {
                // Index pairing: valueText[ix] becomes the display text of allowedValues[ix].
                // Duplicate allowed values get the text of their last position.
                feature.setValueText(allowedValues[ix], valueText[ix]);
            }
        }

        // likewise for description
        if (valueDesc != null)
        {
            // Same length rule as for the display text, applied to the descriptions.
            if (valueDesc.length != allowedValues.length)
            {
                throw new IllegalArgumentException(
                        "Description list length differs from " +
                        "allowed values list length");
            }

            for (int ix = 0; ix < allowedValues.length; ++ix)
            {
                feature.setValueDescription(allowedValues[ix], valueDesc[ix]);
            }
        }

        // and icon
        if (valueIconImage != null)
        {
            // Same length rule again, applied to the icon images.
            if (valueIconImage.length != allowedValues.length)
            {
                throw new IllegalArgumentException(
                        "Icon image list length differs from " +
                        "allowed values list length");
            }

            for (int ix = 0; ix < allowedValues.length; ++ix)
            {
                feature.setValueIconImage(allowedValues[ix], valueIconImage[ix]);
            }
        }

        // re-apply the initial value when one was given
        if (initialValue != null)
        {
            // Runs only for a non-null initial value, after the text, descriptions and icons are
            // in place. A null initial value is left exactly as configValueFeature set it.
            feature.setValue(initialValue);
        }
        return feature;
    }

    /**
     * Creates a new {@link EnumeratedFeature} instance with the provided
     * arguments.  The initial value should be a member of
     * <code>allowedValues</code>.
     *
     * @param <T> - the feature type
     * @param owner - the owning object
     * @param path  - the feature path
     * @param type  - the value type
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param allowedValues - the allowed values
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public <T> EnumeratedFeature<T> createEnumeratedFeature(Object owner,
                                                            String path,
                                                            Class<T> type,
                                                            boolean mutable,
                                                            T initialValue,
                                                            Collection<T> allowedValues,
                                                            String name,
                                                            String desc)
    {
        // The plain nulls resolve to the Collection overload because allowedValues is a
        // Collection, so only that 11-argument version applies.
        return createEnumeratedFeature(owner,
                                       path,
                                       type,
                                       mutable,
                                       initialValue,
                                       allowedValues,
                                       null,
                                       null, null,
                                       name,
                                       desc);
    }

    /**
     * Creates a new {@link EnumeratedFeature} instance with the provided
     * arguments.  The initial value should be a member of
     * <code>allowedValues</code>.
     *
     * @param <T> - the feature type
     * @param owner - the owning object
     * @param path  - the feature path
     * @param type  - the value type
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param allowedValues - the allowed values
     * @param valueText - the descriptive text associated with the allowed
     *                    values, parallel to <code>allowedValues</code>
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public <T> EnumeratedFeature<T> createEnumeratedFeature(Object owner,
                                                            String path,
                                                            Class<T> type,
                                                            boolean mutable,
                                                            T initialValue,
                                                            Collection<T> allowedValues,
                                                            Collection<String> valueText,
                                                            String name,
                                                            String desc)
    {
        // Supplies display text only; descriptions and icons stay unset.
        return createEnumeratedFeature(owner,
                                       path,
                                       type,
                                       mutable,
                                       initialValue,
                                       allowedValues,
                                       valueText, null, null,
                                       name,
                                       desc);
    }

    /**
     * Creates a new {@link EnumeratedFeature} instance with the provided
     * arguments.  The initial value should be a member of
     * <code>allowedValues</code>.
     *
     * @param <T> - the feature type
     * @param owner - the owning object
     * @param path  - the feature path
     * @param type  - the value type
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param allowedValues - the allowed values
     * @param valueText - the descriptive text associated with the allowed
     *                    values, parallel to <code>allowedValues</code>
     * @param valueDesc - the descriptions associated with the allowed values,
     *                    parallel to <code>allowedValues</code>
     * @param valueIconImage - the images associated with the allowed values,
     *                         parallel to <code>allowedValues</code>
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public <T> EnumeratedFeature<T> createEnumeratedFeature(Object owner,
                                                            String path,
                                                            Class<T> type,
                                                            boolean mutable,
                                                            T initialValue,
                                                            Collection<T> allowedValues,
                                                            Collection<String> valueText,
                                                            Collection<String> valueDesc,
                                                            Collection<Image> valueIconImage,
                                                            String name,
                                                            String desc)
    {
        // Same ordering as the array overload: type and enumeration first, so the setValue call
        // inside configValueFeature runs against the allowed values.
        EnumeratedFeature<T> feature = enumeratedFeatureProvider.get();
        feature.initType(type);
        feature.initEnumeration(allowedValues);

        // allowed values are set first so the initial value can be
        // checked against them
        configValueFeature(feature, owner, path, mutable, initialValue, name, desc);

        //  if text values were provided, map those in now
        if (valueText != null)
        {
            // Pairing follows the iteration order of both collections. For the mapping to be
            // meaningful, both need a defined, matching order, as lists have; with unordered sets
            // the pairs are arbitrary.
            if (valueText.size() != allowedValues.size())
            {
                throw new IllegalArgumentException("Display text list length differs from " +
                                                   "allowed values list length");
            }

            Iterator<T> valItr = allowedValues.iterator();
            Iterator<String> textItr = valueText.iterator();
            // The sizes were already checked as equal, so both iterators run out together and no
            // element goes unpaired.
            while (valItr.hasNext() && textItr.hasNext())
            {
                feature.setValueText(valItr.next(), textItr.next());
            }
        }

        // likewise for description
        if (valueDesc != null)
        {
            // Same size and iteration-order rule as for the display text.
            if (valueDesc.size() != allowedValues.size())
            {
                throw new IllegalArgumentException("Description list length differs from " +
                                                   "allowed values list length");
            }

            Iterator<T> valItr = allowedValues.iterator();
            Iterator<String> descItr = valueDesc.iterator();
            while (valItr.hasNext() && descItr.hasNext())
            {
                feature.setValueDescription(valItr.next(), descItr.next());
            }
        }

        // and icon
        if (valueIconImage != null)
        {
            // Same size and iteration-order rule as for the display text.
            if (valueIconImage.size() != allowedValues.size())
            {
                throw new IllegalArgumentException("Icon image list length differs from " +
                                                   "allowed values list length");
            }

            Iterator<T> valItr = allowedValues.iterator();
            Iterator<Image> imgItr = valueIconImage.iterator();
            while (valItr.hasNext() && imgItr.hasNext())
            {
                feature.setValueIconImage(valItr.next(), imgItr.next());
            }
        }

        // re-apply the initial value when one was given
        if (initialValue != null)
        {
            // Applied again only when non-null, after all per-value data is mapped, as in the
            // array overload.
            feature.setValue(initialValue);
        }

        return feature;
    }

    /**
     * Creates a new {@link NumericFeature} instance with the provided
     * arguments.  This feature is strongly typed to the {@link Integer}
     * class.
     *
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public NumericFeature<Integer> createNumericFeature(Object owner,
                                                        String path,
                                                        boolean mutable,
                                                        int initialValue,
                                                        String name,
                                                        String desc)
    {
        // The feature comes from the shared numeric provider and becomes an Integer feature only
        // through the initType call that follows.
        NumericFeature<Integer> feature = numericFeatureProvider.get();
        // The type must be set before configValueFeature, because that method calls setValue.
        feature.initType(Integer.class);
        // For example, 42 is boxed to Integer.valueOf(42) to match the Integer type set just
        // above.
        configValueFeature(feature, owner, path, mutable,
                           Integer.valueOf(initialValue), name, desc);
        return feature;
    }

    /**
     * Creates a new {@link NumericFeature} instance with the provided
     * arguments.  This feature is strongly typed to the {@link Integer}
     * class.  Upper and lower bounds are also specified.
     *
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param minValue - the minimum value allowed for the feature
     * @param maxValue - the maximum value allowed for the feature
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    @SuppressWarnings("unchecked")
    public NumericFeature<Integer> createNumericFeature(Object owner,
                                                        String path,
                                                        boolean mutable,
                                                        int initialValue,
                                                        int minValue,
                                                        int maxValue,
                                                        String name,
                                                        String desc)
    {
        // Unlike the other overloads, this one configures the fields directly rather than through
        // configValueFeature, so any change to the shared helpers must be mirrored here.
        NumericFeature<Integer> feature = numericFeatureProvider.get();
        feature.initOwner(owner);
        feature.initPath(path);

        feature.initType(Integer.class);
        feature.initMutable(mutable);

        feature.setName(name);
        feature.setDescription(desc);

        // The value is set before the minimum and maximum. Reordering changes which bounds are in
        // place when setValue runs. The int is autoboxed to Integer.
        feature.setValue(initialValue);
        // The bounds are stored as given; nothing here checks that minValue is at most maxValue,
        // or that initialValue lies between them.
        feature.setMinimumValue(minValue);
        feature.setMaximumValue(maxValue);

        return feature;
    }

    /**
     * Creates a new {@link NumericFeature} instance with the provided
     * arguments.  This feature is strongly typed to the {@link Double}
     * class.
     *
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public NumericFeature<Double> createNumericFeature(Object owner,
                                                       String path,
                                                       boolean mutable,
                                                       double initialValue,
                                                       String name,
                                                       String desc)
    {
        // Same steps as configValueFeature, written out inline with the type set to Double first.
        // For example, 2.5 is stored as Double.valueOf(2.5).
        NumericFeature<Double> feature = numericFeatureProvider.get();
        feature.initOwner(owner);
        feature.initPath(path);

        feature.initType(Double.class);
        feature.initMutable(mutable);

        feature.setName(name);
        feature.setDescription(desc);

        feature.setValue(initialValue);

        return feature;
    }

    /**
     * Creates a new {@link StringFeature} instance with the provided
     * arguments.
     *
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public StringFeature createStringFeature(Object owner,
                                             String path,
                                             boolean mutable,
                                             String initialValue,
                                             String name,
                                             String desc)
    {
        StringFeature feature = stringFeatureProvider.get();

        // The value is set through the shared helper with no validator installed.
        configValueFeature(feature, owner, path, mutable, initialValue, name, desc);

        return feature;
    }

    /**
     * Creates a new {@link StringFeature} instance with the provided
     * arguments. A {@link StringFeature.Validator} can be provided to ensure
     * values are within an acceptable form.
     *
     *
     * @param owner - the owning object
     * @param path  - the feature path
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param validator - the validator to apply to string values
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    @SuppressWarnings("unchecked")
    public StringFeature createStringFeature(Object owner,
                                             String path,
                                             boolean mutable,
                                             String initialValue,
                                             StringFeature.Validator validator,
                                             String name,
                                             String desc)
    {
        StringFeature feature = stringFeatureProvider.get();
        // The type is set before configValueFeature, because that method calls setValue.
        feature.initType(String.class);

        configValueFeature(feature, owner, path, mutable, initialValue, name, desc);

        // The validator is installed only after configValueFeature has set the value, so that
        // earlier setValue ran without it. initialValue is handed over again together with the
        // validator.
        feature.setValidator(validator, initialValue);

        return feature;
    }

    /**
     * Creates a new {@link ValueFeature} instance with the provided
     * arguments.  The value type is taken from the runtime class of
     * <code>initialValue</code>, which therefore must not be
     * <code>null</code>.
     *
     *
     * @param <T> - the feature type
     * @param owner - the owning object
     * @param path  - the feature path
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initialValue - the initial value of the property
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public <T> ValueFeature<T> createValueFeature(Object owner,
                                                  String path,
                                                  boolean mutable,
                                                  T initialValue,
                                                  String name,
                                                  String desc)
    {
        // The type is taken from the runtime class of the initial value, so a null initial value
        // throws a NullPointerException here. The class is the exact runtime class: an ArrayList
        // passed for T = List yields ArrayList.class, and Integer.valueOf(5) yields Integer.class.
        @SuppressWarnings("unchecked")
        ValueFeature<T> vf = createValueFeature(owner, path, mutable,
                                                (Class<T>)initialValue.getClass(),
                                                initialValue, name, desc);
        return vf;
    }

    /**
     * Creates a new {@link ValueFeature} instance with the provided
     * arguments.  This method accepts a <code>type</code> argument to allow
     * creation of a strongly typed feature with a range of legal values of
     * the provided <code>type</code>. To restrict the values to a fixed
     * set, use {@link #createEnumeratedFeature} instead.
     *
     *
     * @param <T> - the feature type
     * @param owner - the owning object
     * @param path  - the feature path
     * @param type  - the value type
     * @param mutable - if this property can be modified via the
     *                  {@link FeatureController}
     * @param initalValue - the initial value of the property
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public <T> ValueFeature<T> createValueFeature(Object owner,
                                                  String path,
                                                  boolean mutable,
                                                  Class<T> type,
                                                  T initalValue,
                                                  String name,
                                                  String desc)
    {
        @SuppressWarnings("unchecked")
        ValueFeature<T> vf = valueFeatureProvider.get();
        // The type must be in place before configValueFeature calls setValue.
        vf.initType(type);

        configValueFeature(vf, owner, path, mutable, initalValue, name, desc);

        return vf;
    }

    /**
     * Config support for value features.
     */
    private <T> void configValueFeature(ValueFeature<T> vf, Object owner,
                                        String path, boolean mutable,
                                        T initialValue, String name,
                                        String desc)
    {
        // Every value feature gets owner, path, name and description first, then mutability, then
        // its value.
        configFeature(vf, owner, path, name, desc);

        // Mutability is fixed before the first setValue call.
        vf.initMutable(mutable);
        //  configure initial value
        vf.setValue(initialValue);
    }

    /**
     * Config support for all feature types.
     */
    private void configFeature(AbstractFeature f, Object owner, String path, String name, String desc)
    {
        // Shared by all feature kinds. Owner and path are set once through init methods; name and
        // description use ordinary setters.
        f.initOwner(owner);
        f.initPath(path);

        f.setName(name);
        f.setDescription(desc);
    }

    /**
     * Creates a new {@link ListFeature} instance with the provided
     * arguments.  This method assumes that the provided list contains values
     * of the specified <code>type</code>.
     *
     *
     * @param <T> - the feature type
     * @param owner - the owner of the list feature
     * @param path  - the feature path
     * @param type  - the value list type
     * @param initalVals - the initial values in the list, which may
     *                     be empty or <code>null</code>
     * @param name - the name suitable for display to an end-user
     * @param desc  - a brief display to an end-user
     * @return the new feature
     */
    public <T> ListFeature<T> createListFeature(Object owner,
                                                String path,
                                                Class<T> type,
                                                Collection<T> initalVals,
                                                String name,
                                                String desc)
    {
        ListFeature<T> feature = listFeatureProvider.get();

        configFeature(feature, owner, path, name, desc);

        // A null or empty collection leaves the list empty. Otherwise elements are added one at a
        // time through feature.add, in iteration order, with duplicates passed on unchanged.
        if (initalVals != null)
        {
            Iterator<T> itr = initalVals.iterator();
            while (itr.hasNext())
            {
                feature.add(itr.next());
            }
        }

        return feature;
    }

}
