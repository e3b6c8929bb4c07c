package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the registered {@link app.core.ResourceEncoder}s, each bound to the class it handles.
 */
public class EncoderRegistry {

    /**
     * Order matters here, because lookups scan entries in registration order.
     */
    private final List<Entry<?>> entries = new ArrayList<>();

    public synchronized <Z> void register(@NonNull Class<Z> dataClass,
                                          @NonNull ResourceEncoder<Z> encoder) {
        entries.add(new Entry<>(dataClass, encoder));
    }

    /**
     * Returns the first {@link app.core.ResourceEncoder} that can successfully handle the given class or
     * {@code null}.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public synchronized <Z> ResourceEncoder<Z> getEncoder(@NonNull Class<Z> dataClass) {
        // The first entry whose class equals the requested class or is a supertype of it wins. So
        // an early broad registration shadows later, more specific ones.
        for (Entry<?> entry : entries) {
            if (entry.handles(dataClass)) {
                return (ResourceEncoder<Z>) entry.encoder;
            }
        }
        return null;
    }

    private static final class Entry<T> {
        private final Class<T> dataClass;
        final ResourceEncoder<T> encoder;

        Entry(@NonNull Class<T> dataClass, @NonNull ResourceEncoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        boolean handles(@NonNull Class<?> dataClass) {
            // For example, an entry for Object handles every class.
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
