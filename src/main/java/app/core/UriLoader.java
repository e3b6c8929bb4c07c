/*
 * Adapts Uri inputs into InputStream load data. UriChecks decides which URIs and requested sizes
 * are accepted, and UriFetchers builds the fetcher. The nested Factory creates a fresh loader each
 * time build is called.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;

public class UriLoader
    implements DataLoader<Uri, InputStream> {

  private final Context context;

  public UriLoader(Context context) {
    // Keeps the application context rather than the one passed in, so the loader does not hold a
    // shorter-lived context.
    this.context = context.getApplicationContext();
  }


  @Override
  public boolean canHandle(@NonNull Uri uri) {
    return UriChecks.isSupportedUri(uri);
  }

  @Override
  public LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height,
      @NonNull Options options) {
    // For a size that is not accepted, null is returned and no load data is built; the options
    // argument is not consulted either way.
    if (UriChecks.acceptsSize(width, height)) {
      // The URI itself becomes the cache key through DataKey.
      return new LoadData<>(new DataKey(uri),
          UriFetchers.create(context, uri));
    }

    return null;
  }

  public static class Factory implements DataLoaderFactory<Uri, InputStream> {
    private final Context context;

    public Factory(Context context) {
      this.context = context;
    }

    @NonNull
    @Override
    public DataLoader<Uri, InputStream> build(LoaderRegistry multiFactory) {
      // Ignores the registry argument and stores no loader, so every build call yields a new
      // UriLoader.
      return new UriLoader(context);
    }
  }
}
