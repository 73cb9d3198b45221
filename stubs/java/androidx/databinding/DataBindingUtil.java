// Stands in for the androidx data binding runtime (databinding-runtime), which is not served here.
package androidx.databinding;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inflates layouts and creates their bindings.
 *
 * <p>Where the real runtime uses a generated mapper, this one finds the binding class by naming
 * convention: layout {@code fragment_mail_list} in resource package {@code p} is bound by
 * {@code p.databinding.FragmentMailListBindingImpl}, or by {@code p.databinding.FragmentMailListBinding}
 * when there is no Impl class and that one is concrete. The class needs a constructor
 * {@code (DataBindingComponent, View)}.
 */
public class DataBindingUtil {
    private static DataBindingComponent sDefaultComponent;

    /** Binding constructors found so far, by layout id. */
    private static final Map<Integer, Constructor<? extends ViewDataBinding>> CONSTRUCTORS =
            new HashMap<>();

    private DataBindingUtil() {
    }

    /** The component passed on by the calls that take none; null unless set. */
    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static void setDefaultComponent(DataBindingComponent bindingComponent) {
        sDefaultComponent = bindingComponent;
    }

    /**
     * Inflates {@code layoutId} and binds it, with the default component.
     * With {@code attachToParent} the bound root is the last child the inflation added to
     * {@code parent}, not {@code parent} itself.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
        boolean attached = parent != null && attachToParent;
        int childrenBefore = attached ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attached) {
            int childrenAfter = parent.getChildCount();
            if (childrenAfter <= childrenBefore) {
                throw new IllegalStateException("Inflating layout "
                        + describeLayout(parent.getResources(), layoutId)
                        + " added no view to its parent");
            }
            // A <merge> layout adds several children; only the last one is bound here.
            view = parent.getChildAt(childrenAfter - 1);
        }
        return bind(bindingComponent, view, layoutId);
    }

    /**
     * The binding of a layout root: the existing one if {@code root} is already bound, otherwise a
     * new one for the layout named by its tag {@code layout/<name>_0}.
     */
    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(root, sDefaultComponent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root,
            DataBindingComponent bindingComponent) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return (T) existing;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout root: it has no"
                    + " layout/<name>_0 tag");
        }
        String layoutTag = (String) tag;
        int slash = layoutTag.indexOf('/');
        int underscore = layoutTag.lastIndexOf('_');
        if (!layoutTag.startsWith("layout") || slash < 0 || underscore <= slash) {
            throw new IllegalArgumentException("View is not a binding layout root. Tag: " + tag);
        }
        String name = layoutTag.substring(slash + 1, underscore);
        Context context = root.getContext();
        int layoutId = root.getResources().getIdentifier(name, "layout", context.getPackageName());
        if (layoutId == 0) {
            throw new IllegalArgumentException("No layout resource " + name + " for tag " + tag);
        }
        return bind(bindingComponent, root, layoutId);
    }

    /**
     * The binding of layout {@code layoutId} for {@code root}: the existing one if {@code root} is
     * already bound by that layout's binding class, otherwise a new instance of it.
     */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root,
            int layoutId) {
        Constructor<? extends ViewDataBinding> constructor = findConstructor(root, layoutId);
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null && constructor.getDeclaringClass().isInstance(existing)) {
            return (T) existing;
        }
        try {
            return (T) constructor.newInstance(bindingComponent, root);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + constructor.getDeclaringClass(), e);
        }
    }

    /** The binding whose root is {@code view}, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }

    private static Constructor<? extends ViewDataBinding> findConstructor(View root, int layoutId) {
        synchronized (CONSTRUCTORS) {
            Constructor<? extends ViewDataBinding> cached = CONSTRUCTORS.get(layoutId);
            if (cached != null) {
                return cached;
            }
        }
        Resources resources = root.getResources();
        String entryName = resources.getResourceEntryName(layoutId);
        String baseName = toClassName(entryName) + "Binding";

        Set<String> packages = new LinkedHashSet<>();
        packages.add(resources.getResourcePackageName(layoutId));
        packages.add(root.getContext().getPackageName());
        List<String> tried = new ArrayList<>();
        for (String pkg : packages) {
            for (String suffix : new String[] {"Impl", ""}) {
                String className = pkg + ".databinding." + baseName + suffix;
                tried.add(className);
                Constructor<? extends ViewDataBinding> constructor =
                        loadConstructor(className, root.getContext());
                if (constructor != null) {
                    synchronized (CONSTRUCTORS) {
                        CONSTRUCTORS.put(layoutId, constructor);
                    }
                    return constructor;
                }
            }
        }
        throw new IllegalArgumentException("No binding class for layout " + entryName
                + ": none of " + tried + " is a concrete ViewDataBinding with a constructor"
                + " (DataBindingComponent, View)");
    }

    private static Constructor<? extends ViewDataBinding> loadConstructor(String className,
            Context context) {
        ClassLoader[] loaders = {
            DataBindingUtil.class.getClassLoader(),
            context.getClassLoader(),
            Thread.currentThread().getContextClassLoader(),
        };
        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            Class<?> type;
            try {
                type = Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (!ViewDataBinding.class.isAssignableFrom(type)
                    || Modifier.isAbstract(type.getModifiers())) {
                return null;
            }
            try {
                Constructor<? extends ViewDataBinding> constructor = type
                        .asSubclass(ViewDataBinding.class)
                        .getDeclaredConstructor(DataBindingComponent.class, View.class);
                constructor.setAccessible(true);
                return constructor;
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
        return null;
    }

    /** {@code fragment_mail_list} -> {@code FragmentMailList}. */
    private static String toClassName(String resourceName) {
        StringBuilder name = new StringBuilder(resourceName.length());
        boolean upper = true;
        for (int i = 0; i < resourceName.length(); i++) {
            char c = resourceName.charAt(i);
            if (c == '_') {
                upper = true;
            } else {
                name.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return name.toString();
    }

    private static String describeLayout(Resources resources, int layoutId) {
        try {
            return resources.getResourceName(layoutId);
        } catch (Resources.NotFoundException e) {
            return "0x" + Integer.toHexString(layoutId);
        }
    }
}
