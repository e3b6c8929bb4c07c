package common;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The video buckets of the media store; a click hands the bucket to the activity's Callback.
 */
public class VideoBucketsFragment extends ImageBucketsFragment {

    public interface Callback {
        void openBucketDetail(BucketEntry entry);
    }

    @Override
    protected Uri contentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected void open(BucketEntry entry) {
        ((Callback) getActivity()).openBucketDetail(entry);
    }
}
