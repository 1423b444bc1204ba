/*
 * Makes layout inflation pass each created view through one TypekitFactory's onViewCreated hook.
 * Views reach that hook by several paths: the base onCreateView overrides, wrappers placed around
 * every Factory or Factory2 handed to the setters, and a private factory built around the context.
 * That private factory is installed through reflection the first time inflate runs, and only if
 * the context itself implements Factory2. Dotted custom view names are created in
 * createCustomViewInternal. It swaps the context held in LayoutInflater's hidden mConstructorArgs
 * array and restores it afterwards.
 */
package com.eltabex.utils.typekit;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

/**
 * Custom layout inflater to wrap around factories.
 */
public class TypekitLayoutInflater extends LayoutInflater {

    /**
     * Package prefixes tried in order for bare tag names such as "Button" before the base class
     * adds its own prefix.
     */
    private static final String[] CLASS_PREFIX_LIST =
            {"android.widget.", "android.webkit."};
    /**
     * One-shot guard for setPrivateFactoryInternal; it is set after the first attempt whether or
     * not the reflective call happened.
     */
    private boolean mSetPrivateFactory = false;
    /**
     * Reflected handle to LayoutInflater's mConstructorArgs, looked up lazily on the first dotted
     * custom view and then cached.
     */
    private Field mConstructorArgs = null;
    /**
     * Each inflater and its wrappers share this one hook instance, so every creation path reaches
     * the same onViewCreated logic.
     */
    private TypekitFactory mTypekitFactory;

    public TypekitLayoutInflater(Context context) {
        super(context);
        mTypekitFactory = new TypekitFactory();
        initLayoutFactories(false);
    }

    /**
     * Create a typekit layout inflater from the supplied base inflater with the supplied context
     *
     * @param original
     * @param newContext
     */
    public TypekitLayoutInflater(LayoutInflater original, Context newContext, boolean cloning) {
        // The base copy constructor brings over the original's factories. A clone also gets its
        // own TypekitFactory and a false private-factory flag, so it retries the reflective
        // install on its own first inflate.
        super(original, newContext);
        mTypekitFactory = new TypekitFactory();
        initLayoutFactories(cloning);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // Passing true makes the new inflater keep the factories copied from this one as they are,
        // instead of re-setting them.
        return new TypekitLayoutInflater(this, newContext, true);
    }

    private void initLayoutFactories(final boolean cloning) {
        // Clones keep the factories the base constructor copied from the original, which already
        // went through this class's wrapping setters.
        if (cloning) {
            return;
        }

        // If we're running on API 11 or higher, we have to re-set the factory2 so that LayoutInflater's
        // mFactorySet gets set to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getFactory2() != null
                && !(getFactory2() instanceof WrapperFactory2)) {
            // The override of setFactory2 receives the existing factory and replaces it with a
            // WrapperFactory2 around it.
            setFactory2(getFactory2());
        }

