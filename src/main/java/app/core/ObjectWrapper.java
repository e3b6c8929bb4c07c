package app.core;

/**
 * Wraps one object as an OptionApplier. apply hands the object and the given options to
 * OptionAppliers.access$2100 and returns its result.
 */
final class ObjectWrapper implements OptionApplier {
    private final Object object;

    private ObjectWrapper(Object object) {
        this.object = object;
    }

    public static OptionApplier of(Object object) {
        return new ObjectWrapper(object);
    }

    @Override
    public Object apply(Options options) {
        return OptionAppliers.access$2100(object, options);
    }
}
