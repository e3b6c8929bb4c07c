package common;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The videos of the bucket given as "bucket_entry", chosen like the images.
 */
public class VideoGridFragment extends ImageGridFragment {

    @Override
    protected Uri contentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}