        // Re-set the existing factory so that it gets wrapped
        if (getFactory() != null && !(getFactory() instanceof WrapperFactory)) {
            // Same re-set for the older Factory interface: the existing factory goes through the
            // overriding setFactory and comes back wrapped.
            setFactory(getFactory());
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        // The private factory is installed lazily here rather than in the constructor, so it
        // happens once, just before the first real inflation.
        setPrivateFactoryInternal();
        return super.inflate(resource, root, attachToRoot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        setPrivateFactoryInternal();
        return super.inflate(parser, root, attachToRoot);
    }

    private void setPrivateFactoryInternal() {
        // Already tried to set it
        if (mSetPrivateFactory) {
            // Return early so the reflective lookup runs at most once per inflater instance.
            return;
        }


        if (!(getContext() instanceof Factory2)) {
            // The context can't act as a private factory, so don't try again
            mSetPrivateFactory = true;
            return;
        }

        // setPrivateFactory is a hidden LayoutInflater method, so it is reached by reflection. A
        // null result skips the call, but the flag is still set and the lookup is not retried.
        Method setPrivateFactoryMethod = ReflectionUtils.getMethod(LayoutInflater.class, "setPrivateFactory");
        if (setPrivateFactoryMethod != null) {
            // The context, cast to Factory2, is wrapped so that views it creates also get dotted
            // custom-view creation and the Typekit hook.
            ReflectionUtils.invokeMethod(this, setPrivateFactoryMethod,
                    new PrivateWrapperFactory2((Factory2) getContext(), this, mTypekitFactory));
        }

        mSetPrivateFactory = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFactory(Factory factory) {
        // Only unwrapped factories get wrapped, so re-setting an existing WrapperFactory does not
        // nest one wrapper inside another.
        if (!(factory instanceof WrapperFactory)) {
            super.setFactory(new WrapperFactory(factory, this, mTypekitFactory));
        } else {
            super.setFactory(factory);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFactory2(Factory2 factory) {
        // Same rule as setFactory: a factory that is already a WrapperFactory2 is passed to the
        // base unchanged.
        if (!(factory instanceof WrapperFactory2)) {
            super.setFactory2(new WrapperFactory2(factory, mTypekitFactory));
        } else {
            super.setFactory2(factory);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View onCreateView(final View parent, final String name, final AttributeSet attrs)
            throws ClassNotFoundException {
        // The result of the base parent-aware variant goes through the five-argument hook along
        // with the real parent.
        final View view = super.onCreateView(parent, name, attrs);
        return mTypekitFactory.onViewCreated(view, name, parent, getContext(), attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View onCreateView(final String name, final AttributeSet attrs) throws ClassNotFoundException {
        // This mimics the {@code PhoneLayoutInflater} in the way it tries to inflate the base classes.
        View view = null;
        // Each prefix is tried in turn and there is no break. For "Button", android.widget.Button
        // is created, and the android.webkit attempt throws ClassNotFoundException, which leaves
        // that view in place.
        for (final String prefix : CLASS_PREFIX_LIST) {
            try {
                view = createView(name, prefix, attrs);
            } catch (final ClassNotFoundException e) {
                // In this case we want to let the base class take a crack
                // at it.
            }
        }

        // No prefix matched, so the base onCreateView gets its turn. It applies its own package
        // prefix and throws ClassNotFoundException if that fails too.
        if (view == null) {
            view = super.onCreateView(name, attrs);
        }

        // No parent is known on this path, so null is passed, and the view's own context stands in
        // for the context argument.
        return mTypekitFactory.onViewCreated(view, name, null, view.getContext(), attrs);
    }

    /**
     * Public entry that first builds a dotted custom view the given view is null, then runs the
     * shorter three-argument onViewCreated overload.
     */
    public View onActivityCreateView(final View parent, final View view, final String name,
                                     final Context context, final AttributeSet attrs) {
        return mTypekitFactory
                .onViewCreated(createCustomViewInternal(parent, view, name, context, attrs), context, attrs);
    }

    /**
     * Returns the given view unchanged unless it is null and the name contains a dot. For
     * "TextView" with a null view, it returns null.
     */
    private View createCustomViewInternal(final View parent, final View view, final String name, final Context context,
                                          final AttributeSet attrs) {

        View newView = view;
        // Only fully qualified names such as "com.example.MyView" are created here; bare names are
        // left to the prefix-based path.
        if (newView == null && name.indexOf('.') > -1) {

            if (mConstructorArgs == null) {
                mConstructorArgs = ReflectionUtils.getField(LayoutInflater.class, "mConstructorArgs");
            }

            // Element 0 of mConstructorArgs is the context that createView passes to view
            // constructors.
            final Object[] mConstructorArgsArr = (Object[]) ReflectionUtils.getValue(mConstructorArgs, this);
            final Object lastContext = mConstructorArgsArr[0];
            // The supplied context is swapped in so that the custom view is built with it rather
            // than with the inflater's own context.
            mConstructorArgsArr[0] = context;
            ReflectionUtils.setValue(mConstructorArgs, this, mConstructorArgsArr);
            try {
                // Create a fully qualified custom view with the supplied context
                newView = createView(name, null, attrs);
            } catch (final ClassNotFoundException e) {
                // An unknown class returns null. Other exceptions from createView propagate, and
                // in both cases the finally block runs first.
                return newView;
            } finally {
                // The previous context is always restored, so later inflations through this
                // inflater are not left holding the temporary context.
                mConstructorArgsArr[0] = lastContext;
                ReflectionUtils.setValue(mConstructorArgs, this, mConstructorArgsArr);
            }
        }
        return newView;
    }

    /**
     * Wraps an older-style Factory. It keeps the inflater so that, below API 11, it can create
     * custom views itself and then apply the hook.
     */
    private static class WrapperFactory implements Factory {

        private final Factory mFactory;
        private final TypekitLayoutInflater mInflater;
        private final TypekitFactory mTypekitFactory;

        public WrapperFactory(final Factory factory, final TypekitLayoutInflater inflater,
                              TypekitFactory typekitFactory) {
            mFactory = factory;
            mInflater = inflater;
            mTypekitFactory = typekitFactory;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
            // Below API 11 the wrapped factory's result may be null for a dotted name, so
            // createCustomViewInternal fills it in before the three-argument hook runs.
            View inflatedView;
            // Pass it on to the normal factory
            if (Build.VERSION.SDK_INT < 11) {
                inflatedView = mFactory.onCreateView(name, context, attrs);
                // Below API 11 custom views are created by the top level inflater
                inflatedView = mInflater.createCustomViewInternal(null, inflatedView, name, context, attrs);
                return mTypekitFactory.onViewCreated(inflatedView, context, attrs);
            } else {
                inflatedView = mFactory.onCreateView(name, context, attrs);
            }
            // Factory supplies no parent, so null is passed to the five-argument hook.
            return mTypekitFactory.onViewCreated(inflatedView, name, null, context, attrs);
        }
    }

    /**
     * Wraps a Factory2 so that the output of both of its creation methods is passed to the Typekit
     * hook.
     */
    private static class WrapperFactory2 implements Factory2 {
        protected final Factory2 mFactory2;
        protected final TypekitFactory mTypekitFactory;

        public WrapperFactory2(final Factory2 factory, final TypekitFactory typekitFactory) {
            mFactory2 = factory;
            mTypekitFactory = typekitFactory;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
            // The parentless variant passes a null parent to the hook.
            final View view = mFactory2.onCreateView(name, context, attrs);
            return mTypekitFactory.onViewCreated(view, name, null, context, attrs);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View onCreateView(final View parent, final String name, final Context context, final AttributeSet attrs) {
            final View view = mFactory2.onCreateView(parent, name, context, attrs);
            return mTypekitFactory.onViewCreated(view, name, parent, context, attrs);
        }
    }

    /**
     * Used only as the private factory around the context. It adds dotted custom-view creation to
     * the parent-aware path.
     */
    private static class PrivateWrapperFactory2 extends WrapperFactory2 {

        private final TypekitLayoutInflater mInflater;

        public PrivateWrapperFactory2(final Factory2 factory, final TypekitLayoutInflater inflater,
                                      TypekitFactory typekitFactory) {
            super(factory, typekitFactory);
            mInflater = inflater;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View onCreateView(final View parent, final String name, final Context context, final AttributeSet attrs) {
            final View view = mFactory2.onCreateView(parent, name, context, attrs);
            // If the context factory returned null for a name like "com.example.MyView", the
            // inflater creates it with the supplied context; otherwise the factory's view is kept.
            final View inflated = mInflater.createCustomViewInternal(parent, view, name, context, attrs);
            return mTypekitFactory.onViewCreated(inflated, name, parent, context, attrs);
        }
    }

}
