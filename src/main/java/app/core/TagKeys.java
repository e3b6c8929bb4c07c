package app.core;

import com.miraria.mailapp.R;

/** The view tag keys the app.core pieces use: ids of R. */
public class TagKeys extends R.id {
    public static final int CHILDREN_ALPHA = R.id.mtrl_internal_children_alpha_tag;
}
