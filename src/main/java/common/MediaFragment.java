package common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A page of the media chooser that reads the media store. It reads once its view exists, or asks
 * for the read permission (request code 1, answered in the activity, which then calls reload).
 */
public abstract class MediaFragment extends Fragment {

    public abstract void reload();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            reload();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * One tile: the thumbnail of path, a title, and a check box shown only when checked is not null.
     */
    protected View itemView(View convertView, ViewGroup parent, String path, String title, Boolean checked) {
        View item = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.media_chooser_item, parent, false);
        Glide.with(this).load(path).centerCrop().into((ImageView) item.findViewById(R.id.media_image));
        ((TextView) item.findViewById(R.id.media_title)).setText(title);
        CheckBox check = item.findViewById(R.id.media_check);
        check.setVisibility(checked == null ? View.GONE : View.VISIBLE);
        check.setChecked(Boolean.TRUE.equals(checked));
        return item;
    }
}
